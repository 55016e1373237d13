/*
 * A mob that doubles as a portable chest. It holds up to 36 item stacks, registers a follow-owner
 * goal, changes dimension after its owner, and changes behaviour according to one optional upgrade
 * installed by right-clicking with an upgrade item. Owner, stay flag, lid-open flag, upgrade and
 * anger live in synched entity data so the client can read them; the item list and timers are
 * plain server fields. The server AI step counts down the timers, retargets on the owner's behalf,
 * heals and attracts items. Right-clicking installs an upgrade, feeds the trunk or opens its menu,
 * while striking it with the golem bell packs it into an item whose custom data loadPortableData
 * can restore later.
 */
package thaumcraft.common.entities;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.ai.TravelingTrunkFollowOwnerGoal;
import thaumcraft.common.menu.TravelingTrunkMenu;
import thaumcraft.common.registry.TCItems;

/**
 * Implements Container itself, so the menu reads and writes the items list through
 * getItem/setItem, while the visible slot count comes from rows().
 */
public final class TravelingTrunkEntity extends LegacyThaumcraftMobEntity implements Container, MenuProvider {
    /**
     * Three rows of nine and four rows of nine; the items list is allocated at the larger size
     * every time it is created, so installing the earth upgrade needs no resize.
     */
    public static final int BASE_SLOTS = 27;
    public static final int UPGRADED_SLOTS = 36;

    /**
     * Upgrade ids stored in DATA_UPGRADE, with -1 meaning none; setUpgrade turns anything outside
     * -1..5 into -1, and upgradeForItem/itemForUpgrade map between these ids and the upgrade
     * items.
     */
    public static final int UPGRADE_AIR = 0;
    public static final int UPGRADE_EARTH = 1;
    public static final int UPGRADE_FIRE = 2;
    public static final int UPGRADE_WATER = 3;
    public static final int UPGRADE_ORDER = 4;
    public static final int UPGRADE_ENTROPY = 5;

    /**
     * Key inside the item's custom data compound under which a packed trunk keeps its upgrade,
     * stay flag and optional inventory.
     */
    private static final String PORTABLE_TAG = "TravelingTrunk";
    /**
     * Owner id, empty until setOwner runs or a save with an Owner tag is read; isOwner and the
     * cross-dimension follow both depend on it.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.defineId(
            TravelingTrunkEntity.class,
            EntityDataSerializers.OPTIONAL_UUID
    );
    private static final EntityDataAccessor<String> DATA_OWNER_NAME = SynchedEntityData.defineId(
            TravelingTrunkEntity.class,
            EntityDataSerializers.STRING
    );
    private static final EntityDataAccessor<Boolean> DATA_STAY = SynchedEntityData.defineId(
            TravelingTrunkEntity.class,
            EntityDataSerializers.BOOLEAN
    );
    /**
     * Set by startOpen/stopOpen on the server and read by the client tick to raise the lid while
     * the menu is open.
     */
    private static final EntityDataAccessor<Boolean> DATA_OPEN = SynchedEntityData.defineId(
            TravelingTrunkEntity.class,
            EntityDataSerializers.BOOLEAN
    );
    private static final EntityDataAccessor<Integer> DATA_UPGRADE = SynchedEntityData.defineId(
            TravelingTrunkEntity.class,
            EntityDataSerializers.INT
    );
    /**
     * Remaining ticks of retaliation; while positive the trunk keeps its target, and when it
     * reaches zero the target is cleared.
     */
    private static final EntityDataAccessor<Integer> DATA_ANGER = SynchedEntityData.defineId(
            TravelingTrunkEntity.class,
            EntityDataSerializers.INT
    );

