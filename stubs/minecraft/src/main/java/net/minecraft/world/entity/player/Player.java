// Stand-in for Minecraft's Player: inventory, game-mode flags, experience and open menu in plain fields; messages kept as text.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected boolean creative;
    protected boolean spectator;
    private boolean shiftKeyDown;
    /** Chat and action-bar messages sent to this player, as text, for whoever needs to read them. */
    public final List<Component> receivedMessages = new ArrayList<>();

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId() == null ? UUID.randomUUID() : profile.getId();
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // NeoForge adds its creative-flight attribute to every player.
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_KNOCKBACK)
                .add(net.neoforged.neoforge.common.NeoForgeMod.CREATIVE_FLIGHT);
    }

    public int takeXpDelay;

    /** Whether this player may hurt the other (no teams or PvP rule on the stand-in server). */
    public boolean canHarmPlayer(Player other) {
        return true;
    }
    private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();

    public net.minecraft.world.food.FoodData getFoodData() {
        return foodData;
    }

    /** Whether the player may eat: when hungry, always for food that says so, and always when invulnerable. */
    public boolean canEat(boolean canAlwaysEat) {
        return getAbilities().invulnerable || canAlwaysEat || foodData.needsFood();
    }

    /** Eating feeds the player its nutrition and saturation, then uses up the food. */
    @Override
    public ItemStack eat(Level level, ItemStack stack, net.minecraft.world.food.FoodProperties food) {
        foodData.eat(food);
        return super.eat(level, stack, food);
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!getAbilities().invulnerable) {
            foodData.addExhaustion(exhaustion);
        }
    }

    public boolean mayInteract(net.minecraft.world.level.Level level, BlockPos pos) {
        return level.mayInteract(this, pos);
    }

    /** An invulnerable player (creative, or a test's) takes no harm but from falling out of the world. */
    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        return super.isInvulnerableTo(source) || getAbilities().invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD);
    }

    /** A melee hit with the player's attack damage, the weapon in hand's attack modifiers included. */
    public void attack(net.minecraft.world.entity.Entity target) {
        // NeoForge's attack event comes first; a cancelled attack, or one on what is not attackable, does nothing.
        if (!net.neoforged.neoforge.common.CommonHooks.onPlayerAttackTarget(this, target) || !target.isAttackable()) {
            return;
        }
        // The weapon just taken in hand counts at once, not only from the next tick.
        detectEquipmentUpdates();
        ItemStack weapon = getMainHandItem();
        net.minecraft.world.entity.ai.attributes.AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        List<net.minecraft.world.entity.ai.attributes.AttributeModifier> lent = new ArrayList<>();
        weapon.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.equals(Attributes.ATTACK_DAMAGE) && !damage.hasModifier(modifier.id())) {
                damage.addTransientModifier(modifier);
                lent.add(modifier);
            }
        });
        float amount = (float) damage.getValue();
        lent.forEach(damage::removeModifier);
        if (!target.skipAttackInteraction(this) && target.hurt(damageSources().playerAttack(this), amount)) {
            setLastHurtMob(target);
            // The weapon in hand hears of the hit.
            if (target instanceof LivingEntity living && weapon.getItem().hurtEnemy(weapon, living, this)) {
                weapon.getItem().postHurtEnemy(weapon, living, this);
            }
        }
    }

    /**
     * Clicks the entity with the item in the hand: NeoForge's entity interact event, then the entity's own interaction,
     * then the item's on a living target; a used-up stack leaves the hand.
     */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        if (isSpectator()) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        ItemStack stack = getItemInHand(hand);
        net.minecraft.world.InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction() || stack.isEmpty() || !(entity instanceof LivingEntity living)) {
            return result.consumesAction() ? result : net.minecraft.world.InteractionResult.PASS;
        }
        result = stack.getItem().interactLivingEntity(stack, this, living, hand);
        if (result.consumesAction() && stack.isEmpty()) {
            setItemInHand(hand, ItemStack.EMPTY);
        }
        return result.consumesAction() ? result : net.minecraft.world.InteractionResult.PASS;
    }

    public String getScoreboardName() {
        return gameProfile.getName();
    }

    /** The pick-up animation of an entity; nothing to show without a client. */
    public void take(net.minecraft.world.entity.Entity entity, int amount) {
    }

    /** Whether the player may use the item on the block face: players who may build may. */
    public boolean mayUseItemAt(BlockPos pos, net.minecraft.core.Direction face, net.minecraft.world.item.ItemStack stack) {
        return getAbilities().mayBuild;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** The name shown for the player: NeoForge's name format event may replace the profile name. */
    @Override
    public Component getDisplayName() {
        return net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.NameFormat(this, getName())).getDisplayname();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return creative;
    }

    /** How far the player reaches blocks: 4.5, half a block more in creative. */
    public double blockInteractionRange() {
        return creative ? 5.0 : 4.5;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /** Blocks that need no tool drop for anyone; the others only for the right tool in the main hand. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** Mining speed: the main hand's speed on the block (a bare hand's and most items' 1). */
    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        ItemStack held = getMainHandItem();
        return held.getItem().getDestroySpeed(held, state);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /**
     * Throws the stack from below the player's eyes along his look, as an item entity added to the level; a toss marks the
     * player as its thrower.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        // As the game: 0.3 a tick along his look and 0.1 up, spread by up to 0.02 sideways and 0.1 up or down.
        net.minecraft.world.phys.Vec3 look = getLookAngle();
        float angle = random.nextFloat() * ((float) Math.PI * 2F);
        float spread = 0.02F * random.nextFloat();
        entity.setDeltaMovement(look.x * 0.3 + Math.cos(angle) * spread,
                look.y * 0.3 + 0.1 + (random.nextFloat() - random.nextFloat()) * 0.1, look.z * 0.3 + Math.sin(angle) * spread);
        entity.setPickUpDelay(40);
        if (includeThrowerName) {
            entity.setThrower(this);
        }
        if (!level().isClientSide()) {
            // NeoForge's toss event: a listener may cancel the toss, and the item is then not dropped.
            if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.item.ItemTossEvent(entity, this)).isCanceled()) {
                return null;
            }
            level().addFreshEntity(entity);
        }
        return entity;
    }

    public void giveExperiencePoints(int points) {
        totalExperience += points;
        experienceProgress += (float) points / getXpNeededForNextLevel();
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        inventory.selected = tag.getInt("SelectedItemSlot");
    }

    /** Puts the stack into the inventory; false when some of it did not fit. */
    public boolean addItem(net.minecraft.world.item.ItemStack stack) {
        return getInventory().add(stack);
    }

    // ---- menus ----

    /** The player's own inventory menu, open whenever no other menu is. */
    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu(getInventory(), true, this);
    /** The menu the player has open; the inventory menu when none other is. */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;
    private int containerCounter;

    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        if (provider == null) {
            return java.util.OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return java.util.OptionalInt.empty();
        }
        containerMenu = menu;
        return java.util.OptionalInt.of(containerCounter);
    }

    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, BlockPos pos) {
        return openMenu(provider);
    }

    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }

    /** Operator level (0 for a plain player); the server's op list sets it. */
    public int permissionLevel;

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void closeContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            containerMenu = inventoryMenu;
        }
    }

    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();

    private final Abilities abilities = new Abilities();

    public Abilities getAbilities() {
        return abilities;
    }

    /** How charged the next attack is, 0 to 1 (the stand-in keeps no attack cooldown: always fully charged). */
    public float getAttackStrengthScale(float adjustTicks) {
        return 1.0F;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    private final java.util.Map<net.minecraft.stats.Stat<?>, Integer> stats = new java.util.HashMap<>();

    public void awardStat(net.minecraft.stats.Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    private final net.minecraft.world.inventory.PlayerEnderChestContainer enderChestInventory = new net.minecraft.world.inventory.PlayerEnderChestContainer();

    public net.minecraft.world.inventory.PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    /** Whether the game mode keeps the player from acting on the block: spectators always, adventurers when they may not build. */
    public boolean blockActionRestricted(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.level.GameType gameType) {
        return gameType == net.minecraft.world.level.GameType.SPECTATOR
                || gameType == net.minecraft.world.level.GameType.ADVENTURE && !getAbilities().mayBuild;
    }

    /** Sends changed abilities to the client (nothing to send here). */
    public void onUpdateAbilities() {
    }

    public net.minecraft.world.item.ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** As the game: a living player who is no spectator touches each entity his box meets, grown by 1 across and half a block up and down. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (getHealth() > 0.0F && !isSpectator()) {
            for (net.minecraft.world.entity.Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                if (!entity.isRemoved()) {
                    entity.playerTouch(this);
                }
            }
        }
    }

    @Override
    public void tick() {
        // NeoForge's player tick events surround the player's own tick.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        inventory.tick();
        cooldowns.tick();
        if (takeXpDelay > 0) {
            takeXpDelay--;
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }
}
