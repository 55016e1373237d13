// Stand-in for Minecraft's Item: an item kind with its default components; subclasses override the use hooks.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike, net.neoforged.neoforge.common.extensions.IItemExtension {
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    private final DataComponentMap components;
    private final Item craftingRemainingItem;
    private final boolean canRepair;
    private String descriptionId;

    public Item(Properties properties) {
        this.components = new DataComponentMap(properties.components);
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.canRepair = properties.canRepair;
    }

    public DataComponentMap components() {
        return components;
    }

    /** The modifiers this item gives unless a stack carries its own. */
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return components.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
    }

    public int getDefaultMaxStackSize() {
        return components.getOrDefault(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE);
    }

    @Override
    public Item asItem() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public Holder.Reference<Item> builtInRegistryHolder() {
        return (Holder.Reference<Item>) BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            // An unregistered item gets "item.unregistered" here, while Minecraft's naming helper
            // gives "item.unregistered_sadface".
            descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public boolean isEnchantable(ItemStack stack) {
        return stack.getMaxStackSize() == 1 && stack.has(DataComponents.MAX_DAMAGE);
    }

    public int getEnchantmentValue() {
        return 0;
    }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return false;
    }

    public boolean canBeDepleted() {
        return components.has(DataComponents.MAX_DAMAGE);
    }

    public boolean isRepairable(ItemStack stack) {
        return canRepair && canBeDepleted();
    }

    public boolean hasCraftingRemainingItem() {
        return craftingRemainingItem != null;
    }

    public Item getCraftingRemainingItem() {
        return craftingRemainingItem;
    }

    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem);
    }

    /** Extra tooltip data shown as an image (none by default). */
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage(ItemStack stack) {
        return java.util.Optional.empty();
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    public int getBarWidth(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    public int getBarColor(ItemStack stack) {
        // Always full green here; Minecraft shifts the bar's hue from green toward red as the
        // damage grows.
        return 0x00FF00;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        // This stub checks the item's default components, not the stack's as Minecraft does, so a
        // stack that gains or loses food keeps the item's animation.
        return components.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE;
    }

    public boolean canFitInsideContainerItems() {
        return true;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    // --- use hooks (subclasses override; the defaults do what a plain item does)

    /** An edible item starts being eaten when the player may eat it; any other item does nothing. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.getFoodProperties(player);
        if (food == null) {
            return InteractionResultHolder.pass(stack);
        }
        if (!player.canEat(food.canAlwaysEat())) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    /** The block (or fluid, as asked) the player looks at within reach. */
    protected static net.minecraft.world.phys.BlockHitResult getPlayerPOVHitResult(Level level, Player player,
            net.minecraft.world.level.ClipContext.Fluid fluid) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        return level.clip(new net.minecraft.world.level.ClipContext(eye, end,
                net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Finishing the use of a food eats it. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.getFoodProperties(entity);
        return food != null ? entity.eat(level, stack, food) : stack;
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? food.eatDurationTicks() : 0;
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
    }

    public void onCraftedBy(ItemStack stack, Level level, Player player) {
    }

    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        return false;
    }

    public int getEntityLifespan(ItemStack stack, Level level) {
        return 6000;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /**
     * Minecraft's base item, when the stack has a tool component, wears it by its damage per block
     * on the server for blocks that do not break instantly and returns true; this stub does
     * nothing and returns false.
     */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        return false;
    }

    /** NeoForge's tool action check: a plain item performs none. */
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return false;
    }

    /** The speed of the stack's tool component's first rule for the block, else its default speed; 1 without one. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        net.minecraft.world.item.component.Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) {
            return 1.0F;
        }
        for (net.minecraft.world.item.component.Tool.Rule rule : tool.rules()) {
            if (state.is(rule.blocks())) {
                return rule.speed();
            }
        }
        return tool.defaultMiningSpeed();
    }

    /** Right for the block's drops when the stack's tool component has a rule for the block that says so. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        net.minecraft.world.item.component.Tool tool = stack.get(DataComponents.TOOL);
        if (tool != null) {
            for (net.minecraft.world.item.component.Tool.Rule rule : tool.rules()) {
                if (state.is(rule.blocks())) {
                    return rule.correctForDrops();
                }
            }
        }
        return false;
    }

    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return false;
    }

    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return hasCraftingRemainingItem();
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    /** What a tooltip may read: the level it is shown in (null when none). */
    public interface TooltipContext {
        /**
         * Minecraft's tooltip context also gives registries, tick rate and map data; this stub's
         * gives only the level, and EMPTY gives null.
         */
        TooltipContext EMPTY = () -> null;

        Level level();

        static TooltipContext of(Level level) {
            return () -> level;
        }
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        Item craftingRemainingItem;
        boolean canRepair = true;

        /**
         * Minecraft starts from its common item components, which also hold empty lore,
         * enchantments and attribute modifiers and a zero repair cost; this stub starts with the
         * stack size and rarity alone.
         */
        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) {
                components.remove(type);
            } else {
                components.put(type, value);
            }
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }


        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }


        public Properties attributes(ItemAttributeModifiers attributes) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, attributes);
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        public Properties jukeboxPlayable(net.minecraft.resources.ResourceKey<JukeboxSong> song) {
            return component(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(song));
        }

        public Properties setNoRepair() {
            this.canRepair = false;
            return this;
        }

    }
}
