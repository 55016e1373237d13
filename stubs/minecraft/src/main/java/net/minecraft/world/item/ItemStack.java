// Stand-in for Minecraft's ItemStack: an item, a count and the stack's components (the item's defaults plus changes).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** On the wire: the stack's saved tag, an empty compound for the empty stack. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of(
                    (buf, stack) -> net.minecraft.network.FriendlyByteBuf.writeTag(buf, stack.isEmpty() ? new CompoundTag() : stack.saveTag()),
                    buf -> net.minecraft.network.FriendlyByteBuf.readTag(buf) instanceof CompoundTag tag ? parseTag(tag) : EMPTY);
    /**
     * Both codecs here send the saved NBT tag, whereas Minecraft's write the count, the item's
     * registry id and a component patch.
     */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of(
                    (buf, stack) -> {
                        if (stack.isEmpty()) {
                            throw new IllegalArgumentException("Empty ItemStack not allowed");
                        }
                        OPTIONAL_STREAM_CODEC.encode(buf, stack);
                    },
                    buf -> {
                        ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                        if (stack.isEmpty()) {
                            throw new IllegalArgumentException("Empty ItemStack not allowed");
                        }
                        return stack;
                    });
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>();
        if (this.item != null) {
            for (var typed : this.item.components()) {
                components.put(typed.type(), typed.value());
            }
        }
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(components);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    /** An item needs no feature flags in the stand-in, so it is enabled in any set. */
    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet enabledFeatures) {
        // An empty stack gives false here; Minecraft's counts an empty stack as enabled.
        return !isEmpty();
    }

    public net.minecraft.world.food.FoodProperties getFoodProperties(net.minecraft.world.entity.LivingEntity entity) {
        return get(net.minecraft.core.component.DataComponents.FOOD);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public Stream<TagKey<Item>> getTags() {
        return getItemHolder().tags();
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage() {
        return getItem().getTooltipImage(this);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public boolean hasCraftingRemainingItem() {
        return !isEmpty() && getItem().hasCraftingRemainingItem(this);
    }

    /** What is left in the grid after this stack is used in crafting (its item's remainder). */
    public ItemStack getCraftingRemainingItem() {
        return isEmpty() ? EMPTY : getItem().getCraftingRemainingItem(this);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // --- components

    /** Whether the enchantment may sit on this stack: the items the enchantment supports. */
    public boolean supportsEnchantment(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(this);
    }

    /** Whether an enchanted book may be combined into this stack on an anvil: any stack takes one. */
    public boolean isBookEnchantable(ItemStack book) {
        return true;
    }

    /** The stack's own modifiers, or else its item's defaults. */
    /** Hands each attribute modifier of the stack that applies in the slot to the action. */
    public void forEachModifier(EquipmentSlot slot, java.util.function.BiConsumer<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>,
            net.minecraft.world.entity.ai.attributes.AttributeModifier> action) {
        // Minecraft's also hands over the modifiers of the stack's enchantments; this stub does
        // not.
        for (var entry : getAttributeModifiers().modifiers()) {
            if (entry.slot().test(slot)) {
                action.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    public net.minecraft.world.item.component.ItemAttributeModifiers getAttributeModifiers() {
        // This stub posts no NeoForge attribute modifier event, and an empty component that is
        // present is returned rather than falling back to the item's defaults.
        net.minecraft.world.item.component.ItemAttributeModifiers own = get(DataComponents.ATTRIBUTE_MODIFIERS);
        return own != null ? own : isEmpty() ? net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY : getItem().getDefaultAttributeModifiers();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return isEmpty() ? null : (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return !isEmpty() && components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (isEmpty()) {
            return null;
        }
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return isEmpty() ? null : (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public DataComponentMap getComponents() {
        return isEmpty() ? DataComponentMap.EMPTY : new DataComponentMap(components);
    }

    /** What this stack changes relative to its item's default components. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        if (isEmpty()) {
            return builder.build();
        }
        DataComponentMap defaults = item.components();
        for (var entry : components.entrySet()) {
            if (!Objects.equals(defaults.get(entry.getKey()), entry.getValue())) {
                builder.set((DataComponentType) entry.getKey(), entry.getValue());
            }
        }
        for (DataComponentType<?> type : defaults.keySet()) {
            if (!components.containsKey(type)) {
                builder.remove(type);
            }
        }
        return builder.build();
    }

    public void applyComponents(DataComponentPatch patch) {
        if (isEmpty()) {
            return;
        }
        for (Map.Entry<DataComponentType<?>, Optional<?>> change : patch.changes().entrySet()) {
            if (change.getValue().isPresent()) {
                components.put(change.getKey(), change.getValue().get());
            } else {
                components.remove(change.getKey());
            }
        }
    }

    public void applyComponentsAndValidate(DataComponentPatch patch) {
        // No validation here; Minecraft's rejects a patch that makes the stack both damageable and
        // stackable or larger than its maximum.
        applyComponents(patch);
    }

    public void applyComponents(DataComponentMap map) {
        for (var typed : map) {
            components.put(typed.type(), typed.value());
        }
    }

    // --- use, forwarded to the item

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft's also refuses adventure-mode use where the block is not allowed and awards a
        // use statistic; this stub just forwards.
        return getItem().useOn(context);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) {
            getItem().inventoryTick(this, level, entity, slot, selected);
        }
    }

    // --- damage

    public boolean isDamageableItem() {
        return getItem().isDamageable(this) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return getItem().getDamage(this);
    }

    public void setDamageValue(int damage) {
        getItem().setDamage(this, damage);
    }

    /**
     * Adds damage; at max damage the stack breaks (count goes down by one). Creative players take
     * no damage.
     */
    /** Adds damage as the other form does; when the stack breaks, tells onBreak which item broke. */
    public void hurtAndBreak(int amount, net.minecraft.server.level.ServerLevel level, LivingEntity entity,
                             java.util.function.Consumer<Item> onBreak) {
        Item item = getItem();
        int before = getCount();
        // The level is ignored here; Minecraft uses it for enchantment effects on durability.
        hurtAndBreak(amount, entity, EquipmentSlot.MAINHAND);
        if (getCount() < before) {
            onBreak.accept(item);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || amount <= 0
                || entity instanceof Player player && player.isCreative()) {
            return;
        }
        // Unlike Minecraft, no enchantment such as Unbreaking lowers the amount, damage is dealt
        // on the client too, and a break resets damage to 0 and tells the entity nothing.
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    // --- names, rarity, enchantment glint

    /** The tooltip: the name, then the item's own lines, then NeoForge's tooltip event (the player is null without one). */
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, net.minecraft.world.entity.player.Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        // Minecraft also adds enchantments, attribute modifiers, lore and, for advanced tooltips,
        // durability and the item id; this stub gives only these lines.
        lines.add(getHoverName());
        if (!isEmpty()) {
            getItem().appendHoverText(this, context, lines, flag);
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        // Minecraft falls back to the item name component before the item's own name; this stub
        // skips that component.
        return custom != null ? custom : getItem().getName(this);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Rarity getRarity() {
        // Minecraft raises an enchanted stack's rarity by one step; this stub returns the
        // component as stored.
        return getOrDefault(DataComponents.RARITY, Rarity.COMMON);
    }

    /** Whether an enchanting table may enchant it: an enchantable item not enchanted yet. */
    public boolean isEnchantable() {
        return !isEmpty() && getItem().isEnchantable(this) && !isEnchanted();
    }

    public void enchant(net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        var enchantments = new net.minecraft.world.item.enchantment.ItemEnchantments.Mutable(
                getOrDefault(DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY));
        enchantments.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
    }

    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    /** Uses up {@code amount}, unless a creative player uses it. */
    public void consume(int amount, net.minecraft.world.entity.LivingEntity entity) {
        if (!(entity instanceof net.minecraft.world.entity.player.Player player && player.getAbilities().instabuild)) {
            shrink(amount);
        }
    }

    public boolean isEnchanted() {
        var enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !((net.minecraft.world.item.enchantment.ItemEnchantments) enchantments).isEmpty();
    }

    public boolean hasFoil() {
        // The enchantment glint override component is ignored here; Minecraft lets it force the
        // glint on or off.
        return getItem().isFoil(this);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    // --- saving: { id, count, components: { type name: value } }, persistent components that differ from the item's

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return saveTag();
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : saveTag();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag saveTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CompoundTag saved = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Optional<?>> change : getComponentsPatch().changes().entrySet()) {
            DataComponentType type = change.getKey();
            if (!type.isPersistent()) {
                continue;
            }
            if (change.getValue().isPresent()) {
                saved.put(type.name(), type.write(change.getValue().get()));
            } else {
                saved.put("!" + type.name(), new CompoundTag());
            }
        }
        if (!saved.isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        ItemStack stack = tag instanceof CompoundTag compound ? parseTag(compound) : EMPTY;
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return parseTag(tag);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ItemStack parseTag(CompoundTag tag) {
        if (!tag.contains("id")) {
            return EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(tag.getString("id")));
        if (item == null || item == Items.AIR) {
            return EMPTY;
        }
        // Any saved count is accepted here; Minecraft's codec reads only counts from 1 to 99.
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag saved = tag.getCompound("components");
        for (String name : saved.getAllKeys()) {
            boolean removed = name.startsWith("!");
            DataComponentType type = DataComponents.byName(removed ? name.substring(1) : name);
            if (type == null) {
                continue;
            }
            if (removed) {
                stack.components.remove(type);
            } else {
                stack.components.put(type, type.read(saved.get(name)));
            }
        }
        return stack;
    }

    // --- comparison

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }

    // ---- capabilities (NeoForge) ----

    public <T> T getCapability(net.neoforged.neoforge.capabilities.ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.ItemCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    /** Burn ticks as furnace fuel (NeoForge); 0 for anything that does not burn. */
    public int getBurnTime(net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        // This stub posts no NeoForge furnace fuel event to change the burn time.
        return isEmpty() ? 0 : net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity.getFuel().getOrDefault(getItem(), 0);
    }

    public void onCraftedBy(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, int amount) {
        if (!isEmpty()) {
            // The amount is ignored; Minecraft also awards the crafted statistic by it.
            getItem().onCraftedBy(this, level, player);
        }
    }
}