    /**
     * Only the first getContainerSize() slots are used by isEmpty and insert, but getItem,
     * setItem, clearContent, dropInventory and saving cover all 36.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(UPGRADED_SLOTS, ItemStack.EMPTY);
    private int attackCooldown;
    /**
     * Owner hurt timestamp already answered, so a single hit on the owner triggers retaliation
     * once; starting at MIN_VALUE lets the first real timestamp count as new.
     */
    private int lastOwnerHurtTimestamp = Integer.MIN_VALUE;
    /**
     * Client animation state: the previous/old copies hold the values from the start of the tick,
     * before tick advances lidRotation and squish.
     */
    public float lidRotation;
    public float previousLidRotation;
    public float squish;
    public float oldSquish;

    public TravelingTrunkEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TRAVELING_TRUNK);
        this.xpReward = 0;
        // Both selectors are emptied so only the four goals below run and the trunk never chooses
        // targets by itself; targets come from considerOwnerAttacker.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        // Lower numbers run first: floating, then following the owner, then idle looking.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new TravelingTrunkFollowOwnerGoal(this));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Persistence plus the removeWhenFarAway and peaceful overrides keep the trunk from
        // despawning with its contents.
        this.setPersistenceRequired();
        this.setCanPickUpLoot(false);
        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(75.0D);
        }
        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(4.0D);
        }
        // Raising the base max health does not raise current health, so it is topped up here to
        // spawn at 75.
        this.setHealth(this.getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_OWNER_NAME, "");
        builder.define(DATA_STAY, false);
        builder.define(DATA_OPEN, false);
        // -1 is the no-upgrade value.
        builder.define(DATA_UPGRADE, -1);
        builder.define(DATA_ANGER, 0);
    }

    @Override
    public void tick() {
        // Copies are taken before super.tick so the old and new animation values span exactly one
        // tick.
        this.oldSquish = this.squish;
        this.previousLidRotation = this.lidRotation;
        super.tick();
        // Fall distance is wiped every tick, on top of causeFallDamage returning false.
        this.fallDistance = 0.0F;
        if (this.isInWater()) {
            // An upward push of 0.033 per tick while in water makes the trunk rise instead of
            // sinking.
            this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.033D, 0.0D));
        }
        // Lid and squish animation runs on the client only. Example: open with lid at 0.48 gives
        // 0.48 + 0.035 = 0.515, capped to 0.5; closed and falling it creeps up by 0.015 but is
        // capped at 0.2; on ground or in water and closed it drops 0.1 per tick to 0.
        if (this.level().isClientSide) {
            if (!this.onGround() && this.getDeltaMovement().y < 0.0D && !this.isInWater()) {
                this.lidRotation += 0.015F;
            }
            if ((this.onGround() || this.isInWater()) && !this.isOpen()) {
                this.lidRotation = Math.max(0.0F, this.lidRotation - 0.1F);
            }
            if (this.isOpen()) {
                this.lidRotation += 0.035F;
            }
            this.lidRotation = Math.min(this.isOpen() ? 0.5F : 0.2F, this.lidRotation);
            // Squish eases 35% of the way toward 1 in the air or 0 on the ground each tick, e.g. 0
            // → 0.35 → 0.5775 after two airborne ticks.
            this.squish += ((this.onGround() ? 0.0F : 1.0F) - this.squish) * 0.35F;
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        // Anger decays one per tick, so the 600 set by retaliation lasts 600 ticks.
        if (this.anger() > 0) {
            this.setAnger(this.anger() - 1);
        }
        // Drops the target once anger is gone, which ends any fight begun by retaliation.
        if (this.anger() <= 0 && this.getTarget() != null) {
            this.setTarget(null);
        }
        ServerPlayer owner = this.getOwnerServerPlayer();
        // Follow the owner into other dimensions unless told to stay
        if (!this.isStaying() && owner != null && owner.level() != this.level() && this.tickCount % 20 == 0) {
            this.changeDimension(new DimensionTransition(
                    owner.serverLevel(),
                    owner.position().add(1.0D, 0.25D, 1.0D),
                    Vec3.ZERO,
                    this.getYRot(),
                    this.getXRot(),
                    DimensionTransition.PLAY_PORTAL_SOUND
            ));
            return;
        }
        this.considerOwnerAttacker(owner);
        // With the water upgrade the trunk heals 1 every tick; otherwise it heals 1 every 50
        // ticks, so a full 75 takes 75 ticks versus 3750.
        if (this.getHealth() < this.getMaxHealth() && (this.upgrade() == UPGRADE_WATER || this.tickCount % 50 == 0)) {
            this.heal(1.0F);
        }
        if (this.upgrade() == UPGRADE_ENTROPY) {
            this.pullNearbyItems();
        }
    }

    /**
     * Only the fire upgrade retaliates, and not while staying or already angry. The attacker must
     * be alive, not the trunk, attackable and in sight, and the hurt timestamp must differ from
     * the last one handled. Example: owner hit at tick 1000 sets anger 600; when anger runs out
     * the timestamp is still 1000, so no new anger begins until the owner is hurt again.
     */
    public void considerOwnerAttacker(@Nullable LivingEntity owner) {
        if (owner == null || this.isStaying() || this.upgrade() != UPGRADE_FIRE || this.anger() > 0) {
            return;
        }
        LivingEntity attacker = owner.getLastHurtByMob();
        int timestamp = owner.getLastHurtByMobTimestamp();
        if (attacker != null && attacker.isAlive() && attacker != this && timestamp != this.lastOwnerHurtTimestamp
                && this.canAttack(attacker) && this.hasLineOfSight(attacker)) {
            this.lastOwnerHurtTimestamp = timestamp;
            this.setTarget(attacker);
            this.setAnger(600);
        }
    }

    /**
     * Reach is 1.5 blocks (2.25 squared). The 10–14 tick cooldown is set before the swing, so a
     * miss also waits; the result is whether doHurtTarget landed.
     */
    public boolean tryLegacyAttack(LivingEntity target) {
        if (this.attackCooldown > 0 || this.distanceToSqr(target) >= 2.25D) {
            return false;
        }
        this.attackCooldown = 10 + this.random.nextInt(5);
        boolean hit = this.doHurtTarget(target);
        if (hit) {
            this.playSound(SoundEvents.BLAZE_HURT, 0.5F, this.random.nextFloat() * 0.1F + 0.9F);
        }
        return hit;
    }

    /**
     * Tries the 16 cells on the edge of a 5x5 square centred on the owner's block, skipping the
     * inner 3x3 so the trunk never lands right beside or on the owner. Cells are tried in a fixed
     * dx-then-dz order at the owner's y, and the first successful teleport wins and clears the
     * target.
     */
    public boolean teleportNearOwner(Player owner) {
        int baseX = owner.blockPosition().getX() - 2;
        int baseY = owner.blockPosition().getY();
        int baseZ = owner.blockPosition().getZ() - 2;
        for (int dx = 0; dx <= 4; dx++) {
            for (int dz = 0; dz <= 4; dz++) {
                if (dx >= 1 && dx <= 3 && dz >= 1 && dz <= 3) {
                    continue;
                }
                double x = baseX + dx + 0.5D;
                double z = baseZ + dz + 0.5D;
                if (this.randomTeleport(x, baseY, z, false)) {
                    this.level().playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.5F, 1.0F);
                    this.setTarget(null);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entropy upgrade: items within 3 blocks of the hitbox are handled. Those touching the hitbox
     * grown by 0.35 are stored; the rest get 0.075 of velocity per tick toward a point 80% up the
     * trunk's height.
     */
    private void pullNearbyItems() {
        AABB attraction = this.getBoundingBox().inflate(3.0D);
        for (ItemEntity item : this.level().getEntitiesOfClass(ItemEntity.class, attraction, Entity::isAlive)) {
            // Items still under pickup delay, such as ones just thrown, are left alone.
            if (item.hasPickUpDelay()) {
                continue;
            }
            if (this.getBoundingBox().inflate(0.35D).intersects(item.getBoundingBox())) {
                ItemStack remainder = this.insert(item.getItem());
                // Sound, lid twitch and entity update happen only when at least one item was
                // taken; a partial fit leaves the remainder in the world entity.
                if (remainder.getCount() != item.getItem().getCount()) {
                    this.level().playSound(null, this.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.5F, this.random.nextFloat() * 0.5F + 0.5F);
                    this.lidRotation = 0.15F;
                    if (remainder.isEmpty()) {
                        item.discard();
                    } else {
                        item.setItem(remainder);
                    }
                }
            } else {
                Vec3 toward = this.position().add(0.0D, this.getBbHeight() * 0.8D, 0.0D).subtract(item.position());
                // A near-zero vector is skipped because normalising it would produce no usable
                // direction.
                if (toward.lengthSqr() > 0.00001D) {
                    item.setDeltaMovement(item.getDeltaMovement().add(toward.normalize().scale(0.075D)));
                }
            }
        }
    }

    /**
     * Two passes: first top up matching stacks, then fill empty slots, so items merge before
     * taking new slots. Only slots below getContainerSize() are used, so without the earth upgrade
     * slots 27–35 stay untouched. Works on a copy and returns what did not fit. Example: 40
     * cobblestone with one slot holding 60 moves min(40, 64-60)=4, then an empty slot takes the
     * other 36.
     */
    private ItemStack insert(ItemStack source) {
        ItemStack remaining = source.copy();
        for (int slot = 0; slot < this.getContainerSize() && !remaining.isEmpty(); slot++) {
            ItemStack stored = this.items.get(slot);
            if (!stored.isEmpty() && ItemStack.isSameItemSameComponents(stored, remaining)) {
                int moved = Math.min(remaining.getCount(), Math.min(stored.getMaxStackSize(), this.getMaxStackSize()) - stored.getCount());
                if (moved > 0) {
                    stored.grow(moved);
                    remaining.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < this.getContainerSize() && !remaining.isEmpty(); slot++) {
            if (this.items.get(slot).isEmpty()) {
                int moved = Math.min(remaining.getCount(), Math.min(remaining.getMaxStackSize(), this.getMaxStackSize()));
                this.items.set(slot, remaining.copyWithCount(moved));
                remaining.shrink(moved);
            }
        }
        if (remaining.getCount() != source.getCount()) {
            this.setChanged();
        }
        return remaining;
    }

    /**
     * Sneaking passes the click through. Otherwise the checks run in order: install an upgrade if
     * none is set and the held item is one, feed if damaged and the item is food, else open the
     * menu if mayAccess allows.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);
        int offeredUpgrade = upgradeForItem(held.getItem());
        if (this.upgrade() < 0 && offeredUpgrade >= 0) {
            if (!this.level().isClientSide) {
                this.setUpgrade(offeredUpgrade);
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                this.level().playSound(null, this.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.NEUTRAL, 0.5F, 1.0F);
            }
            // SUCCESS on the client for the arm swing, CONSUME on the server.
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        FoodProperties food = held.get(DataComponents.FOOD);
        if (food != null && this.getHealth() < this.getMaxHealth()) {
            if (!this.level().isClientSide) {
                // Heals by the food's nutrition value, e.g. nutrition 5 restores 5 health; the
                // burp plays when this fills health.
                this.heal(food.nutrition());
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                this.level().playSound(null, this.blockPosition(), this.getHealth() >= this.getMaxHealth() ? SoundEvents.PLAYER_BURP : SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.5F, this.random.nextFloat() * 0.5F + 0.5F);
                if (this.level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + this.getBbHeight(), this.getZ(), 3, 0.3D, 0.3D, 0.3D, 0.02D);
                }
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        if (!this.mayAccess(player)) {
            // Non-owners of a water-upgraded trunk get CONSUME so the click ends here without
            // opening anything.
            return InteractionResult.CONSUME;
        }
        // Entity id and row count are written to the open-menu buffer for the client's copy of the
        // menu.
        if (player instanceof ServerPlayer server) {
            server.openMenu(new SimpleMenuProvider(
                            (id, inventory, ignored) -> new TravelingTrunkMenu(id, inventory, this),
                            this.getDisplayName()
                    ), buffer -> {
                        buffer.writeVarInt(this.getId());
                        buffer.writeVarInt(this.rows());
                    }
            );
        }
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        // Left-clicking with the golem bell packs the trunk instead of hurting it; sneaking
        // selects dismantle. Returning true cancels the normal attack.
        if (attacker instanceof Player player && player.getMainHandItem().is(TCItems.GOLEM_BELL.get())) {
            if (!this.level().isClientSide) {
                this.packWithBell(player, player.isShiftKeyDown());
            }
            player.swing(InteractionHand.MAIN_HAND, true);
            return true;
        }
        return super.skipAttackInteraction(attacker);
    }

    /**
     * A plain pack keeps the upgrade and, with the order upgrade only, the inventory inside the
     * item; dismantling or any other upgrade drops the contents. Dismantling also has a 50% chance
     * to drop the upgrade item. The portable stack is built before the items are cleared so it can
     * capture them, and clearing after that prevents duplicates.
     */
    private void packWithBell(Player player, boolean dismantle) {
        if (!this.mayAccess(player)) {
            return;
        }
        boolean retainInventory = !dismantle && this.upgrade() == UPGRADE_ORDER;
        ItemStack packed = this.toPortableStack(retainInventory, !dismantle);
        if (!retainInventory) {
            this.dropInventory();
        } else {
            this.clearContent();
        }
        if (dismantle && this.upgrade() >= 0 && this.random.nextBoolean()) {
            Item upgradeItem = itemForUpgrade(this.upgrade());
            if (upgradeItem != null) {
                this.spawnAtLocation(new ItemStack(upgradeItem));
            }
        }
        this.spawnAtLocation(packed);
        this.discard();
    }

    /**
     * Stay is written as false every time, so a placed trunk starts out following. With
     * retainUpgrade and no upgrade, -1 is written.
     */
    public ItemStack toPortableStack(boolean retainInventory, boolean retainUpgrade) {
        ItemStack stack = new ItemStack(TCItems.TRAVELING_TRUNK.get());
        if (this.hasCustomName()) {
            stack.set(DataComponents.CUSTOM_NAME, this.getCustomName());
        }
        CompoundTag data = new CompoundTag();
        if (retainUpgrade) {
            data.putInt("Upgrade", this.upgrade());
        }
        data.putBoolean("Stay", false);
        if (retainInventory) {
            CompoundTag inventory = new CompoundTag();
            ContainerHelper.saveAllItems(inventory, this.items, this.level().registryAccess());
            data.put("Inventory", inventory);
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> root.put(PORTABLE_TAG, data));
        return stack;
    }

    /**
     * Stacks without the portable tag change nothing. A missing Upgrade means -1; without an
     * Inventory entry the current items are kept.
     */
    public void loadPortableData(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!root.contains(PORTABLE_TAG)) {
            return;
        }
        CompoundTag data = root.getCompound(PORTABLE_TAG);
        this.setUpgrade(data.contains("Upgrade") ? data.getInt("Upgrade") : -1);
        this.setStaying(data.getBoolean("Stay"));
        if (data.contains("Inventory")) {
            this.items = NonNullList.withSize(UPGRADED_SLOTS, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(data.getCompound("Inventory"), this.items, this.level().registryAccess());
        }
    }

    /**
     * Returns the portable compound or a new empty tag, never null, so callers can read keys
     * directly.
     */
    public static CompoundTag portableData(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return root.contains(PORTABLE_TAG) ? root.getCompound(PORTABLE_TAG) : new CompoundTag();
    }

    public void setOwner(Player player) {
        this.entityData.set(DATA_OWNER, Optional.of(player.getUUID()));
        this.entityData.set(DATA_OWNER_NAME, player.getGameProfile().getName());
    }

    public Optional<UUID> ownerUuid() {
        return this.entityData.get(DATA_OWNER);
    }

    public String ownerName() {
        return this.entityData.get(DATA_OWNER_NAME);
    }

    /**
     * False when no owner is set.
     */
    public boolean isOwner(Player player) {
        return this.ownerUuid().map(player.getUUID()::equals).orElse(false);
    }

    /**
     * Only the water upgrade limits access, and then only to the owner.
     */
    public boolean mayAccess(Player player) {
        return this.upgrade() != UPGRADE_WATER || this.isOwner(player);
    }

    public boolean isStaying() {
        return this.entityData.get(DATA_STAY);
    }

    public void setStaying(boolean staying) {
        this.entityData.set(DATA_STAY, staying);
        this.setChanged();
    }

    public boolean isOpen() {
        return this.entityData.get(DATA_OPEN);
    }

    public int upgrade() {
        return this.entityData.get(DATA_UPGRADE);
    }

    /**
     * Earth upgrade gives 4 rows (36 slots); everything else, including no upgrade, gives 3 (27).
     */
    public int rows() {
        return this.upgrade() == UPGRADE_EARTH ? 4 : 3;
    }

    public int anger() {
        return this.entityData.get(DATA_ANGER);
    }

    public void setAnger(int anger) {
        // Negative values are clamped to 0 so anger() never reports less than zero.
        this.entityData.set(DATA_ANGER, Math.max(0, anger));
    }

    public void setUpgrade(int upgrade) {
        // Out-of-range values such as 7 or -5 are stored as -1.
        this.entityData.set(DATA_UPGRADE, upgrade >= -1 && upgrade <= UPGRADE_ENTROPY ? upgrade : -1);
        this.setChanged();
    }

    /**
     * Null on the client, when no owner is set, or when the owner is not online on this server.
     */
    @Nullable
    public ServerPlayer getOwnerServerPlayer() {
        if (this.level() instanceof ServerLevel serverLevel && !this.ownerUuid().isEmpty()) {
            return serverLevel.getServer().getPlayerList().getPlayer(this.ownerUuid().get());
        }
        return null;
    }

    @Override
    public int getContainerSize() {
        return this.rows() * 9;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < this.getContainerSize(); i++) {
            if (!this.items.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Bounds are checked against all 36 slots rather than getContainerSize(); out-of-range
        // slots read as empty.
        return slot < 0 || slot >= this.items.size() ? ItemStack.EMPTY : this.items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack out = ContainerHelper.removeItem(this.items, slot, amount);
        if (!out.isEmpty()) {
            this.setChanged();
        }
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(this.items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Out-of-range slots are ignored; the stack is stored first and then trimmed to the
        // container's stack limit.
        if (slot >= 0 && slot < this.items.size()) {
            this.items.set(slot, stack);
            stack.limitSize(this.getMaxStackSize(stack));
            this.setChanged();
        }
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        // The player must be within 8 blocks (64 squared) and allowed by mayAccess, and the trunk
        // must be alive.
        return this.isAlive() && this.mayAccess(player) && player.distanceToSqr(this) <= 64.0D;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.set(i, ItemStack.EMPTY);
        }
        this.setChanged();
    }

    @Override
    public void startOpen(Player player) {
        // Only the server flips the open flag; the client sees it through synched data and
        // animates the lid.
        if (!this.level().isClientSide) {
            this.entityData.set(DATA_OPEN, true);
            this.playSound(SoundEvents.CHEST_OPEN, 0.5F, this.random.nextFloat() * 0.1F + 0.9F);
        }
    }

    @Override
    public void stopOpen(Player player) {
        if (!this.level().isClientSide) {
            this.entityData.set(DATA_OPEN, false);
            this.playSound(SoundEvents.CHEST_CLOSE, 0.5F, this.random.nextFloat() * 0.1F + 0.9F);
        }
    }

    @Override
    public Component getDisplayName() {
        // A custom name takes priority, then a translation carrying the owner's name, then the
        // generic entity name when no owner name is set.
        if (this.hasCustomName()) {
            return this.getCustomName();
        }
        return this.ownerName().isBlank()
                ? Component.translatable("entity.thaumcraft.traveling_trunk")
                : Component.translatable("container.thaumcraft.traveling_trunk", this.ownerName());
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Returns null for players mayAccess rejects, so no menu opens for them.
        return this.mayAccess(player) ? new TravelingTrunkMenu(id, inventory, this) : null;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Cactus and fire damage never hurt the trunk, and with the water upgrade every source is
        // blocked.
        return this.upgrade() == UPGRADE_WATER
                || source.is(DamageTypes.CACTUS)
                || source.is(DamageTypeTags.IS_FIRE)
                || super.isInvulnerableTo(source);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public void die(DamageSource source) {
        // Contents drop on the server before the normal death handling.
        if (!this.level().isClientSide) {
            this.dropInventory();
        }
        super.die(source);
    }

    private void dropInventory() {
        // Each slot is emptied after dropping, so the same stacks cannot be dropped or saved
        // again.
        for (int i = 0; i < this.items.size(); i++) {
            ItemStack stack = this.items.get(i);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(this.level(), this.getX(), this.getY(), this.getZ(), stack);
            }
            this.items.set(i, ItemStack.EMPTY);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Owner is written only when set; the other values are written every time.
        this.ownerUuid().ifPresent(uuid -> tag.putUUID("Owner", uuid));
        tag.putString("OwnerName", this.ownerName());
        tag.putBoolean("Stay", this.isStaying());
        tag.putInt("Upgrade", this.upgrade());
        tag.putInt("Anger", this.anger());
        CompoundTag inventory = new CompoundTag();
        ContainerHelper.saveAllItems(inventory, this.items, this.registryAccess());
        tag.put("Inventory", inventory);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(DATA_OWNER, tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty());
        this.entityData.set(DATA_OWNER_NAME, tag.getString("OwnerName"));
        this.setStaying(tag.getBoolean("Stay"));
        this.setUpgrade(tag.contains("Upgrade") ? tag.getInt("Upgrade") : -1);
        this.setAnger(tag.getInt("Anger"));
        // A fresh 36-slot list is created before loading, so slots absent from the tag become
        // empty.
        this.items = NonNullList.withSize(UPGRADED_SLOTS, ItemStack.EMPTY);
        if (tag.contains("Inventory")) {
            ContainerHelper.loadAllItems(tag.getCompound("Inventory"), this.items, this.registryAccess());
        }
        // Re-applies the 75 base after super has read saved attributes.
        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(75.0D);
        }
    }

    /**
     * Returns -1 for any item that is not one of the six upgrades.
     */
    public static int upgradeForItem(Item item) {
        if (item == TCItems.GOLEM_UPGRADE_AIR.get()) return UPGRADE_AIR;
        if (item == TCItems.GOLEM_UPGRADE_EARTH.get()) return UPGRADE_EARTH;
        if (item == TCItems.GOLEM_UPGRADE_FIRE.get()) return UPGRADE_FIRE;
        if (item == TCItems.GOLEM_UPGRADE_WATER.get()) return UPGRADE_WATER;
        if (item == TCItems.GOLEM_UPGRADE_ORDER.get()) return UPGRADE_ORDER;
        if (item == TCItems.GOLEM_UPGRADE_ENTROPY.get()) return UPGRADE_ENTROPY;
        return -1;
    }

    @Nullable
    public static Item itemForUpgrade(int upgrade) {
        return switch (upgrade) {
            case UPGRADE_AIR -> TCItems.GOLEM_UPGRADE_AIR.get();
            case UPGRADE_EARTH -> TCItems.GOLEM_UPGRADE_EARTH.get();
            case UPGRADE_FIRE -> TCItems.GOLEM_UPGRADE_FIRE.get();
            case UPGRADE_WATER -> TCItems.GOLEM_UPGRADE_WATER.get();
            case UPGRADE_ORDER -> TCItems.GOLEM_UPGRADE_ORDER.get();
            case UPGRADE_ENTROPY -> TCItems.GOLEM_UPGRADE_ENTROPY.get();
            default -> null;
        };
    }
}
