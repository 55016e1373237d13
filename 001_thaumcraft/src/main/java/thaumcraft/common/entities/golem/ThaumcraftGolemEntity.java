/*
 * Runs a player-owned worker mob whose behaviour is chosen by a synced core number, with its type,
 * upgrades and decorations setting its stats and carry limits. Any configuration change (core,
 * upgrade, decoration, load) re-derives filter slots and attributes and rebuilds the goal lists,
 * so the goals always match the current setup. Work goals call tickCoreWork, which dispatches to
 * one routine per core. Each routine pulls items, fluid or essentia from the home container or
 * from markers, walks there through moveToward, and pushes the load to a destination. The shared
 * movement fields are reset through clearCoreWorkState or finishWorkMovement whenever a target is
 * reached, abandoned or replaced. Configuration is mirrored into SynchedEntityData for clients and
 * written to and read from NBT in a fixed order, because later steps depend on earlier ones.
 */
package thaumcraft.common.entities.golem;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.blockentities.EssentiaReservoirBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.entities.DartEntity;
import thaumcraft.common.entities.ai.GolemAvoidCreeperGoal;
import thaumcraft.common.entities.ai.GolemButcherTargetGoal;
import thaumcraft.common.entities.ai.GolemFishGoal;
import thaumcraft.common.entities.ai.GolemHarvestGoal;
import thaumcraft.common.entities.ai.GolemHurtByTargetGoal;
import thaumcraft.common.entities.ai.GolemMeleeAttackGoal;
import thaumcraft.common.entities.ai.GolemRangedAttackGoal;
import thaumcraft.common.entities.ai.GolemReturnHomeGoal;
import thaumcraft.common.entities.ai.GolemWorkGoal;
import thaumcraft.common.essentia.AspectContainer;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.items.GolemBellItem;
import thaumcraft.common.items.GolemItems;
import thaumcraft.common.menu.GolemMenu;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/**
 * Implementing RangedAttackMob supplies performRangedAttack, which fires a dart. The core routines
 * share one set of movement fields, so only one work target is pursued at a time.
 */
public final class ThaumcraftGolemEntity extends PathfinderMob implements RangedAttackMob {
    // These distances are squared.
    private static final double WORK_REACH_SQR = 2.56;
    /**
     * Squared reach to a chosen stand cell, about 1.97 blocks; moveToward uses it once navigation
     * has finished, in place of the tighter reach to the target itself.
     */
    private static final double STAND_REACH_SQR = 3.9;
    /**
     * Squared radius, two blocks, that limits how far from the interaction target an alchemy
     * teleport may land.
     */
    private static final double WORK_STAND_TO_TARGET_SQR = 4.0;
    /**
     * 100 ticks during which a marker or item position that failed is skipped by nearestMarker,
     * gatherItems and isWorkTargetBlocked.
     */
    private static final int WORK_TARGET_COOLDOWN_TICKS = 20 * 5;
    /**
     * Consecutive failed path attempts before moveToward abandons a target.
     */
    private static final int MAX_WORK_PATH_FAILURES = 3;
    /**
     * Core ids run from 0 to 11; setCore maps anything outside -1..CORE_FISH to -1, and -1 means
     * the golem has no core.
     */
    public static final int CORE_FILL = 0;
    public static final int CORE_EMPTY = 1;
    public static final int CORE_GATHER = 2;
    public static final int CORE_HARVEST = 3;
    public static final int CORE_GUARD = 4;
    public static final int CORE_LIQUID = 5;
    public static final int CORE_ALCHEMY = 6;
    public static final int CORE_LUMBER = 7;
    public static final int CORE_USE = 8;
    public static final int CORE_BUTCHER = 9;
    public static final int CORE_SORTING = 10;
    public static final int CORE_FISH = 11;

    /**
     * Upgrade ids run from 0 to 5; addUpgrade rejects any other value, and an empty upgrade slot
     * holds -1.
     */
    public static final int UPGRADE_AIR = 0;
    public static final int UPGRADE_EARTH = 1;
    public static final int UPGRADE_FIRE = 2;
    public static final int UPGRADE_WATER = 3;
    public static final int UPGRADE_ORDER = 4;
    public static final int UPGRADE_ENTROPY = 5;

    /**
     * Values clients need for rendering and menus are synced. Upgrades travel as a hex string,
     * with one character per slot and 'f' for an empty slot.
     */
    private static final EntityDataAccessor<Integer> DATA_TYPE = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_ADVANCED = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_CORE = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_DECORATION = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.STRING);
    /**
     * Defaults to "f", one empty slot; readSyncedUpgrades rebuilds the int array from this string
     * on the client.
     */
    private static final EntityDataAccessor<String> DATA_UPGRADES = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Always holds a position, with BlockPos.ZERO when there is no home; the separate hasHome flag
     * tells the two apart.
     */
    private static final EntityDataAccessor<BlockPos> DATA_HOME = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Integer> DATA_HOME_FACE = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    /**
     * Eight boolean switches packed into one byte; see getToggle and the readers of each bit.
     */
    private static final EntityDataAccessor<Byte> DATA_TOGGLES = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<ItemStack> DATA_CARRIED = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<String> DATA_FLUID_ID = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_FLUID_AMOUNT = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_ESSENTIA = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_ESSENTIA_AMOUNT = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ACTION_TIMER = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_LEFT_ARM_TIMER = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RIGHT_ARM_TIMER = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_HEALING_TIMER = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_BOOTUP = SynchedEntityData.defineId(ThaumcraftGolemEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Server-side copy of the upgrade slots. It is resized by resizeUpgrades and pushed to clients
     * through syncUpgrades after each change.
     */
    private int[] upgrades = new int[]{-1};
    /**
     * Parallel to filterColors: resizeFilters always rebuilds both with the same length, so index
     * i of one matches index i of the other.
     */
    private NonNullList<ItemStack> filters = NonNullList.withSize(1, ItemStack.EMPTY);
    private byte[] filterColors = new byte[]{-1};
    /**
     * Held as an immutable list; setMarkers copies its input, so callers can't change it
     * afterwards.
     */
    private List<GolemMarker> markers = List.of();
    /**
     * Counts down once per server AI step; when it passes zero the golem may heal one point and
     * the timer restarts.
     */
    private int regenTimer;
    /**
     * True while a core routine is still walking toward or working on a target; cleared at the
     * start of each scan and by the reset methods.
     */
    private boolean coreWorkBusy;
    /**
     * Number of open configuration menus; while it is above zero, isActive is false.
     */
    private int configurationViewers;
    /**
     * Not synced, only saved. Clients can't tell a real home at the origin from no home.
     */
    private boolean hasHome;
    /**
     * Remembers whether the doubled in-water speed is applied, so updateWaterSpeed rewrites the
     * attribute only when the state flips.
     */
    private boolean heavyWaterSpeed;
    @Nullable
    private BlockPos workInteractionTarget;
    @Nullable
    private BlockPos workTarget;
    /**
     * Movement budget for the current target: 200 on a new target, reduced by the scan interval on
     * every call, with the target blocked when it reaches zero.
     */
    private int workTargetTicks;
    /**
     * Position at the last moveToward call, used to detect that the golem has not moved.
     */
    private net.minecraft.world.phys.Vec3 lastWorkPosition = net.minecraft.world.phys.Vec3.ZERO;
    /**
     * Ticks (in scan-interval steps) spent almost motionless; 20 or more counts as stalled.
     */
    private int workStalledTicks;
    /**
     * Scan-interval ticks spent trying to walk off a block that fails canStandAt; after 40 a
     * direct step may be forced.
     */
    private int irregularSupportEscapeTicks;
    /**
     * Ticks until the next forced repath: 20 after a good path, 10 after a failure.
     */
    private int workRepathTicks;
    /**
     * Consecutive path failures; reaching MAX_WORK_PATH_FAILURES gives up the target.
     */
    private int workPathFailures;
    /**
     * Count of stalled repaths for alchemy cores; the third one triggers a teleport attempt.
     */
    private int workStallRepaths;
    /**
     * Game tick before which tryAlchemyWorkTeleport refuses, giving a 60-tick cooldown.
     */
    private long nextAlchemyTeleportTick;
    /**
     * Maps a position to the game tick at which it may be used again. Entries are removed lazily
     * when checked after expiry.
     */
    private final Map<BlockPos, Long> blockedWorkTargets = new HashMap<>();
    /**
     * Long.MIN_VALUE marks that no scan has run yet, which makes isCoreWorkDue true immediately.
     */
    private long lastCoreWorkTick = Long.MIN_VALUE;
    /**
     * A single item type skipped as a delivery candidate after it could not be delivered. The
     * deadline is wall-clock milliseconds, so it runs independently of the game tick rate.
     */
    private ItemStack blockedItem = ItemStack.EMPTY;
    private long blockedItemUntilMillis;
    @Nullable
    private Container openedContainer;
    private long openedContainerCloseAt;
    /**
     * Plain copies of the synced timers, kept so client code can read them without a lookup. They
     * are written both by setAnimationTimer and by onSyncedDataUpdated.
     */
    public int actionTimer;
    public int leftArmTimer;
    public int rightArmTimer;
    public int healingTimer;
    /**
     * -1 means no core. Positive values decay each tick, and 0 means fully booted.
     */
    public float bootup = -1.0F;

    /**
     * Golems never despawn, never pick up loot and give no experience. Their ground navigation may
     * open and pass doors and float in water.
     */
    public ThaumcraftGolemEntity(EntityType<? extends ThaumcraftGolemEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setCanPickUpLoot(false);
        xpReward = 0;
        if (getNavigation() instanceof GroundPathNavigation navigation) {
            navigation.setCanOpenDoors(true);
            navigation.setCanPassDoors(true);
            navigation.setCanFloat(true);
        }
    }

    /**
     * Defaults only: applyStats overwrites the base health, armor, attack damage and movement
     * speed from the golem type. Follow range, step height and knockback resistance keep these
     * values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.15);
    }

    /**
     * New golems start as a non-advanced wood type with no core, one empty upgrade slot, no owner,
     * no fluid or essentia, and bootup at -1.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TYPE, GolemType.WOOD.ordinal());
        builder.define(DATA_ADVANCED, false);
        builder.define(DATA_CORE, -1);
        builder.define(DATA_DECORATION, "");
        builder.define(DATA_UPGRADES, "f");
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_HOME, BlockPos.ZERO);
        builder.define(DATA_HOME_FACE, Direction.UP.get3DDataValue());
        builder.define(DATA_TOGGLES, (byte) 0);
        builder.define(DATA_CARRIED, ItemStack.EMPTY);
        builder.define(DATA_FLUID_ID, "");
        builder.define(DATA_FLUID_AMOUNT, 0);
        builder.define(DATA_ESSENTIA, "");
        builder.define(DATA_ESSENTIA_AMOUNT, 0);
        builder.define(DATA_ACTION_TIMER, 0);
        builder.define(DATA_LEFT_ARM_TIMER, 0);
        builder.define(DATA_RIGHT_ARM_TIMER, 0);
        builder.define(DATA_HEALING_TIMER, 0);
        builder.define(DATA_BOOTUP, -1.0F);
    }

    /**
     * Runs on both sides when a synced value changes. Clients use it to rebuild the upgrade array
     * and to copy the timers into their public fields.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_UPGRADES.equals(key)) {
            readSyncedUpgrades();
        } else if (DATA_ACTION_TIMER.equals(key)) {
            actionTimer = entityData.get(DATA_ACTION_TIMER);
        } else if (DATA_LEFT_ARM_TIMER.equals(key)) {
            leftArmTimer = entityData.get(DATA_LEFT_ARM_TIMER);
        } else if (DATA_RIGHT_ARM_TIMER.equals(key)) {
            rightArmTimer = entityData.get(DATA_RIGHT_ARM_TIMER);
        } else if (DATA_HEALING_TIMER.equals(key)) {
            healingTimer = entityData.get(DATA_HEALING_TIMER);
        } else if (DATA_BOOTUP.equals(key)) {
            bootup = entityData.get(DATA_BOOTUP);
        }
    }

    @Override
    protected void registerGoals() {
        rebuildGoals();
    }

    /**
     * Clears both selectors before adding goals, so repeated calls never stack duplicates. Work
     * state is reset with an immediate rescan, because the new goals start from scratch. A golem
     * without a core keeps only FloatGoal.
     */
    private void rebuildGoals() {
        stopAndClearGoals(goalSelector);
        stopAndClearGoals(targetSelector);
        // Rebuilding drops cached work targets and path state.
        resetCoreWorkState(true);
        if (getCore() >= 0) {
            // Creeper avoidance is always highest priority.
            goalSelector.addGoal(0, new GolemAvoidCreeperGoal(this));
        }
        goalSelector.addGoal(1, new FloatGoal(this));
        // Only guard and butcher cores get target selectors; every other core receives at most one
        // extra work goal plus GolemWorkGoal, both at priority 2.
        if (getCore() == CORE_GUARD || getCore() == CORE_BUTCHER) {
            // Guard and butcher cores get combat goals instead of container work.
            if (hasDecoration("R")) {
                goalSelector.addGoal(2, new GolemRangedAttackGoal(this));
            }
            goalSelector.addGoal(3, new GolemMeleeAttackGoal(this));
            targetSelector.addGoal(1, new GolemHurtByTargetGoal(this));
            if (getCore() == CORE_BUTCHER) {
                targetSelector.addGoal(2, new GolemButcherTargetGoal(this));
            } else {
                // The plain guard targeting scans every living entity but filters it through
                // isValidTarget, so owner, range and toggle rules apply to it too.
                targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::isValidTarget));
            }
        } else {
            // Non-combat cores add their specific work goal next to the general work goal.
            if (getCore() == CORE_HARVEST) {
                goalSelector.addGoal(2, new GolemHarvestGoal(this, true));
            } else if (getCore() == CORE_LUMBER) {
                goalSelector.addGoal(2, new GolemHarvestGoal(this, false));
            } else if (getCore() == CORE_FISH) {
                goalSelector.addGoal(2, new GolemFishGoal(this));
            }
            goalSelector.addGoal(2, new GolemWorkGoal(this));
        }
        if (getCore() >= 0) {
            goalSelector.addGoal(5, new OpenDoorGoal(this, true));
            // Return-home is lower than work and combat but above aesthetics-only idle goals.
            goalSelector.addGoal(6, new GolemReturnHomeGoal(this));
            goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
            goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        }
    }

    /**
     * Running goals are stopped before removal so their stop logic runs; removing them alone would
     * skip that cleanup.
     */
    private static void stopAndClearGoals(GoalSelector selector) {
        selector.getAvailableGoals().forEach(goal -> {
            if (goal.isRunning()) {
                goal.stop();
            }
        });
        selector.removeAllGoals(goal -> true);
    }

    public void configure(GolemType type, boolean advanced, Player owner, BlockPos home) {
        configure(type, advanced, owner, home, Direction.UP);
    }

    /**
     * The order matters. Type and advanced flag must be set before resizeUpgrades and applyStats
     * read them, and health is refilled only after applyStats has raised the maximum.
     */
    public void configure(GolemType type, boolean advanced, Player owner, BlockPos home, Direction homeFacing) {
        entityData.set(DATA_TYPE, type.ordinal());
        entityData.set(DATA_ADVANCED, advanced);
        entityData.set(DATA_OWNER, Optional.of(owner.getUUID()));
        entityData.set(DATA_HOME, home.immutable());
        entityData.set(DATA_HOME_FACE, homeFacing.get3DDataValue());
        hasHome = true;
        resizeUpgrades();
        resizeFilters();
        applyStats();
        setHealth(getMaxHealth());
        rebuildGoals();
    }

    public GolemType getGolemType() {
        return GolemType.byId(entityData.get(DATA_TYPE));
    }

    public boolean isAdvanced() {
        return entityData.get(DATA_ADVANCED);
    }

    public int getCore() {
        return entityData.get(DATA_CORE);
    }

    public String decoration() {
        return entityData.get(DATA_DECORATION);
    }

    public BlockPos home() {
        return entityData.get(DATA_HOME);
    }

    public boolean hasHome() {
        return hasHome;
    }

    public Direction homeFacing() {
        return Direction.from3DDataValue(entityData.get(DATA_HOME_FACE));
    }

    public void setHome(BlockPos home, Direction facing) {
        entityData.set(DATA_HOME, home.immutable());
        entityData.set(DATA_HOME_FACE, (facing == null ? Direction.UP : facing).get3DDataValue());
        hasHome = true;
        getNavigation().stop();
    }

    public Optional<UUID> ownerUuid() {
        return entityData.get(DATA_OWNER);
    }

    /**
     * A golem with no owner accepts every player as its owner.
     */
    public boolean isOwnedBy(Player player) {
        return ownerUuid().isEmpty() || ownerUuid().get().equals(player.getUUID());
    }

    /**
     * Combines every condition that suspends work: removal or death, standing on an active fetter
     * block, an open configuration menu, or having no core.
     */
    public boolean isActive() {
        return !isRemoved() && !isDeadOrDying() && !isInactive() && configurationViewers == 0 && getCore() >= 0;
    }

    /**
     * Checks only the block directly below the golem's feet.
     */
    public boolean isInactive() {
        return level().getBlockState(blockPosition().below()).is(TCBlocks.ACTIVE_GOLEM_FETTER.get());
    }

    /**
     * Out-of-range slots read as -1, the same value as an empty slot.
     */
    public int getUpgrade(int slot) {
        return slot >= 0 && slot < upgrades.length ? upgrades[slot] : -1;
    }

    public int upgradeSlots() {
        return upgrades.length;
    }

    /**
     * Counts how many slots hold the given upgrade; addUpgrade keeps this at no more than 2.
     */
    public int getUpgradeAmount(int type) {
        int count = 0;
        for (int upgrade : upgrades) {
            if (upgrade == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each earth upgrade adds the base carry clamped to 4..16. For example, base 8 with one earth
     * gives 8 + 8 = 16; base 1 gives 1 + 4 = 5; base 32 with two gives 32 + 16 * 2 = 64.
     */
    public int carryLimit() {
        int base = getGolemType().carry;
        return base + Math.min(16, Math.max(4, base)) * getUpgradeAmount(UPGRADE_EARTH);
    }

    /**
     * When holding items, space is limited by both the carry limit and the item's own stack size.
     * Holding 10 of an item that stacks to 16 with a carry limit of 24 leaves 16 - 10 = 6.
     */
    public int carrySpace() {
        if (carried().isEmpty()) {
            return carryLimit();
        }
        return Math.max(0, Math.min(carryLimit(), carried().getMaxStackSize()) - carried().getCount());
    }

    /**
     * Starts at 16 plus 4 per water upgrade, then the "G" decoration adds 10% (at least 1) and
     * advanced adds 20% (at least 2). One water upgrade with both gives 20 + 2 = 22, then 22 + 4.4
     * = 26.4.
     */
    public float workRange() {
        float range = 16 + getUpgradeAmount(UPGRADE_WATER) * 4;
        if (hasDecoration("G")) {
            range += Math.max(range * 0.1F, 1.0F);
        }
        if (isAdvanced()) {
            range += Math.max(range * 0.2F, 2.0F);
        }
        return range;
    }

    private int getAdvancedBonus() {
        return isAdvanced() ? 2 : 0;
    }

    /**
     * A plain substring test on the decoration string, so each code is treated as a
     * single-character marker.
     */
    public boolean hasDecoration(String key) {
        return decoration().contains(key);
    }

    public ItemStack carried() {
        return entityData.get(DATA_CARRIED);
    }

    /**
     * Stores a copy, so later changes to the caller's stack don't change what the golem carries.
     */
    public void setCarried(ItemStack stack) {
        entityData.set(DATA_CARRIED, stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
    }

    /**
     * The square root of the carry limit, rounded down, in buckets: a limit of 16 gives 4000 mB, a
     * limit of 10 gives 3000 mB, and a limit below 1 gives 0.
     */
    public int fluidCarryLimit() {
        return (int) Math.floor(Math.sqrt(carryLimit())) * 1000;
    }

    /**
     * Rebuilds the fluid from the synced registry id and amount; a blank or unparsable id, a
     * non-positive amount or the empty fluid all read as empty.
     */
    public FluidStack fluidCarried() {
        int amount = entityData.get(DATA_FLUID_AMOUNT);
        ResourceLocation id = ResourceLocation.tryParse(entityData.get(DATA_FLUID_ID));
        if (amount <= 0 || id == null) {
            return FluidStack.EMPTY;
        }
        Fluid fluid = BuiltInRegistries.FLUID.get(id);
        return fluid == null || fluid == Fluids.EMPTY ? FluidStack.EMPTY : new FluidStack(fluid, amount);
    }

    /**
     * Amounts above fluidCarryLimit are cut down silently, so the caller must keep the excess in
     * its source itself.
     */
    public void setFluidCarried(FluidStack fluid) {
        if (fluid == null || fluid.isEmpty()) {
            entityData.set(DATA_FLUID_ID, "");
            entityData.set(DATA_FLUID_AMOUNT, 0);
        } else {
            entityData.set(DATA_FLUID_ID, BuiltInRegistries.FLUID.getKey(fluid.getFluid()).toString());
            entityData.set(DATA_FLUID_AMOUNT, Math.min(fluidCarryLimit(), fluid.getAmount()));
        }
    }

    @Nullable
    public Aspect essentiaCarried() {
        String tag = entityData.get(DATA_ESSENTIA);
        return tag.isBlank() ? null : Aspect.get(tag);
    }

    public int essentiaAmount() {
        return entityData.get(DATA_ESSENTIA_AMOUNT);
    }

    /**
     * A null aspect or a non-positive amount clears both values; otherwise the amount is capped at
     * carryLimit.
     */
    public void setEssentiaCarried(@Nullable Aspect aspect, int amount) {
        if (aspect == null || amount <= 0) {
            entityData.set(DATA_ESSENTIA, "");
            entityData.set(DATA_ESSENTIA_AMOUNT, 0);
        } else {
            entityData.set(DATA_ESSENTIA, aspect.tag());
            entityData.set(DATA_ESSENTIA_AMOUNT, Math.min(carryLimit(), amount));
        }
    }

    public List<GolemMarker> markers() {
        return markers;
    }

    public void setMarkers(List<GolemMarker> markers) {
        this.markers = markers == null ? List.of() : List.copyOf(markers);
    }

    public int filterSlots() {
        return filters.size();
    }

    public ItemStack getFilter(int slot) {
        return slot >= 0 && slot < filters.size() ? filters.get(slot) : ItemStack.EMPTY;
    }

    public byte getFilterColor(int slot) {
        return slot >= 0 && slot < filterColors.length ? filterColors[slot] : -1;
    }

    /**
     * Ignores out-of-range slots. The color is clamped to -1..15, and -1 stands for no color.
     */
    public void setFilter(int slot, ItemStack stack, int color) {
        if (slot < 0 || slot >= filters.size()) {
            return;
        }
        filters.set(slot, stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        filterColors[slot] = (byte) Math.max(-1, Math.min(15, color));
    }

    /**
     * Bit meanings depend on the reader. isValidTarget uses bits 1-4, workUse and missingFilters
     * use bit 0, workUse uses bits 1-2, and sameItem uses bits 5-7.
     */
    public boolean getToggle(int bit) {
        return bit >= 0 && bit < 8 && (entityData.get(DATA_TOGGLES) & (1 << bit)) != 0;
    }

    public void setToggle(int bit, boolean enabled) {
        if (bit < 0 || bit >= 8) {
            return;
        }
        // Masking with 0xFF first keeps the sign of the byte from spreading into the higher bits
        // before the shift.
        int toggles = entityData.get(DATA_TOGGLES) & 0xFF;
        toggles = enabled ? toggles | 1 << bit : toggles & ~(1 << bit);
        entityData.set(DATA_TOGGLES, (byte) toggles);
    }

    public byte getTogglesValue() {
        return entityData.get(DATA_TOGGLES);
    }

    /**
     * Navigation stops at once so the golem stands still while the menu is open; isActive stays
     * false until the matching endConfiguration.
     */
    public void beginConfiguration() {
        configurationViewers++;
        getNavigation().stop();
    }

    public void endConfiguration() {
        // Never goes below zero, so an extra close can't leave the counter negative and block
        // work.
        configurationViewers = Math.max(0, configurationViewers - 1);
    }

    public boolean canConfigure(Player player) {
        // 64.0 is squared, so the player must be within 8 blocks.
        return isAlive() && player.isAlive() && isOwnedBy(player) && player.distanceToSqr(this) <= 64.0D;
    }

    /** Returns whether placed golems with this core can open the configuration menu. */
    public static boolean hasConfigurationGui(int core) {
        return core == CORE_FILL
                || core == CORE_EMPTY
                || core == CORE_GATHER
                || core == CORE_GUARD
                || core == CORE_LIQUID
                || core == CORE_USE
                || core == CORE_SORTING;
    }

    /** Returns whether the core has a user-configurable filter grid. */
    public static boolean coreHasFilters(int core) {
        return core == CORE_FILL
                || core == CORE_EMPTY
                || core == CORE_GATHER
                || core == CORE_LIQUID
                || core == CORE_USE;
    }

    /** Returns whether the entropy item-matching toggles apply to this core. */
    public static boolean coreCanSort(int core) {
        return core == CORE_FILL
                || core == CORE_EMPTY
                || core == CORE_GATHER
                || core == CORE_USE
                || core == CORE_SORTING;
    }

    /**
     * Each filter stack is copied, so changing the result leaves the golem's filters as they are.
     */
    public NonNullList<ItemStack> copyFilters() {
        NonNullList<ItemStack> copy = NonNullList.withSize(filters.size(), ItemStack.EMPTY);
        for (int i = 0; i < filters.size(); i++) {
            copy.set(i, filters.get(i).copy());
        }
        return copy;
    }

    public byte[] copyFilterColors() {
        return Arrays.copyOf(filterColors, filterColors.length);
    }

    /**
     * Slot count comes from the type plus one for advanced. Existing upgrades are kept in order,
     * and slots beyond the new size are dropped.
     */
    private void resizeUpgrades() {
        int size = getGolemType().upgradeSlots + (isAdvanced() ? 1 : 0);
        int[] old = upgrades;
        upgrades = new int[size];
        Arrays.fill(upgrades, -1);
        System.arraycopy(old, 0, upgrades, 0, Math.min(old.length, size));
        syncUpgrades();
    }

    /**
     * Encodes each slot as one hex digit, with 'f' for empty: upgrades [2, -1, 0] become "2f0".
     * Upgrade ids stay below 15, so 'f' never collides with a real id.
     */
    private void syncUpgrades() {
        StringBuilder value = new StringBuilder();
        for (int upgrade : upgrades) {
            value.append(upgrade < 0 ? 'f' : Character.forDigit(upgrade, 16));
        }
        entityData.set(DATA_UPGRADES, value.toString());
    }

    /**
     * An empty string still yields one slot, so the array is never zero-length on clients.
     */
    private void readSyncedUpgrades() {
        String value = entityData.get(DATA_UPGRADES);
        upgrades = new int[Math.max(1, value.length())];
        for (int i = 0; i < upgrades.length; i++) {
            upgrades[i] = i >= value.length() || value.charAt(i) == 'f' ? -1 : Character.digit(value.charAt(i), 16);
        }
    }

    /**
     * Refuses unknown ids, a third copy of the same upgrade, or a golem with no free slot. On
     * success it redoes filters, stats and goals, because fire, earth, air and order upgrades
     * change all of them.
     */
    public boolean addUpgrade(int type) {
        if (type < 0 || type > 5 || getUpgradeAmount(type) >= 2) {
            return false;
        }
        for (int i = 0; i < upgrades.length; i++) {
            if (upgrades[i] < 0) {
                upgrades[i] = type;
                syncUpgrades();
                resizeFilters();
                applyStats();
                rebuildGoals();
                return true;
            }
        }
        return false;
    }

    /**
     * Invalid values become -1. All movement and blocked-target state is cleared because it
     * belongs to the previous core, and boot-up starts only when a real core is set.
     */
    public void setCore(int core) {
        entityData.set(DATA_CORE, core >= -1 && core <= CORE_FISH ? core : -1);
        coreWorkBusy = false;
        getNavigation().stop();
        workInteractionTarget = null;
        workTarget = null;
        workTargetTicks = 0;
        lastWorkPosition = position();
        workStalledTicks = 0;
        irregularSupportEscapeTicks = 0;
        workRepathTicks = 0;
        workPathFailures = 0;
        workStallRepaths = 0;
        blockedWorkTargets.clear();
        resizeFilters();
        rebuildGoals();
        if (getCore() >= 0) {
            startBootup();
        } else {
            setBootup(-1.0F);
        }
    }

    /**
     * Three pairs are mutually exclusive: "F"/"H", "G"/"V" and "B"/"P". Adding either member of a
     * pair fails if one is already present, and repeats are refused.
     */
    public boolean addDecoration(String code) {
        if (code.isBlank() || hasDecoration(code)) {
            return false;
        }
        if ((code.equals("F") || code.equals("H")) && (hasDecoration("F") || hasDecoration("H"))) {
            return false;
        }
        if ((code.equals("G") || code.equals("V")) && (hasDecoration("G") || hasDecoration("V"))) {
            return false;
        }
        if ((code.equals("B") || code.equals("P")) && (hasDecoration("B") || hasDecoration("P"))) {
            return false;
        }
        entityData.set(DATA_DECORATION, decoration() + code);
        applyStats();
        rebuildGoals();
        return true;
    }

    /**
     * Item cores get 6 slots plus 6 per fire upgrade (one fire upgrade gives 12); the liquid core
     * gets 1 plus 1 per fire upgrade; all other cores get none. Existing filters and colors are
     * kept up to the new size.
     */
    private void resizeFilters() {
        int size = switch (getCore()) {
            case CORE_FILL, CORE_EMPTY, CORE_GATHER, CORE_USE -> 6 + getUpgradeAmount(UPGRADE_FIRE) * 6;
            case CORE_LIQUID -> 1 + getUpgradeAmount(UPGRADE_FIRE);
            default -> 0;
        };
        NonNullList<ItemStack> oldFilters = filters;
        byte[] oldColors = filterColors;
        filters = NonNullList.withSize(size, ItemStack.EMPTY);
        filterColors = new byte[size];
        Arrays.fill(filterColors, (byte) -1);
        for (int index = 0; index < Math.min(size, oldFilters.size()); index++) {
            filters.set(index, oldFilters.get(index).copy());
            filterColors[index] = oldColors[index];
        }
    }

    /**
     * Rebuilds all derived attributes from the type. "H" adds 5 health, "V" adds 1 armor and "P"
     * adds 4 (capped at 20), earth adds 2 damage each and "M" adds 2. Speed multiplies ×1.1 for
     * "B", ×0.88 for "P", +15% per air upgrade and ×1.1 for advanced.
     */
    private void applyStats() {
        GolemType type = getGolemType();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(type.health + (hasDecoration("H") ? 5 : 0));
        getAttribute(Attributes.ARMOR).setBaseValue(Math.min(20, type.armor + (hasDecoration("V") ? 1 : 0) + (hasDecoration("P") ? 4 : 0)));
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(2 + type.strength + getUpgradeAmount(UPGRADE_EARTH) * 2 + (hasDecoration("M") ? 2 : 0));
        double speed = type.speed
                * (hasDecoration("B") ? 1.1 : 1.0)
                * (hasDecoration("P") ? 0.88 : 1.0)
                * (1.0 + getUpgradeAmount(UPGRADE_AIR) * 0.15)
                * (isAdvanced() ? 1.1 : 1.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(speed);
        // Resetting this flag lets the next updateWaterSpeed call reapply the in-water doubling on
        // top of the new base speed if needed.
        heavyWaterSpeed = false;
        // Heavy water types path through water at no cost; the others treat water as costly, so
        // paths avoid it when they can.
        setPathfindingMalus(PathType.WATER, type.isHeavyWaterType() ? 0.0F : 8.0F);
    }

    @Override
    public void tick() {
        super.tick();
        // Timers, boot-up and container animations are driven only on the server; clients receive
        // the values through synced data.
        if (!level().isClientSide) {
            tickAnimationTimer(DATA_ACTION_TIMER);
            tickAnimationTimer(DATA_LEFT_ARM_TIMER);
            tickAnimationTimer(DATA_RIGHT_ARM_TIMER);
            tickAnimationTimer(DATA_HEALING_TIMER);

            float currentBootup = entityData.get(DATA_BOOTUP);
            // Boot-up shrinks by the factor value/33.1 each tick, so the decay speeds up: 33 →
            // 32.90 → 32.70 → … Once it falls to 0.001 or below, it snaps to 0.
            if (currentBootup > 0.0F && getCore() >= 0) {
                float next = currentBootup > 0.001F
                        ? currentBootup * (currentBootup / 33.1F)
                        : 0.0F;
                setBootup(next);
            }
            updateWaterSpeed();
            tickContainerInteraction();
        }
    }

    private void tickAnimationTimer(EntityDataAccessor<Integer> key) {
        int value = entityData.get(key);
        if (value > 0) {
            setAnimationTimer(key, value - 1);
        }
    }

    /**
     * Negative values are clamped to 0. The matching public field is updated alongside the synced
     * value, so server-side readers see it at once.
     */
    private void setAnimationTimer(EntityDataAccessor<Integer> key, int value) {
        int clamped = Math.max(0, value);
        entityData.set(key, clamped);
        if (key.equals(DATA_ACTION_TIMER)) {
            actionTimer = clamped;
        }
        if (key.equals(DATA_LEFT_ARM_TIMER)) {
            leftArmTimer = clamped;
        }
        if (key.equals(DATA_RIGHT_ARM_TIMER)) {
            rightArmTimer = clamped;
        }
        if (key.equals(DATA_HEALING_TIMER)) {
            healingTimer = clamped;
        }
    }

    private void setBootup(float value) {
        entityData.set(DATA_BOOTUP, value);
        bootup = value;
    }

    /**
     * Starts only when idle, so repeated calls during an animation don't restart it.
     */
    public void startActionTimer() {
        if (entityData.get(DATA_ACTION_TIMER) == 0) {
            setAnimationTimer(DATA_ACTION_TIMER, 6);
        }
    }

    public void startHealingTimer() {
        if (entityData.get(DATA_HEALING_TIMER) == 0) {
            setAnimationTimer(DATA_HEALING_TIMER, 5);
        }
    }

    public void startLeftArmTimer() {
        if (entityData.get(DATA_LEFT_ARM_TIMER) == 0) {
            setAnimationTimer(DATA_LEFT_ARM_TIMER, 5);
        }
    }

    public void startBootup() {
        setBootup(33.0F);
    }

    public void startRightArmTimer() {
        if (entityData.get(DATA_RIGHT_ARM_TIMER) == 0) {
            setAnimationTimer(DATA_RIGHT_ARM_TIMER, 5);
        }
    }

    /**
     * Event bytes 4 to 8 start the matching animation locally; any other byte is passed to the
     * default handling.
     */
    @Override
    public void handleEntityEvent(byte event) {
        switch (event) {
            case 4 -> setAnimationTimer(DATA_ACTION_TIMER, 6);
            case 5 -> setAnimationTimer(DATA_HEALING_TIMER, 5);
            case 6 -> setAnimationTimer(DATA_LEFT_ARM_TIMER, 5);
            case 7 -> setBootup(33.0F);
            case 8 -> setAnimationTimer(DATA_RIGHT_ARM_TIMER, 5);
            default -> super.handleEntityEvent(event);
        }
    }

    /**
     * Recomputes speed only when the in-water state changes. It uses the same formula as
     * applyStats and doubles the result while a heavy water type is in water.
     */
    private void updateWaterSpeed() {
        GolemType type = getGolemType();
        boolean boost = type.isHeavyWaterType() && isInWater();
        if (boost == heavyWaterSpeed) {
            return;
        }
        heavyWaterSpeed = boost;
        double speed = type.speed
                * (hasDecoration("B") ? 1.1 : 1.0)
                * (hasDecoration("P") ? 0.88 : 1.0)
                * (1.0 + getUpgradeAmount(UPGRADE_AIR) * 0.15)
                * (isAdvanced() ? 1.1 : 1.0)
                * (boost ? 2.0 : 1.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(speed);
    }

    /**
     * The heal delay is the type's regen delay, cut to 66% by "F" and never below 1 tick; a delay
     * of 100 becomes 66. The timer starts at 0, so a hurt golem heals on its first step.
     */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        int delay = Math.max(1, (int) (getGolemType().regenDelay * (hasDecoration("F") ? 0.66 : 1.0)));
        if (regenTimer-- <= 0) {
            regenTimer = delay;
            if (getHealth() < getMaxHealth()) {
                heal(1.0F);
                startHealingTimer();
            }
        }
        // Being more than 48 blocks from home, or stuck inside a block, sends the golem back to
        // its home area.
        if (hasHome && (distanceToSqr(Vec3.atCenterOf(home())) > 48.0 * 48.0 || isInWall())) {
            teleportHome();
        }
    }

    /**
     * Tries the 3×3 cells around home, one block up first, then level, then one down. It moves to
     * the first cell with a sturdy floor and two blocks of free space. If none fits, the golem
     * stays put.
     */
    private void teleportHome() {
        for (int y : new int[]{1, 0, -1}) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = home().offset(x, y, z);
                    if (level().getBlockState(pos.below()).isFaceSturdy(level(), pos.below(), Direction.UP)
                            && level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()
                            && level().getBlockState(pos.above()).getCollisionShape(level(), pos.above()).isEmpty()) {
                        teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                        getNavigation().stop();
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected int decreaseAirSupply(int currentAir) {
        return currentAir;
    }

    /**
     * Checks run in a fixed order: bell binding, sneaking passes, the owner check, then core,
     * upgrade, decoration, cookie and finally the menu. A core item on a golem that already has a
     * core falls through to the later checks.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.getItem() instanceof GolemBellItem) {
            return GolemBellItem.bindToGolem(held, player, this);
        }
        if (player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        if (!isOwnedBy(player)) {
            return InteractionResult.FAIL;
        }
        int core = GolemItems.coreFor(held.getItem());
        if (getCore() < 0 && core >= 0) {
            if (!level().isClientSide) {
                setCore(core);
                consume(player, held);
                sound("upgrade");
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        int upgrade = GolemItems.upgradeFor(held.getItem());
        // Any upgrade item is reported as handled even when addUpgrade refuses it, so it never
        // reaches the menu branch; the item is kept when refused.
        if (upgrade >= 0) {
            if (!level().isClientSide && addUpgrade(upgrade)) {
                consume(player, held);
                sound("upgrade");
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        String decoration = GolemItems.decorationFor(held.getItem());
        if (!decoration.isBlank()) {
            if (!level().isClientSide && addDecoration(decoration)) {
                consume(player, held);
                sound("cameraclack");
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // A cookie heals 5 points and gives 30 seconds (600 ticks) of speed, with heart particles
        // on the server.
        if (held.is(Items.COOKIE)) {
            if (!level().isClientSide) {
                consume(player, held);
                heal(5.0F);
                addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 30));
                if (level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.7, getZ(), 3, 0.2, 0.2, 0.2, 0.02);
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        if (hasConfigurationGui(getCore())) {
            // Only the server opens the menu; the entity id written to the buffer lets the client
            // menu find this golem.
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inventory, ignored) -> new GolemMenu(id, inventory, this),
                        Component.translatable("container.thaumcraft.golem")),
                        buffer -> buffer.writeVarInt(getId()));
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return InteractionResult.PASS;
    }

    /**
     * Creative players keep the item.
     */
    private static void consume(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    private void sound(String id) {
        level().playSound(null, blockPosition(), SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", id)), SoundSource.NEUTRAL, 0.5F, 1.0F);
    }

    private static SoundEvent golemClackSound() {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "cameraclack"));
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return golemClackSound();
    }

    @Override
    protected @Nullable SoundEvent getHurtSound(DamageSource source) {
        return golemClackSound();
    }

    @Override
    protected @Nullable SoundEvent getDeathSound() {
        return golemClackSound();
    }

    @Override
    protected float getSoundVolume() {
        return 0.1F;
    }

    /**
     * A main-hand bell hit is always cancelled so it never deals damage. Only the owner, on the
     * server, actually packs the golem, and sneaking selects dismantling.
     */
    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        if (attacker instanceof Player player && player.getMainHandItem().is(TCItems.GOLEM_BELL.get())) {
            if (!level().isClientSide && isOwnedBy(player)) {
                packWithBell(player, player.isShiftKeyDown());
            }
            return true;
        }
        return super.skipAttackInteraction(attacker);
    }

    /**
     * Dismantling drops the placer, the core item and each upgrade with a 50% chance. Normal
     * packing stores the whole golem and its custom name in the placer. Carried items are dropped
     * separately either way before the entity is removed.
     */
    private void packWithBell(Player player, boolean dismantle) {
        if (dismantle) {
            // Dismantling drops the parts separately; each upgrade survives only by chance.
            spawnAtLocation(GolemItems.placerStack(getGolemType(), isAdvanced()));
            if (getCore() >= 0) {
                spawnAtLocation(new ItemStack(GolemItems.itemForCore(getCore())));
            }
            for (int upgrade : upgrades) {
                if (upgrade >= 0 && random.nextBoolean()) {
                    spawnAtLocation(new ItemStack(GolemItems.itemForUpgrade(upgrade)));
                }
            }
            if (!carried().isEmpty()) {
                spawnAtLocation(carried());
            }
        } else {
            // Normal bell pack keeps the complete state in one placer item.
            ItemStack packed = GolemItems.placerStack(getGolemType(), isAdvanced());
            GolemItems.saveGolem(packed, this);
            if (hasCustomName()) {
                packed.set(DataComponents.CUSTOM_NAME, getCustomName());
            }
            spawnAtLocation(packed);
            if (!carried().isEmpty()) {
                spawnAtLocation(carried());
            }
        }
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + getBbHeight() * 0.5, getZ(), 12, getBbWidth() * 0.5, getBbHeight() * 0.4, getBbWidth() * 0.5, 0.05);
        }
        sound("zap");
        discard();
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Bonuses apply only when the hit landed. With "V", the owner is recorded as the last
        // attacker, so the target counts as killed by that player.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            if (hasDecoration("V") && target instanceof LivingEntity living) {
                ownerUuid().map(((net.minecraft.world.level.EntityGetter) level())::getPlayerByUUID).ifPresent(living::setLastHurtByPlayer);
            }
            if (getUpgradeAmount(UPGRADE_FIRE) > 0) {
                // Sets the target on fire for 4 seconds per fire upgrade.
                target.igniteForSeconds(getUpgradeAmount(UPGRADE_FIRE) * 4);
            }
            startActionTimer();
        }
        return hit;
    }

    /**
     * Cactus damage is ignored entirely. Suffocation or void damage first teleports a homed golem
     * back, but the damage still goes through below.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypes.CACTUS)) {
            return false;
        }
        if (hasHome && (source.is(DamageTypes.IN_WALL) || source.is(DamageTypes.FELL_OUT_OF_WORLD))) {
            teleportHome();
        }
        // Thaumium golems take half damage from magic.
        if (getGolemType() == GolemType.THAUMIUM && source.is(DamageTypes.MAGIC)) {
            amount *= 0.5F;
        }
        Entity attacker = source.getDirectEntity();
        int entropy = getUpgradeAmount(UPGRADE_ENTROPY);
        // Each entropy upgrade reflects thorns damage at the direct attacker: with 2 upgrades it
        // deals 4 + nextInt(4), so 4 to 7. This happens even if the hit is later rejected.
        if (attacker != null && attacker != this && entropy > 0) {
            attacker.hurt(damageSources().thorns(this), entropy * 2 + random.nextInt(2 * entropy));
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean fireImmune() {
        return getGolemType().fireResistant;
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
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The carried stack is not part of normal loot, so it is dropped here and cleared so it
        // can't be dropped twice.
        super.dropCustomDeathLoot(level, source, recentlyHit);
        if (!carried().isEmpty()) {
            spawnAtLocation(carried());
            setCarried(ItemStack.EMPTY);
        }
    }

    /** Decides whether the golem may acquire a proposed attack target. */
    public boolean isValidTarget(LivingEntity target) {
        // Other golems of any kind, dead targets and the golem itself are never targets, and
        // nothing is chosen while the golem is inactive.
        if (!isActive() || target == this || !target.isAlive() || target instanceof ThaumcraftGolemEntity || target instanceof AbstractGolem) {
            return false;
        }
        if (ownerUuid().isPresent() && target.getUUID().equals(ownerUuid().get())) {
            return false;
        }
        // Never chase targets outside the home work radius.
        if (!home().closerToCenterThan(target.position(), workRange())) {
            return false;
        }
        // Butcher cores accept only adult animals that aren't tamed; none of the toggles apply to
        // them.
        if (getCore() == CORE_BUTCHER) {
            return target instanceof Animal animal && !animal.isBaby()
                    && (!(animal instanceof TamableAnimal tamable) || !tamable.isTame());
        }
        // Creepers, passive animals and players all need an order upgrade. Toggle bits 4, 2 and 3
        // then exclude them, and bit 1 excludes other monsters.
        if (target instanceof Creeper) {
            return getUpgradeAmount(UPGRADE_ORDER) > 0 && !toggle(4);
        }
        if (target instanceof Enemy) {
            return !toggle(1);
        }
        if (target instanceof Animal) {
            return getUpgradeAmount(UPGRADE_ORDER) > 0 && !toggle(2)
                    && (!(target instanceof TamableAnimal tamable) || !tamable.isTame());
        }
        return target instanceof Player && getUpgradeAmount(UPGRADE_ORDER) > 0 && !toggle(3);
    }

    private boolean toggle(int bit) {
        return getToggle(bit);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // The final argument drops by 1.75 per water upgrade, from 7.0 with none to 3.5 with two.
        // The dart deals 40% of the golem's attack damage.
        DartEntity dart = new DartEntity(level(), this, target, 1.6F, 7.0F - getUpgradeAmount(UPGRADE_WATER) * 1.75F);
        dart.setBaseDamage(getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.4);
        level().addFreshEntity(dart);
        startLeftArmTimer();
        sound("golemironshoot");
    }

    /**
     * Server only. Each call runs one step of the current core's routine; each routine moves,
     * transfers once, or gives up and returns the next time it is called.
     */
    public void tickCoreWork() {
        if (!(level() instanceof ServerLevel)) {
            return;
        }
        // Records when this scan ran; isCoreWorkDue throttles the next one.
        lastCoreWorkTick = level().getGameTime();
        // Cleared before dispatch; any routine that is still moving sets it again through
        // moveToward, so after the call it shows whether work is in progress.
        coreWorkBusy = false;
        switch (getCore()) {
            case CORE_FILL -> workFill();
            case CORE_EMPTY -> workEmpty();
            case CORE_GATHER -> gatherItems();
            // Harvest/lumber/fish goals own active work; this fallback only empties stale carried drops.
            case CORE_HARVEST, CORE_LUMBER, CORE_FISH -> {
                if (!carried().isEmpty()) {
                    depositAtHome();
                }
            }
            case CORE_LIQUID -> workLiquid();
            case CORE_ALCHEMY -> workEssentia();
            case CORE_USE -> workUse();
            case CORE_SORTING -> workSorting();
            // No core, guard and butcher all take this branch, which only marks the golem as not
            // busy.
            default -> returnHome();
        }
    }

    public boolean isCoreWorkBusy() {
        return coreWorkBusy;
    }

    public int coreWorkInterval() {
        return GolemConfigRuntime.searchIntervalTicks();
    }

    /**
     * Due when at least one search interval of game ticks has passed since the last scan, or when
     * no scan has run yet.
     */
    public boolean isCoreWorkDue() {
        if (lastCoreWorkTick == Long.MIN_VALUE) {
            return true;
        }
        return level().getGameTime() - lastCoreWorkTick >= coreWorkInterval();
    }

    /**
     * Clears movement and target state and schedules the next core scan immediately.
     * Optionally stops navigation as well.
     */
    public void resetCoreWorkState(boolean stopNavigation) {
        clearCoreWorkState(stopNavigation, true);
    }

    /** Clears one-shot work targets while letting a core keep its next normal retry slot. */
    public void finishCoreWorkState(boolean stopNavigation) {
        clearCoreWorkState(stopNavigation, false);
    }

    /**
     * scheduleImmediately sets the last scan time back by one interval, so isCoreWorkDue is true
     * on the next check. The stall-repath counter is not reset here.
     */
    private void clearCoreWorkState(boolean stopNavigation, boolean scheduleImmediately) {
        coreWorkBusy = false;
        workInteractionTarget = null;
        workTarget = null;
        workTargetTicks = 0;
        lastWorkPosition = position();
        workStalledTicks = 0;
        irregularSupportEscapeTicks = 0;
        workRepathTicks = 0;
        workPathFailures = 0;
        if (scheduleImmediately) {
            lastCoreWorkTick = level().getGameTime() - coreWorkInterval();
        }
        if (stopNavigation) {
            getNavigation().stop();
        }
    }

    /**
     * Fill core. A load is always delivered home before anything else. The routine then works out
     * which filtered items the home container lacks and fetches one of them from the nearest
     * marker container that has it.
     */
    private void workFill() {
        Container homeContainer = homeContainer();
        if (homeContainer == null) {
            returnHome();
            return;
        }
        if (!carried().isEmpty()) {
            depositAtHome();
            return;
        }
        List<MissingFilter> requests = missingFilters(homeContainer);
        // With no outstanding filter requests, any item that fits at home is fetched instead,
        // unless the home container's accessible slots are all full.
        boolean fillAnything = requests.isEmpty();
        if (fillAnything && isCompletelyFull(homeContainer, homeFacing())) {
            returnHome();
            return;
        }
        GolemMarker source = nearestMarker(marker -> {
            // The home container itself is never a source, or the golem would move items out of
            // home and back in.
            if (marker.pos().equals(homeApparatusPos())) {
                return false;
            }
            Container container = containerAt(marker.pos());
            return container != null && fillRequest(container, marker, homeContainer, requests, fillAnything) != null;
        });
        if (source == null) {
            return;
        }
        if (moveToward(source.pos())) {
            return;
        }
        Container container = containerAt(source.pos());
        // Recomputed after arriving, because the source may have changed while the golem walked
        // there; if nothing still qualifies, the step is dropped.
        MissingFilter request = fillRequest(container, source, homeContainer, requests, fillAnything);
        if (request == null) {
            return;
        }
        ItemStack extracted = extract(container, stackMatches(request.stack()), Math.min(carryLimit(), request.amount()), source.side());
        if (!extracted.isEmpty()) {
            setCarried(extracted);
            startActionTimer();
        }
    }

    /**
     * Empty core: with empty hands it takes one kind of item from home that has a reachable
     * destination, then delivers it. A load with no destination is blocked for a while and put
     * back home.
     */
    private void workEmpty() {
        if (carried().isEmpty()) {
            Container homeContainer = homeContainer();
            BlockPos homeContainerPos = homeContainerPos();
            if (homeContainer == null || homeContainerPos == null) {
                return;
            }
            ItemStack candidate = firstDeliverable(homeContainer, false);
            if (candidate.isEmpty()) {
                returnHome();
                return;
            }
            if (moveToward(homeContainerPos)) {
                return;
            }
            // Takes up to carryLimit of the candidate, but only from the first matching slot.
            ItemStack extracted = extract(homeContainer, stack -> sameItem(stack, candidate), carryLimit(), homeFacing());
            if (!extracted.isEmpty()) {
                setCarried(extracted);
                startActionTimer();
            }
            return;
        }
        if (!deliverCarried(false)) {
            blockItem(carried());
            depositAtHome();
        }
    }

    /**
     * Same flow as workEmpty, but in sorting mode a destination must already hold the same item,
     * and plain marker spots with no container are not used.
     */
    private void workSorting() {
        if (carried().isEmpty()) {
            Container homeContainer = homeContainer();
            BlockPos homeContainerPos = homeContainerPos();
            if (homeContainer == null || homeContainerPos == null) {
                return;
            }
            ItemStack candidate = firstDeliverable(homeContainer, true);
            if (candidate.isEmpty()) {
                returnHome();
                return;
            }
            if (moveToward(homeContainerPos)) {
                return;
            }
            ItemStack extracted = extract(homeContainer, stack -> sameItem(stack, candidate), carryLimit(), homeFacing());
            if (!extracted.isEmpty()) {
                setCarried(extracted);
                startActionTimer();
            }
            return;
        }
        if (!deliverCarried(true)) {
            blockItem(carried());
            depositAtHome();
        }
    }

    /**
     * Picks the first slot, in face order, whose item passes the filters, is not the blocked item
     * and has a destination marker. Only a one-item template is returned.
     */
    private ItemStack firstDeliverable(Container source, boolean sorting) {
        for (int slot : slots(source, homeFacing())) {
            ItemStack stack = source.getItem(slot);
            if (!stack.isEmpty() && stackAllowed(stack) && !isBlocked(stack) && hasDeliveryTarget(stack, sorting)) {
                return stack.copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }

    private boolean hasDeliveryTarget(ItemStack stack, boolean sorting) {
        return nearestMarker(marker -> canDeliverTo(marker, stack, sorting)) != null;
    }

    /**
     * A marker with no container counts as a drop spot, accepted only outside sorting mode.
     * Containers need room for the stack, and in sorting mode they must also already hold it.
     */
    private boolean canDeliverTo(GolemMarker marker, ItemStack stack, boolean sorting) {
        if (marker.pos().equals(homeApparatusPos()) || !colorMatches(marker.color(), stack)) {
            return false;
        }
        Container container = containerAt(marker.pos());
        if (container == null) {
            return !sorting;
        }
        return (!sorting || contains(container, stack, marker.side())) && hasRoom(container, stack, marker.side());
    }

    /**
     * Clears the blocked item once its deadline has passed, so the check also expires old entries.
     */
    private boolean isBlocked(ItemStack stack) {
        if (System.currentTimeMillis() >= blockedItemUntilMillis) {
            blockedItem = ItemStack.EMPTY;
        }
        return !blockedItem.isEmpty() && sameItem(blockedItem, stack);
    }

    private void blockItem(ItemStack stack) {
        blockedItem = stack.copyWithCount(1);
        // Only one item type is remembered; blocking another replaces the previous one and its
        // deadline.
        blockedItemUntilMillis = GolemConfigRuntime.sortingIgnoreDeadlineMillis(System.currentTimeMillis());
    }

    public boolean isSortingItemIgnored(ItemStack stack) {
        return isBlocked(stack);
    }

    public long sortingIgnoreRemainingMillis() {
        return blockedItem.isEmpty() ? 0L : Math.max(0L, blockedItemUntilMillis - System.currentTimeMillis());
    }

    public boolean hasAnimatedContainerInteraction() {
        return openedContainer != null;
    }

    /**
     * Use core: picks up one usable item from home if its hands are empty, walks to a marker and
     * acts through a fake player. It may also go on with empty hands, in which case the bare hand
     * is used.
     */
    private void workUse() {
        if (carried().isEmpty()) {
            Container homeContainer = homeContainer();
            BlockPos homeContainerPos = homeContainerPos();
            if (homeContainer != null && homeContainerPos != null) {
                ItemStack candidate = firstUsable(homeContainer);
                if (!candidate.isEmpty()) {
                    if (moveToward(homeContainerPos)) {
                        return;
                    }
                    ItemStack extracted = extract(homeContainer, stack -> sameItem(stack, candidate), 1, homeFacing());
                    if (!extracted.isEmpty()) {
                        setCarried(extracted);
                        startActionTimer();
                    }
                    return;
                }
            }
        }
        ItemStack tool = carried();
        GolemMarker marker = nearestMarker(value -> useMarkerEligible(value, tool));
        if (marker == null || moveToward(marker.pos())) {
            return;
        }
        // A fake player lets arbitrary item use and attack behaviour run.
        GameProfile workProfile = ownerUuid()
                .map(owner -> new GameProfile(owner, "[ThaumcraftGolem]"))
                .orElse(new GameProfile(UUID.fromString("4c454741-4359-5448-4155-4d474f4c454d"), "[ThaumcraftGolem]"));
        FakePlayer fake = FakePlayerFactory.get((ServerLevel) level(), workProfile);
        fake.setPos(getX(), getY(), getZ());
        fake.getInventory().clearContent();
        // Toggle 2 makes the fake player sneak, which changes how blocks respond to the click.
        fake.setShiftKeyDown(getToggle(2));
        fake.setItemSlot(EquipmentSlot.MAINHAND, tool.copy());
        boolean emptyTarget = level().getBlockState(marker.pos()).isAir();
        // For an air marker the click goes to the block behind it, opposite the marker side; the
        // hit point is the centre of the face on the marker side.
        BlockPos clickedPos = emptyTarget ? marker.pos().relative(marker.side().getOpposite()) : marker.pos();
        Vec3 hitLocation = Vec3.atCenterOf(clickedPos).add(Vec3.atLowerCornerOf(marker.side().getNormal()).scale(0.5));
        BlockHitResult hit = new BlockHitResult(hitLocation, marker.side(), clickedPos, false);
        boolean performed;
        // Toggle 1 selects attack mode. An air marker attacks the nearest living entity within 2
        // blocks; a solid marker block is broken through the game mode.
        if (getToggle(1)) {
            if (emptyTarget) {
                Optional<LivingEntity> living = nearestLivingTarget(marker.pos());
                living.ifPresent(fake::attack);
                performed = living.isPresent();
            } else if (!level().getBlockState(clickedPos).isAir()) {
                performed = fake.gameMode.destroyBlock(clickedPos);
            } else {
                performed = false;
            }
            if (performed) {
                fake.swing(InteractionHand.MAIN_HAND, true);
                startLeftArmTimer();
            }
        } else {
            BlockState supportState = level().getBlockState(clickedPos);
            // Use mode uses the item in the air only when both the marker cell and the block
            // behind it are empty; otherwise it clicks the block face.
            if (emptyTarget && supportState.isAir()) {
                performed = fake.gameMode.useItem(fake, level(), fake.getMainHandItem(), InteractionHand.MAIN_HAND).consumesAction();
            } else {
                performed = fake.gameMode.useItemOn(fake, level(), fake.getMainHandItem(), InteractionHand.MAIN_HAND, hit).consumesAction();
            }
            if (performed) {
                startRightArmTimer();
            }
        }
        // Whatever the fake player ends up holding, such as a filled bucket or a damaged tool,
        // becomes the new carried stack. Leftover inventory is gathered next, and the fake player
        // is cleared for its next use.
        ItemStack result = fake.getMainHandItem().copy();
        fake.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        setCarried(result);
        collectFakePlayerInventory(fake);
        fake.getInventory().clearContent();
        fake.setShiftKeyDown(false);
        // A failed action blocks the marker for 100 ticks so the golem moves to other markers.
        if (!performed) {
            blockWorkTarget(marker.pos());
        }
    }

    private java.util.Optional<LivingEntity> nearestLivingTarget(BlockPos markerPos) {
        Vec3 center = Vec3.atCenterOf(markerPos);
        // Searches a box grown by 2 blocks around the marker and picks the closest living,
        // non-spectator entity to its centre; the golem itself is excluded.
        return level().getEntitiesOfClass(LivingEntity.class, new AABB(markerPos).inflate(2.0),
                        target -> target != this && target.isAlive() && !target.isSpectator())
                .stream()
                .min(Comparator.comparingDouble(target -> target.distanceToSqr(center)));
    }

    private ItemStack firstUsable(Container source) {
        for (int slot : slots(source, homeFacing())) {
            ItemStack stack = source.getItem(slot);
            if (!stack.isEmpty() && stackAllowed(stack) && !isBlocked(stack)
                    && nearestMarker(marker -> useMarkerEligible(marker, stack)) != null) {
                return stack.copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Toggle 0 chooses the marker kind: on means only air markers, off means only solid ones. The
     * cell next to the marker on its side must also be air.
     */
    private boolean useMarkerEligible(GolemMarker marker, ItemStack stack) {
        if (!colorMatches(marker.color(), stack)) {
            return false;
        }
        boolean targetIsAir = level().getBlockState(marker.pos()).isAir();
        if (targetIsAir != getToggle(0)) {
            return false;
        }
        return level().getBlockState(marker.pos().relative(marker.side())).isAir();
    }

    /**
     * Each slot is emptied. Items join the carried stack up to carryLimit (when empty) or
     * carrySpace (when the same item and components); the rest is dropped at the golem.
     */
    private void collectFakePlayerInventory(FakePlayer fake) {
        for (int slot = 0; slot < fake.getInventory().getContainerSize(); slot++) {
            ItemStack extra = fake.getInventory().removeItemNoUpdate(slot);
            if (extra.isEmpty()) {
                continue;
            }
            ItemStack held = carried();
            if (held.isEmpty()) {
                int moved = Math.min(carryLimit(), extra.getCount());
                setCarried(extra.copyWithCount(moved));
                extra.shrink(moved);
            } else if (ItemStack.isSameItemSameComponents(held, extra)) {
                int moved = Math.min(carrySpace(), extra.getCount());
                held = held.copy();
                held.grow(moved);
                setCarried(held);
                extra.shrink(moved);
            }
            if (!extra.isEmpty()) {
                spawnAtLocation(extra);
            }
        }
    }

    /**
     * Liquid core: carried fluid is first emptied into the handler behind home. When empty, the
     * golem drains from the nearest marker a fluid that home can accept, limited by the fluid
     * filter if set.
     */
    private void workLiquid() {
        FluidTarget homeTarget = homeFluidTarget();
        if (homeTarget == null) {
            returnHome();
            return;
        }
        FluidStack carried = fluidCarried();
        if (!carried.isEmpty()) {
            if (moveToward(homeTarget.pos())) {
                return;
            }
            // Partial acceptance is allowed; the remainder stays carried and is offered again on
            // the next scan.
            int accepted = homeTarget.handler().fill(carried, IFluidHandler.FluidAction.EXECUTE);
            if (accepted > 0) {
                FluidStack left = carried.copy();
                left.shrink(accepted);
                setFluidCarried(left);
                startActionTimer();
                startRightArmTimer();
            }
            return;
        }
        FluidStack wanted = fluidFilter();
        GolemMarker source = nearestMarker(marker -> canDrainFluid(marker, wanted, homeTarget));
        if (source == null || moveToward(source.pos())) {
            return;
        }
        IFluidHandler handler = fluidHandlerAt(source.pos(), source.side());
        FluidStack drained;
        if (handler != null) {
            // Simulates the drain, then the fill, and drains only what both sides allow. With a
            // 3000 mB limit, a 5000 mB tank and home taking 2000, exactly 2000 is drained.
            FluidStack simulated = wanted.isEmpty()
                    ? handler.drain(fluidCarryLimit(), IFluidHandler.FluidAction.SIMULATE)
                    : handler.drain(wanted.copyWithAmount(fluidCarryLimit()), IFluidHandler.FluidAction.SIMULATE);
            int accepted = simulated.isEmpty() ? 0 : homeTarget.handler().fill(simulated, IFluidHandler.FluidAction.SIMULATE);
            int amount = Math.min(fluidCarryLimit(), Math.min(simulated.getAmount(), accepted));
            drained = amount <= 0
                    ? FluidStack.EMPTY
                    : handler.drain(simulated.copyWithAmount(amount), IFluidHandler.FluidAction.EXECUTE);
        } else {
            // Without a fluid handler the marker must be a world fluid. Exactly one bucket's worth
            // is taken, and only if home can take all 1000 mB.
            BlockPos drainPos = fluidSourceTarget(source.pos(), wanted);
            FluidState state = drainPos == null ? Fluids.EMPTY.defaultFluidState() : level().getFluidState(drainPos);
            drained = drainPos == null || !state.isSource()
                    ? FluidStack.EMPTY
                    : new FluidStack(state.getType(), 1000);
            // Every condition must hold before the bucket pickup runs. The empty body is the
            // success path; any failed condition clears drained.
            if (!drained.isEmpty()
                    && (wanted.isEmpty() || FluidStack.isSameFluidSameComponents(wanted, drained))
                    && homeTarget.handler().fill(drained, IFluidHandler.FluidAction.SIMULATE) >= drained.getAmount()
                    && level().getBlockState(drainPos).getBlock() instanceof BucketPickup pickup
                    && !pickup.pickupBlock(null, level(), drainPos, level().getBlockState(drainPos)).isEmpty()) {
                // Picking up removes only the fluid; waterlogged blocks keep their block.
            } else {
                drained = FluidStack.EMPTY;
            }
        }
        if (!drained.isEmpty()) {
            setFluidCarried(drained);
            startActionTimer();
            startRightArmTimer();
        }
    }

    /**
     * Alchemy core: carried essentia goes to the best destination. When empty, the golem walks to
     * the home apparatus position and takes up to carryLimit from a source there.
     */
    private void workEssentia() {
        Aspect aspect = essentiaCarried();
        int amount = essentiaAmount();
        if (aspect != null && amount > 0) {
            EssentiaDestination destination = findEssentiaDestination(aspect);
            if (destination == null || moveToward(destination.pos())) {
                return;
            }
            // The destination may take only part; the rest stays carried for the next scan.
            int accepted = destination.transport().addEssentia(aspect, amount, destination.face());
            if (accepted > 0) {
                setEssentiaCarried(aspect, amount - accepted);
                startActionTimer();
                startRightArmTimer();
            }
            return;
        }
        EssentiaTarget source = homeEssentiaSource();
        // The golem walks to the apparatus position even when the source was found higher up,
        // within five blocks above it.
        if (source == null || moveToward(homeApparatusPos())) {
            return;
        }
        Aspect sourceAspect = source.transport().getEssentiaType(source.face());
        // Some transports report their type only for a null face, so that is tried when the face
        // query gives nothing.
        if (sourceAspect == null) {
            sourceAspect = source.transport().getEssentiaType(null);
        }
        int available = source.transport().getEssentiaAmount(source.face());
        if (sourceAspect == null || available <= 0) {
            return;
        }
        int taken = source.transport().takeEssentia(sourceAspect, Math.min(carryLimit(), available), source.face());
        if (taken > 0) {
            setEssentiaCarried(sourceAspect, taken);
            startActionTimer();
            startRightArmTimer();
        }
    }

    /**
     * Returns a 1 mB template of the first fluid found in any filter item that holds fluid, or
     * empty when there is none, which means any fluid.
     */
    private FluidStack fluidFilter() {
        for (ItemStack filter : filters) {
            if (filter.isEmpty()) {
                continue;
            }
            IFluidHandlerItem handler = filter.getCapability(Capabilities.FluidHandler.ITEM);
            if (handler == null) {
                continue;
            }
            for (int tank = 0; tank < handler.getTanks(); tank++) {
                FluidStack fluid = handler.getFluidInTank(tank);
                if (!fluid.isEmpty()) {
                    return fluid.copyWithAmount(1);
                }
            }
        }
        return FluidStack.EMPTY;
    }

    /**
     * Handler markers are tested by simulated drain; world fluid needs a pickable source found by
     * fluidSourceTarget. Either way home must accept at least some of it.
     */
    private boolean canDrainFluid(GolemMarker marker, FluidStack wanted, FluidTarget homeTarget) {
        IFluidHandler handler = fluidHandlerAt(marker.pos(), marker.side());
        FluidStack simulated;
        if (handler != null) {
            simulated = wanted.isEmpty()
                    ? handler.drain(fluidCarryLimit(), IFluidHandler.FluidAction.SIMULATE)
                    : handler.drain(wanted.copyWithAmount(fluidCarryLimit()), IFluidHandler.FluidAction.SIMULATE);
        } else {
            BlockPos source = fluidSourceTarget(marker.pos(), wanted);
            if (source == null) {
                return false;
            }
            simulated = new FluidStack(level().getFluidState(source).getType(), 1000);
        }
        return !simulated.isEmpty() && homeTarget.handler().fill(simulated, IFluidHandler.FluidAction.SIMULATE) > 0;
    }

    /**
     * Returns the source block to drain for a world-fluid marker, or null. Without entropy only
     * the marker block itself counts, and only if it is a pickable source.
     */
    @Nullable
    private BlockPos fluidSourceTarget(BlockPos origin, FluidStack wanted) {
        FluidState originState = level().getFluidState(origin);
        if (originState.isEmpty() || (!wanted.isEmpty() && !wanted.getFluid().isSame(originState.getType()))) {
            return null;
        }
        if (getUpgradeAmount(UPGRADE_ENTROPY) <= 0) {
            return originState.isSource() && canPickUpFluid(origin) ? origin : null;
        }

        // With entropy, a breadth-first search over all 26 neighbours follows the same fluid
        // within workRange of the marker (not of home). It visits at most 32,768 cells and returns
        // the farthest pickable source.
        Deque<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        open.add(origin);
        visited.add(origin);
        BlockPos furthest = originState.isSource() && canPickUpFluid(origin) ? origin : null;
        // The marker block counts at distance 0; -1 lets any source found win when the marker is
        // not a source.
        double furthestDistance = furthest == null ? -1.0 : 0.0;
        double maxDistance = workRange() * workRange();
        while (!open.isEmpty() && visited.size() < 32_768) {
            BlockPos current = open.removeFirst();
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) {
                            continue;
                        }
                        BlockPos next = current.offset(x, y, z);
                        double distance = next.distSqr(origin);
                        if (distance > maxDistance || visited.contains(next) || !level().hasChunkAt(next)) {
                            continue;
                        }
                        FluidState state = level().getFluidState(next);
                        if (state.isEmpty() || !originState.getType().isSame(state.getType())) {
                            continue;
                        }
                        visited.add(next);
                        open.addLast(next);
                        // Strictly farther wins, so among equal distances the first found is kept.
                        if (state.isSource() && distance > furthestDistance && canPickUpFluid(next)) {
                            furthest = next;
                            furthestDistance = distance;
                        }
                    }
                }
            }
        }
        return furthest;
    }

    /** Only a block that gives up its fluid, as to a bucket, is drained; other blocks holding water are left. */
    private boolean canPickUpFluid(BlockPos pos) {
        return level().getBlockState(pos).getBlock() instanceof BucketPickup;
    }

    /**
     * Asks for the handler on the given side first, then falls back to the side-less handler.
     */
    @Nullable
    private IFluidHandler fluidHandlerAt(BlockPos pos, Direction side) {
        IFluidHandler sided = level().getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
        return sided != null ? sided : level().getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
    }

    /**
     * Home liquid target is the block behind the home position, accessed from the home facing
     * side.
     */
    @Nullable
    private FluidTarget homeFluidTarget() {
        BlockPos exact = home().relative(homeFacing().getOpposite());
        IFluidHandler handler = fluidHandlerAt(exact, homeFacing());
        return handler == null ? null : new FluidTarget(exact, handler);
    }

    /**
     * First checks the block behind home, through the face that suits its type. Then it scans that
     * block and up to five above it, returning the first transport that can output essentia and
     * holds some.
     */
    @Nullable
    private EssentiaTarget homeEssentiaSource() {
        BlockPos exact = home().relative(homeFacing().getOpposite());
        if (level().getBlockEntity(exact) instanceof EssentiaTransport transport) {
            Direction face = essentiaAccessFace(level().getBlockEntity(exact), homeFacing());
            if (transport.canOutputTo(face) && transport.getEssentiaAmount(face) > 0) {
                return new EssentiaTarget(exact, transport, face);
            }
        }
        for (int y = 0; y <= 5; y++) {
            BlockPos pos = exact.above(y);
            if (!(level().getBlockEntity(pos) instanceof EssentiaTransport transport)) {
                continue;
            }
            // Reservoirs are read only through their own facing and alembics only through the top;
            // other transports through any face, in enum order.
            if (level().getBlockEntity(pos) instanceof EssentiaReservoirBlockEntity reservoir) {
                Direction face = reservoir.facing();
                if (transport.canOutputTo(face) && transport.getEssentiaAmount(face) > 0) {
                    return new EssentiaTarget(pos, transport, face);
                }
                continue;
            }
            if (level().getBlockEntity(pos) instanceof ArcaneAlembicBlockEntity) {
                Direction face = Direction.UP;
                if (transport.canOutputTo(face) && transport.getEssentiaAmount(face) > 0) {
                    return new EssentiaTarget(pos, transport, face);
                }
                continue;
            }
            for (Direction face : Direction.values()) {
                if (transport.canOutputTo(face) && transport.getEssentiaAmount(face) > 0) {
                    return new EssentiaTarget(pos, transport, face);
                }
            }
        }
        return null;
    }

    /**
     * Collects acceptable markers within workRange of home. Jar markers grow into their connected
     * jar groups, and only jars of the best rank compete with the other destinations.
     */
    @Nullable
    private EssentiaDestination findEssentiaDestination(Aspect aspect) {
        ArrayList<EssentiaDestination> generic = new ArrayList<>();
        Set<BlockPos> connectedJarPositions = new HashSet<>();
        double range = workRange() * workRange();
        for (GolemMarker marker : markers) {
            if (!marker.isIn(level()) || home().distSqr(marker.pos()) > range || !level().hasChunkAt(marker.pos())) {
                continue;
            }
            if (level().getBlockEntity(marker.pos()) instanceof JarBlockEntity) {
                collectConnectedJars(marker.pos(), connectedJarPositions, range);
                continue;
            }
            if (level().getBlockEntity(marker.pos()) instanceof EssentiaReservoirBlockEntity reservoir) {
                Direction face = reservoir.facing();
                if (canAcceptEssentia(reservoir, face, aspect, marker.pos())) {
                    generic.add(new EssentiaDestination(marker.pos(), reservoir, face, false));
                }
                continue;
            }
            if (level().getBlockEntity(marker.pos()) instanceof EssentiaTransport transport
                    && canAcceptEssentia(transport, marker.side(), aspect, marker.pos())) {
                generic.add(new EssentiaDestination(marker.pos(), transport, marker.side(), false));
            }
        }
        ArrayList<JarBlockEntity> jars = new ArrayList<>();
        int bestRank = Integer.MAX_VALUE;
        // Lower rank is better. A new best rank clears the list, equal ranks are added, and jars
        // that can't receive (rank MAX_VALUE) never enter.
        for (BlockPos pos : connectedJarPositions) {
            if (!(level().getBlockEntity(pos) instanceof JarBlockEntity jar)) {
                continue;
            }
            int rank = jarRank(jar, aspect);
            if (rank < bestRank) {
                bestRank = rank;
                jars.clear();
            }
            if (rank == bestRank && rank < Integer.MAX_VALUE) {
                jars.add(jar);
            }
        }
        ArrayList<EssentiaDestination> candidates = new ArrayList<>(generic);
        for (JarBlockEntity jar : jars) {
            // Jars are always filled through their top face.
            candidates.add(new EssentiaDestination(jar.getBlockPos(), jar, Direction.UP, jar.isVoidJar()));
        }
        // Nearest by straight-line distance from home; void jars get a penalty so a normal
        // destination wins over them.
        return candidates.stream()
                .min(Comparator.comparingDouble(destination -> {
                    // Void jars get the squared range added to their distance. A normal
                    // destination at distSqr 100 beats a void jar at 25 when the range is 400 (25
                    // + 400 = 425).
                    double distance = home().distSqr(destination.pos());
                    return destination.voidJar() ? distance + range : distance;
                }))
                .orElse(null);
    }

    /**
     * Picks the face an apparatus is read through: a reservoir's own facing, an alembic's top, or
     * else the given fallback.
     */
    private static Direction essentiaAccessFace(BlockEntity blockEntity, Direction fallback) {
        if (blockEntity instanceof EssentiaReservoirBlockEntity reservoir) {
            return reservoir.facing();
        }
        if (blockEntity instanceof ArcaneAlembicBlockEntity) {
            return Direction.UP;
        }
        return fallback;
    }

    /**
     * Flood-fills face-adjacent jars from the origin, staying within range of home and in loaded
     * chunks. It shares the set across markers so each jar is counted once, stopping at 4096 jars.
     */
    private void collectConnectedJars(BlockPos origin, Set<BlockPos> jars, double range) {
        Deque<BlockPos> open = new ArrayDeque<>();
        if (jars.add(origin)) {
            open.add(origin);
        }
        while (!open.isEmpty() && jars.size() < 4_096) {
            BlockPos current = open.removeFirst();
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                if (home().distSqr(next) > range
                        || jars.contains(next)
                        || !level().hasChunkAt(next)
                        || !(level().getBlockEntity(next) instanceof JarBlockEntity)) {
                    continue;
                }
                jars.add(next);
                open.addLast(next);
            }
        }
    }

    /**
     * Orders jars for filling: filtered and partly full first, then filtered empty, filtered void
     * with the aspect, unfiltered partly full, unfiltered empty, unfiltered void with the aspect,
     * unfiltered empty void. Anything else, including full filtered jars, is not a candidate.
     */
    private static int jarRank(JarBlockEntity jar, Aspect aspect) {
        if (!jar.canReceive(aspect)) {
            return Integer.MAX_VALUE;
        }
        boolean filtered = jar.getFilter() != null;
        boolean empty = jar.getAmount() <= 0;
        boolean matching = jar.getAspect() == aspect;
        boolean partial = matching && jar.getAmount() < jar.getMaxAmount();
        if (filtered && partial) {
            return 0;
        }
        if (filtered && empty) {
            return 1;
        }
        if (filtered && matching && jar.isVoidJar()) {
            return 2;
        }
        if (!filtered && partial) {
            return 3;
        }
        if (!filtered && empty && !jar.isVoidJar()) {
            return 4;
        }
        if (!filtered && matching && jar.isVoidJar()) {
            return 5;
        }
        if (!filtered && empty && jar.isVoidJar()) {
            return 6;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * The face must accept input, suction must be for no aspect or this aspect, and suction must
     * be positive unless the block is an AspectContainer.
     */
    private boolean canAcceptEssentia(EssentiaTransport transport, Direction face, Aspect aspect, BlockPos pos) {
        if (!transport.canInputFrom(face)) {
            return false;
        }
        Aspect suction = transport.getSuctionType(face);
        return (suction == null || suction == aspect)
                && (transport.getSuctionAmount(face) > 0 || level().getBlockEntity(pos) instanceof AspectContainer);
    }

    private record FluidTarget(BlockPos pos, IFluidHandler handler) {
    }

    private record EssentiaTarget(BlockPos pos, EssentiaTransport transport, Direction face) {
    }

    private record EssentiaDestination(BlockPos pos, EssentiaTransport transport, Direction face, boolean voidJar) {
    }

    /**
     * Returns false only when no destination marker exists. Moving or finishing a delivery returns
     * true; leftovers that don't fit stay carried.
     */
    private boolean deliverCarried(boolean sorting) {
        ItemStack carried = carried();
        GolemMarker destination = nearestMarker(marker -> canDeliverTo(marker, carried, sorting));
        if (destination == null) {
            return false;
        }
        if (moveToward(destination.pos())) {
            return true;
        }
        Container container = containerAt(destination.pos());
        if (container == null) {
            dropToward(destination);
        } else {
            setCarried(insert(container, carried, destination.side()));
            startActionTimer();
        }
        return true;
    }

    /**
     * Prefers the home container, otherwise the apparatus position. A place with no container gets
     * the load thrown toward it, so this always returns true.
     */
    private boolean depositAtHome() {
        BlockPos inventoryPos = homeContainerPos();
        BlockPos pos = inventoryPos != null ? inventoryPos : homeApparatusPos();
        if (moveToward(pos)) {
            return true;
        }
        Container container = inventoryPos == null ? containerAt(pos) : containerAt(inventoryPos);
        if (container == null) {
            dropTowardHome();
            return true;
        }
        setCarried(insert(container, carried(), homeFacing()));
        startActionTimer();
        return true;
    }

    /**
     * Only marks the golem idle; no movement is started here.
     */
    private void returnHome() {
        coreWorkBusy = false;
    }

    /**
     * Returns false only when the golem is close enough to act on pos. True means it is still
     * moving, or that the target was just given up, in which case coreWorkBusy is false.
     */
    private boolean moveToward(BlockPos pos) {
        // This movement state is polled continuously by the custom goal. Movement is kept explicitly
        // bounded: changing targets, stalling, completed paths and invalid candidates each recover
        // instead of letting golems circle one block or repath every tick forever.
        coreWorkBusy = true;
        // Close enough means within 1.6 blocks of the target centre, or within about 2 blocks of
        // the chosen stand cell once navigation has finished.
        if (distanceToSqr(Vec3.atCenterOf(pos)) <= WORK_REACH_SQR
                || (workTarget != null && getNavigation().isDone()
                && distanceToSqr(Vec3.atCenterOf(workTarget)) <= STAND_REACH_SQR)) {
            finishWorkMovement();
            return false;
        }
        if (escapeIrregularSupport()) {
            return true;
        }

        boolean targetChanged = !pos.equals(workInteractionTarget);
        if (targetChanged) {
            workInteractionTarget = pos.immutable();
            workTarget = null;
            workTargetTicks = 200;
            lastWorkPosition = position();
            workStalledTicks = 0;
            workRepathTicks = 0;
            workPathFailures = 0;
            workStallRepaths = 0;
        } else {
            // The 200-tick budget shrinks by one scan interval per call; with a 10-tick interval
            // that allows 20 calls before the target is blocked.
            workTargetTicks -= coreWorkInterval();
        }

        if (workTargetTicks <= 0) {
            // A long-running failure is an assignment-level failure. Temporarily exclude the target,
            // clear every movement lock and let the normal core logic choose another assignment.
            blockWorkTarget(pos);
            finishWorkMovement();
            coreWorkBusy = false;
            return true;
        }

        net.minecraft.world.phys.Vec3 current = position();
        // Moving less than 0.1 block between calls counts as standing still.
        if (current.distanceToSqr(lastWorkPosition) < 0.01D) {
            workStalledTicks += coreWorkInterval();
        } else {
            workStalledTicks = 0;
            lastWorkPosition = current;
        }

        workRepathTicks -= coreWorkInterval();
        boolean stalled = workStalledTicks >= 20;
        if (targetChanged || getNavigation().isDone() || stalled || workRepathTicks <= 0) {
            // An alchemy golem that stalls three times may teleport beside the target.
            if (stalled && getCore() == CORE_ALCHEMY && ++workStallRepaths >= 3
                    && tryAlchemyWorkTeleport(pos)) {
                finishWorkMovement();
                coreWorkBusy = true;
                return true;
            }
            // When stalled, the current stand cell is passed as the one to avoid, so another
            // reachable cell is tried first.
            WorkPath route = findWorkPath(pos, stalled ? workTarget : null);
            getNavigation().stop();
            if (route == null || !getNavigation().moveTo(route.path(), 1.0)) {
                workPathFailures++;
                // After a failure the next repath comes sooner, after 10 ticks instead of 20.
                workRepathTicks = 10;
                if (workPathFailures >= MAX_WORK_PATH_FAILURES) {
                    // Alchemy golems fall back to a short teleport before giving up on the target.
                    if (getCore() == CORE_ALCHEMY && tryAlchemyWorkTeleport(pos)) {
                        finishWorkMovement();
                        coreWorkBusy = true;
                        return true;
                    }
                    blockWorkTarget(pos);
                    finishWorkMovement();
                    coreWorkBusy = false;
                }
                return true;
            }

            workTarget = route.destination();
            workPathFailures = 0;
            workRepathTicks = 20;
            if (stalled) {
                workStalledTicks = 0;
                lastWorkPosition = current;
            } else if (current.distanceToSqr(lastWorkPosition) >= 0.01D) {
                workStallRepaths = 0;
            }
        }

        // Once the path ends short of the stand cell, the move control is pointed straight at its
        // centre to cover the last stretch.
        if (getNavigation().isDone() && workTarget != null) {
            getMoveControl().setWantedPosition(workTarget.getX() + 0.5, workTarget.getY(), workTarget.getZ() + 0.5, 1.0);
        }
        return true;
    }

    /**
     * Teleports an alchemy golem to the nearest standable cell within two blocks of the target,
     * only when its box fits there and the 60-tick cooldown has passed. Portal particles and a
     * sound mark both ends.
     */
    private boolean tryAlchemyWorkTeleport(BlockPos interactionTarget) {
        if (!(level() instanceof ServerLevel server) || level().getGameTime() < nextAlchemyTeleportTick) {
            return false;
        }

        // Pick the nearest valid stand cell within two blocks of the target.
        BlockPos destination = workStandCandidates(interactionTarget).stream()
                .filter(candidate -> candidate.distSqr(interactionTarget) <= WORK_STAND_TO_TARGET_SQR)
                .filter(this::canStandAt)
                .min(Comparator.comparingDouble(candidate -> distanceToSqr(Vec3.atCenterOf(candidate))))
                .orElse(null);
        if (destination == null) {
            return false;
        }

        double targetX = destination.getX() + 0.5;
        double targetY = destination.getY();
        double targetZ = destination.getZ() + 0.5;
        // Only teleport if the bounding box fits at the destination.
        double dx = targetX - getX();
        double dy = targetY - getY();
        double dz = targetZ - getZ();
        if (!level().noCollision(this, getBoundingBox().move(dx, dy, dz))) {
            return false;
        }

        double oldX = getX();
        double oldY = getY() + getBbHeight() * 0.5;
        double oldZ = getZ();
        server.sendParticles(ParticleTypes.PORTAL, oldX, oldY, oldZ, 32,
                getBbWidth() * 0.65, getBbHeight() * 0.55, getBbWidth() * 0.65, 0.18);
        level().playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.NEUTRAL, 0.8F, 1.05F);

        teleportTo(targetX, targetY, targetZ);
        setDeltaMovement(Vec3.ZERO);
        getNavigation().stop();
        server.sendParticles(ParticleTypes.PORTAL, targetX, targetY + getBbHeight() * 0.5, targetZ, 32,
                getBbWidth() * 0.65, getBbHeight() * 0.55, getBbWidth() * 0.65, 0.18);
        level().playSound(null, destination, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.NEUTRAL, 0.8F, 0.95F);

        // Cooldown that prevents teleport loops.
        nextAlchemyTeleportTick = level().getGameTime() + 60L;
        return true;
    }

    /**
     * Clears every movement field, keeping the blocked targets and the last position; callers
     * decide whether the golem stays busy.
     */
    private void finishWorkMovement() {
        getNavigation().stop();
        workInteractionTarget = null;
        workTarget = null;
        workTargetTicks = 0;
        workStalledTicks = 0;
        irregularSupportEscapeTicks = 0;
        workRepathTicks = 0;
        workPathFailures = 0;
        workStallRepaths = 0;
    }

    /**
     * Applies only on the ground while the current cell fails canStandAt, for example on a block
     * without a sturdy top. The golem walks a little faster toward the nearest regular cell and
     * pauses other movement meanwhile.
     */
    private boolean escapeIrregularSupport() {
        if (!onGround() || canStandAt(blockPosition())) {
            irregularSupportEscapeTicks = 0;
            return false;
        }
        BlockPos escape = nearestRegularSupport();
        if (escape == null) {
            irregularSupportEscapeTicks = 0;
            return false;
        }
        coreWorkBusy = true;
        getNavigation().stop();
        irregularSupportEscapeTicks += coreWorkInterval();
        double targetX = escape.getX() + 0.5;
        double targetY = escape.getY();
        double targetZ = escape.getZ() + 0.5;
        getMoveControl().setWantedPosition(targetX, targetY, targetZ, 1.15);
        int horizontalSteps = Math.abs(escape.getX() - blockPosition().getX()) + Math.abs(escape.getZ() - blockPosition().getZ());
        // After 40 accumulated ticks, a golem one straight step away (not diagonal) is moved there
        // directly, if its box fits.
        if (irregularSupportEscapeTicks >= 40 && horizontalSteps == 1) {
            // Walking off the irregular support has not worked for a while; move the golem
            // directly onto the adjacent regular support if it fits there.
            double dx = targetX - getX();
            double dy = targetY - getY();
            double dz = targetZ - getZ();
            if (level().noCollision(this, getBoundingBox().move(dx, dy, dz))) {
                setPos(targetX, targetY, targetZ);
                setDeltaMovement(Vec3.ZERO);
                irregularSupportEscapeTicks = 0;
                lastWorkPosition = position();
            }
        }
        return true;
    }

    /**
     * Searches the ring one block out, then the ring two blocks out, across heights -2 to +1. It
     * returns the closest free cell of the first ring that has one, with height differences
     * weighted ×1.5.
     */
    @Nullable
    private BlockPos nearestRegularSupport() {
        BlockPos origin = blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int radius = 1; radius <= 2; radius++) {
            for (int y = -2; y <= 1; y++) {
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                            continue;
                        }
                        BlockPos candidate = origin.offset(x, y, z);
                        if (!canStandAt(candidate)) {
                            continue;
                        }
                        double dx = candidate.getX() + 0.5 - getX();
                        double dy = candidate.getY() - getY();
                        double dz = candidate.getZ() + 0.5 - getZ();
                        if (!level().noCollision(this, getBoundingBox().move(dx, dy, dz))) {
                            continue;
                        }
                        double distance = dx * dx + dz * dz + dy * dy * 1.5;
                        if (distance < bestDistance) {
                            best = candidate.immutable();
                            bestDistance = distance;
                        }
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /**
     * Blocks the position for WORK_TARGET_COOLDOWN_TICKS from now; blocking it again restarts the
     * cooldown.
     */
    private void blockWorkTarget(BlockPos pos) {
        blockedWorkTargets.put(pos.immutable(), level().getGameTime() + WORK_TARGET_COOLDOWN_TICKS);
    }

    private boolean isWorkTargetBlocked(BlockPos pos) {
        Long until = blockedWorkTargets.get(pos);
        if (until == null) {
            return false;
        }
        if (level().getGameTime() < until) {
            return true;
        }
        blockedWorkTargets.remove(pos);
        return false;
    }

    /**
     * Tries stand cells nearest to the golem first and returns the first reachable one. A
     * reachable cell equal to avoid is used only when nothing else is reachable.
     */
    @Nullable
    private WorkPath findWorkPath(BlockPos target, @Nullable BlockPos avoid) {
        List<BlockPos> candidates = workStandCandidates(target);
        candidates.sort(Comparator.comparingDouble(candidate -> distanceToSqr(Vec3.atCenterOf(candidate))));
        WorkPath avoided = null;
        for (BlockPos candidate : candidates) {
            // An accuracy of 0 requires the path to end at the cell itself; canReach rejects
            // partial paths.
            Path path = getNavigation().createPath(candidate, 0);
            if (path == null || !path.canReach()) {
                continue;
            }

            // Prefer a reachable stand cell other than the one to avoid, but fall back to it
            // when it is the only reachable cell.
            WorkPath route = new WorkPath(candidate.immutable(), path);
            if (candidate.equals(avoid)) {
                avoided = route;
            } else {
                return route;
            }
        }
        return avoided;
    }

    /**
     * Candidates are standable cells within two blocks (distSqr ≤ 4) of the target. The target
     * itself counts only if it holds no container, fluid or collision shape.
     */
    private List<BlockPos> workStandCandidates(BlockPos target) {
        LinkedHashSet<BlockPos> candidates = new LinkedHashSet<>();
        boolean mustStandBeside = containerAt(target) != null
                || !level().getFluidState(target).isEmpty()
                || !level().getBlockState(target).getCollisionShape(level(), target).isEmpty();
        if (!mustStandBeside && canStandAt(target)) {
            // Open, fluid-free targets that can be stood on are candidates themselves.
            candidates.add(target.immutable());
        }
        for (int y = -2; y <= 2; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    BlockPos candidate = target.offset(x, y, z);
                    if (candidate.distSqr(target) <= 4.0 && canStandAt(candidate)) {
                        candidates.add(candidate.immutable());
                    }
                }
            }
        }
        return new ArrayList<>(candidates);
    }

    private record WorkPath(BlockPos destination, Path path) {
    }

    /**
     * Falls back to the nearest stand cell even when no path reaches it, and to the target itself
     * when there are no cells.
     */
    public BlockPos navigationPositionForWork(BlockPos target) {
        WorkPath route = findWorkPath(target, null);
        if (route != null) {
            return route.destination();
        }
        return workStandCandidates(target).stream()
                .min(Comparator.comparingDouble(candidate -> distanceToSqr(Vec3.atCenterOf(candidate))))
                .orElse(target);
    }

    /**
     * A cell is standable when feet and head cells have no collision and the block below has a
     * sturdy top.
     */
    private boolean canStandAt(BlockPos position) {
        BlockState feet = level().getBlockState(position);
        BlockState head = level().getBlockState(position.above());
        BlockPos floorPos = position.below();
        if (feet.getCollisionShape(level(), position).isEmpty()
                && head.getCollisionShape(level(), position.above()).isEmpty()
                && level().getBlockState(floorPos).isFaceSturdy(level(), floorPos, Direction.UP)) {
            return true;
        }
        return false;
    }

    /**
     * The block behind home, against the home facing; containers, tanks and essentia sources are
     * looked up there.
     */
    private BlockPos homeApparatusPos() {
        return home().relative(homeFacing().getOpposite());
    }

    /**
     * Prefers the block behind home, then the home block itself; null when neither is a container.
     */
    @Nullable
    private BlockPos homeContainerPos() {
        BlockPos exact = homeApparatusPos();
        if (containerAt(exact) != null) {
            return exact;
        }
        return containerAt(home()) != null ? home() : null;
    }

    @Nullable
    private Container homeContainer() {
        BlockPos pos = homeContainerPos();
        return pos == null ? null : containerAt(pos);
    }

    /**
     * For chests the combined container is used, so a double chest is treated as one inventory;
     * other blocks use their block entity if it is a Container.
     */
    @Nullable
    private Container containerAt(BlockPos pos) {
        Container direct = level().getBlockEntity(pos) instanceof Container container ? container : null;
        BlockState state = level().getBlockState(pos);
        if (state.getBlock() instanceof net.minecraft.world.level.block.ChestBlock chest) {
            Container combined = net.minecraft.world.level.block.ChestBlock.getContainer(chest, state, level(), pos, false);
            if (combined != null) {
                return combined;
            }
        }
        return direct;
    }

    /**
     * Picks the closest marker in this level that is not on cooldown, within workRange of the
     * golem's current position, and passes the predicate.
     */
    @Nullable
    private GolemMarker nearestMarker(java.util.function.Predicate<GolemMarker> predicate) {
        return markers.stream()
                .filter(marker -> marker.isIn(level()))
                .filter(marker -> !isWorkTargetBlocked(marker.pos()))
                .filter(marker -> distanceToSqr(Vec3.atCenterOf(marker.pos())) <= workRange() * workRange())
                .filter(predicate)
                .min(Comparator.comparingDouble(marker -> distanceToSqr(Vec3.atCenterOf(marker.pos()))))
                .orElse(null);
    }

    /**
     * For each distinct filter item, adds up its counts across all slots (empty counts as 1) and
     * subtracts what home holds. Filters stone 32 and stone 16 with 20 at home request 28. Toggle
     * 0 always requests a full carryLimit instead.
     */
    private List<MissingFilter> missingFilters(Container homeContainer) {
        ArrayList<MissingFilter> result = new ArrayList<>();
        for (int i = 0; i < filters.size(); i++) {
            ItemStack filter = filters.get(i);
            if (filter.isEmpty() || result.stream().anyMatch(value -> sameItem(value.stack(), filter))) {
                continue;
            }
            int desired = 0;
            for (ItemStack other : filters) {
                if (!other.isEmpty() && sameItem(filter, other)) {
                    desired += Math.max(1, other.getCount());
                }
            }
            int amount = getToggle(0) ? carryLimit() : desired - count(homeContainer, filter);
            // Requests are dropped when home has no room for that item through its home face.
            if (amount > 0 && hasRoom(homeContainer, filter, homeFacing())) {
                result.add(new MissingFilter(filter.copyWithCount(1), amount));
            }
        }
        return result;
    }

    @Nullable
    private MissingFilter fillRequest(Container source, GolemMarker marker, Container homeContainer,
                                      List<MissingFilter> requests, boolean fillAnything) {
        // With requests, the first request whose item this source holds and whose colours match
        // the marker is used, in filter order.
        if (!fillAnything) {
            return requests.stream()
                    .filter(value -> colorMatches(marker.color(), value.stack())
                            && contains(source, value.stack(), marker.side()))
                    .findFirst()
                    .orElse(null);
        }
        // Otherwise any takeable, colour-matching stack is offered, sized to what home can still
        // hold but no more than carryLimit.
        for (int slot : slots(source, marker.side())) {
            ItemStack stack = source.getItem(slot);
            if (!stack.isEmpty() && mayTake(source, slot, stack, marker.side()) && colorMatches(marker.color(), stack)) {
                int amount = Math.min(carryLimit(), roomFor(homeContainer, stack, homeFacing()));
                if (amount > 0) {
                    return new MissingFilter(stack.copyWithCount(1), amount);
                }
            }
        }
        return null;
    }

    private record MissingFilter(ItemStack stack, int amount) {
    }

    /**
     * Counts across every slot, regardless of side rules, using the golem's matching rules.
     */
    private int count(Container container, ItemStack match) {
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (sameItem(stack, match)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * With no filters set, every item is allowed; otherwise only items matching at least one
     * filter.
     */
    private boolean stackAllowed(ItemStack stack) {
        boolean hasFilter = false;
        for (ItemStack filter : filters) {
            if (filter.isEmpty()) {
                continue;
            }
            hasFilter = true;
            if (sameItem(stack, filter)) {
                return true;
            }
        }
        return !hasFilter;
    }

    private java.util.function.Predicate<ItemStack> stackMatches(ItemStack match) {
        return stack -> sameItem(stack, match);
    }

    /**
     * The relaxed matches apply only with an entropy upgrade on a sorting-capable core. Toggle 5
     * accepts any shared tag, even between different items; toggle 7 ignores components; toggle 6
     * ignores durability damage.
     */
    private boolean sameItem(ItemStack left, ItemStack right) {
        if (left.isEmpty() || right.isEmpty()) {
            return false;
        }
        boolean matchingUpgrade = getUpgradeAmount(UPGRADE_ENTROPY) > 0 && coreCanSort(getCore());
        if (matchingUpgrade && getToggle(5) && left.getTags().anyMatch(tag -> right.is(tag))) {
            return true;
        }
        if (!left.is(right.getItem())) {
            return false;
        }
        if (matchingUpgrade && getToggle(7)) {
            return true;
        }
        if (matchingUpgrade && getToggle(6) && left.isDamageableItem() && right.isDamageableItem()) {
            ItemStack normalizedLeft = left.copy();
            ItemStack normalizedRight = right.copy();
            normalizedLeft.setDamageValue(0);
            normalizedRight.setDamageValue(0);
            return ItemStack.isSameItemSameComponents(normalizedLeft, normalizedRight);
        }
        return ItemStack.isSameItemSameComponents(left, right);
    }

    /**
     * A -1 marker takes anything. Otherwise the marker's colour must be among the colours of the
     * filters that match the stack.
     */
    private boolean colorMatches(byte markerColor, ItemStack stack) {
        if (markerColor == -1) {
            return true;
        }
        return matchingColors(stack).contains(markerColor);
    }

    /**
     * If stone matches filters coloured 3 and 5, the set is {3, 5}. With all filters empty every
     * filter colour is included. With no match the set is {-1}, which fails against any coloured
     * marker.
     */
    private Set<Byte> matchingColors(ItemStack stack) {
        LinkedHashSet<Byte> colors = new LinkedHashSet<>();
        boolean allEmpty = true;
        for (int i = 0; i < filters.size(); i++) {
            ItemStack filter = filters.get(i);
            if (filter.isEmpty()) {
                continue;
            }
            allEmpty = false;
            if (sameItem(filter, stack)) {
                colors.add(filterColors[i]);
            }
        }
        if (allEmpty) {
            for (byte color : filterColors) {
                colors.add(color);
            }
        }
        if (colors.isEmpty()) {
            colors.add((byte) -1);
        }
        return colors;
    }

    /**
     * Sided containers expose only their face's slots; others expose every slot in index order.
     */
    private static int[] slots(Container container, Direction side) {
        if (container instanceof WorldlyContainer worldly) {
            return worldly.getSlotsForFace(side);
        }
        int[] slots = new int[container.getContainerSize()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i;
        }
        return slots;
    }

    private static boolean mayPlace(Container container, int slot, ItemStack stack, Direction side) {
        return container.canPlaceItem(slot, stack)
                && (!(container instanceof WorldlyContainer worldly)
                || worldly.canPlaceItemThroughFace(slot, stack, side));
    }

    private static boolean mayTake(Container container, int slot, ItemStack stack, Direction side) {
        return !(container instanceof WorldlyContainer worldly)
                || worldly.canTakeItemThroughFace(slot, stack, side);
    }

    private boolean contains(Container container, ItemStack match, Direction side) {
        for (int slot : slots(container, side)) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty() && sameItem(stack, match)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasRoom(Container container, ItemStack source, Direction side) {
        return roomFor(container, source, side) > 0;
    }

    /**
     * Adds free space over every slot the item may enter through this face. With a limit of 64, a
     * slot holding 60 of it and an empty slot give 4 + 64 = 68.
     */
    private static int roomFor(Container container, ItemStack source, Direction side) {
        int room = 0;
        for (int slot : slots(container, side)) {
            ItemStack stack = container.getItem(slot);
            if (!mayPlace(container, slot, source, side)) {
                continue;
            }
            int capacity = Math.min(source.getMaxStackSize(), container.getMaxStackSize());
            if (stack.isEmpty()) {
                room += capacity;
            } else if (ItemStack.isSameItemSameComponents(stack, source)) {
                room += Math.max(0, Math.min(stack.getMaxStackSize(), container.getMaxStackSize()) - stack.getCount());
            }
        }
        return room;
    }

    /**
     * A container with no accessible slots counts as full. Otherwise any empty or non-full slot
     * means not full, whatever the item.
     */
    private static boolean isCompletelyFull(Container container, Direction side) {
        int[] availableSlots = slots(container, side);
        if (availableSlots.length == 0) {
            return true;
        }
        for (int slot : availableSlots) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty() || stack.getCount() < Math.min(stack.getMaxStackSize(), container.getMaxStackSize())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tops up existing matching stacks first, then fills empty slots, and returns what did not
     * fit. The open animation plays only if something moved.
     */
    private ItemStack insert(Container container, ItemStack source, Direction side) {
        int originalCount = source.getCount();
        ItemStack left = source.copy();
        for (int slot : slots(container, side)) {
            if (left.isEmpty()) {
                break;
            }
            ItemStack in = container.getItem(slot);
            if (in.isEmpty() || !ItemStack.isSameItemSameComponents(in, left) || !mayPlace(container, slot, left, side)) {
                continue;
            }
            int room = Math.min(in.getMaxStackSize(), container.getMaxStackSize()) - in.getCount();
            int moved = Math.min(left.getCount(), Math.max(0, room));
            if (moved > 0) {
                // Grows the stack held in the container directly; setChanged below records the
                // change.
                in.grow(moved);
                left.shrink(moved);
            }
        }
        for (int slot : slots(container, side)) {
            if (left.isEmpty()) {
                break;
            }
            if (!container.getItem(slot).isEmpty() || !mayPlace(container, slot, left, side)) {
                continue;
            }
            int moved = Math.min(left.getCount(), Math.min(left.getMaxStackSize(), container.getMaxStackSize()));
            container.setItem(slot, left.copyWithCount(moved));
            left.shrink(moved);
        }
        container.setChanged();
        if (left.getCount() < originalCount) {
            animateContainerInteraction(container);
        }
        return left;
    }

    /**
     * Takes from the first matching slot only: with a limit of 16 and a first matching slot of 10,
     * it returns 10 even if later slots hold more.
     */
    private ItemStack extract(Container container, java.util.function.Predicate<ItemStack> predicate, int amount,
                              Direction side) {
        if (container == null || amount <= 0) {
            return ItemStack.EMPTY;
        }
        for (int slot : slots(container, side)) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty() && predicate.test(stack) && mayTake(container, slot, stack, side)) {
                ItemStack result = container.removeItem(slot, Math.min(amount, stack.getCount()));
                container.setChanged();
                if (!result.isEmpty()) {
                    animateContainerInteraction(container);
                }
                return result;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Opens the container briefly so its open animation plays after the golem moved items;
     * it is closed again a few ticks later by tickContainerInteraction.
     */
    private void animateContainerInteraction(Container container) {
        // Skipped when the config turns it off and on clients.
        if (!GolemConfigRuntime.animateContainerInteraction()
                || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Only one container is held open; a different one closes the previous container first.
        if (openedContainer != null && openedContainer != container) {
            closeContainerInteraction(serverLevel);
        }
        if (openedContainer == null) {
            try {
                FakePlayer opener = FakePlayerFactory.getMinecraft(serverLevel);
                opener.setPos(getX(), getY(), getZ());
                container.startOpen(opener);
                openedContainer = container;
            } catch (RuntimeException ignored) {
                return;
            }
        }
        // Closes after 1 to 4 ticks, and before the next scan: a 10-tick interval gives 4, a
        // 2-tick interval gives 1. Repeated moves on the same container push the close back.
        long closeDelay = Math.max(1L, Math.min(4L, GolemConfigRuntime.searchIntervalTicks() - 1L));
        openedContainerCloseAt = level().getGameTime() + closeDelay;
    }

    private void tickContainerInteraction() {
        if (openedContainer != null
                && level().getGameTime() >= openedContainerCloseAt
                && level() instanceof ServerLevel serverLevel) {
            closeContainerInteraction(serverLevel);
        }
    }

    /**
     * The fields are cleared before stopOpen runs, so a failing close can't leave a stale
     * container behind.
     */
    private void closeContainerInteraction(ServerLevel level) {
        Container closing = openedContainer;
        openedContainer = null;
        openedContainerCloseAt = 0L;
        if (closing == null) {
            return;
        }
        try {
            FakePlayer opener = FakePlayerFactory.getMinecraft(level);
            opener.setPos(getX(), getY(), getZ());
            closing.stopOpen(opener);
        } catch (RuntimeException ignored) {
        }
    }

    private void dropToward(GolemMarker marker) {
        dropToward(marker.pos());
    }

    private void dropTowardHome() {
        dropToward(homeApparatusPos());
    }

    /**
     * Throws the whole carried stack from mid-height toward the target at 0.25 blocks per tick,
     * always with some lift. The 10-tick pickup delay also keeps gatherItems from grabbing it
     * again at once.
     */
    private void dropToward(BlockPos target) {
        ItemStack stack = carried();
        if (stack.isEmpty()) {
            return;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getY() + getBbHeight() * 0.5, getZ(), stack.copy());
        Vec3 direction = Vec3.atCenterOf(target).subtract(item.position()).normalize().scale(0.25);
        item.setDeltaMovement(direction.x, Math.max(0.1, direction.y), direction.z);
        item.setPickUpDelay(10);
        level().addFreshEntity(item);
        setCarried(ItemStack.EMPTY);
        startActionTimer();
    }

    /**
     * Gather core: collects loose items near home that pass the filters, or more of the item
     * already held, and delivers home once full or when nothing is left.
     */
    private void gatherItems() {
        ItemStack held = carried();
        if (!held.isEmpty() && carrySpace() <= 0) {
            if (homeContainer() != null) {
                depositAtHome();
            } else {
                returnHome();
            }
            return;
        }
        // The search area is a box around home grown by workRange, so items in its corners can lie
        // farther away than the range.
        ItemEntity item = level().getEntitiesOfClass(ItemEntity.class, new AABB(home()).inflate(workRange()), entity ->
                        entity.isAlive()
                                && !entity.hasPickUpDelay()
                                && !isWorkTargetBlocked(entity.blockPosition())
                                && (held.isEmpty() ? stackAllowed(entity.getItem()) : ItemStack.isSameItemSameComponents(held, entity.getItem())))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (item == null) {
            if (!held.isEmpty() && homeContainer() != null) {
                depositAtHome();
            } else {
                returnHome();
            }
            return;
        }
        // Within about 1.4 blocks the item is taken without further walking.
        if (distanceToSqr(item) > 2.0
                && moveToward(item.blockPosition())) {
            return;
        }
        int room = held.isEmpty() ? carryLimit() : carrySpace();
        int amount = Math.min(room, item.getItem().getCount());
        if (amount <= 0) {
            return;
        }
        if (held.isEmpty()) {
            setCarried(item.getItem().copyWithCount(amount));
        } else {
            ItemStack combined = held.copy();
            combined.grow(amount);
            setCarried(combined);
        }
        // The item entity is shrunk in place and removed once empty; anything over the carry room
        // stays on the ground.
        item.getItem().shrink(amount);
        if (item.getItem().isEmpty()) {
            item.discard();
        }
        startActionTimer();
    }

    /**
     * Home is written only when set, so a load without it can tell "no home" apart from a home at
     * the origin. Filters and the carried stack use the container slot format.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("GolemType", getGolemType().ordinal());
        tag.putBoolean("Advanced", isAdvanced());
        tag.putInt("Core", getCore());
        tag.putString("Decoration", decoration());
        tag.putIntArray("Upgrades", upgrades);
        ownerUuid().ifPresent(owner -> tag.putUUID("Owner", owner));
        tag.putBoolean("HasHome", hasHome);
        if (hasHome) {
            tag.putLong("Home", home().asLong());
        }
        tag.putByte("HomeFacing", (byte) homeFacing().get3DDataValue());
        tag.putByte("Toggles", entityData.get(DATA_TOGGLES));
        tag.put("Markers", GolemBellItem.saveMarkers(markers));
        tag.putByteArray("FilterColors", filterColors);
        tag.put("FluidCarried", fluidCarried().saveOptional(registryAccess()));
        if (essentiaCarried() != null && essentiaAmount() > 0) {
            tag.putString("Essentia", essentiaCarried().tag());
            tag.putInt("EssentiaAmount", essentiaAmount());
        }
        CompoundTag filtersTag = new CompoundTag();
        ContainerHelper.saveAllItems(filtersTag, filters, registryAccess());
        tag.put("Filters", filtersTag);
        NonNullList<ItemStack> carriedList = NonNullList.withSize(1, carried());
        CompoundTag carriedTag = new CompoundTag();
        ContainerHelper.saveAllItems(carriedTag, carriedList, registryAccess());
        tag.put("Carried", carriedTag);
    }

    /**
     * The read order matters. Type, advanced and core come first because resizeUpgrades and
     * resizeFilters depend on them. Upgrades are copied in before fluid and essentia are clamped
     * by limits that depend on them. Stats and goals are rebuilt last.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_TYPE, tag.getInt("GolemType"));
        // Lowercase keys are the fallback for advanced, toggles, upgrades, colors and essentia
        // when the capitalised key is missing.
        entityData.set(DATA_ADVANCED, tag.contains("Advanced") ? tag.getBoolean("Advanced") : tag.getBoolean("advanced"));
        entityData.set(DATA_CORE, tag.getInt("Core"));
        // A loaded golem with a core starts fully booted (0), so no boot-up plays after a reload.
        setBootup(getCore() >= 0 ? 0.0F : -1.0F);
        entityData.set(DATA_DECORATION, tag.getString("Decoration"));
        entityData.set(DATA_OWNER, tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty());
        boolean legacyHome = tag.contains("HomeX") && tag.contains("HomeY") && tag.contains("HomeZ");
        // Without the HasHome flag, a home is assumed when either Home or all three HomeX/Y/Z
        // values are present.
        hasHome = tag.contains("HasHome") ? tag.getBoolean("HasHome") : tag.contains("Home") || legacyHome;
        BlockPos loadedHome = tag.contains("Home")
                ? BlockPos.of(tag.getLong("Home"))
                : legacyHome ? new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ")) : BlockPos.ZERO;
        entityData.set(DATA_HOME, hasHome ? loadedHome : BlockPos.ZERO);
        entityData.set(DATA_HOME_FACE, tag.contains("HomeFacing") ? Direction.from3DDataValue(tag.getByte("HomeFacing")).get3DDataValue() : Direction.UP.get3DDataValue());
        entityData.set(DATA_TOGGLES, tag.contains("Toggles") ? tag.getByte("Toggles") : tag.getByte("toggles"));
        resizeUpgrades();
        int[] savedUpgrades;
        // NBT type 11 is an int array; otherwise the older byte array form is widened to ints.
        if (tag.contains("Upgrades", 11)) {
            savedUpgrades = tag.getIntArray("Upgrades");
        } else {
            byte[] legacyUpgrades = tag.getByteArray("upgrades");
            savedUpgrades = new int[legacyUpgrades.length];
            for (int i = 0; i < legacyUpgrades.length; i++) {
                savedUpgrades[i] = legacyUpgrades[i];
            }
        }
        // Only as many saved upgrades as the current slot count are kept; extra ones are dropped.
        System.arraycopy(savedUpgrades, 0, upgrades, 0, Math.min(savedUpgrades.length, upgrades.length));
        syncUpgrades();
        resizeFilters();
        // The filter list was just resized for the core, so saved slots past its size are skipped
        // by loadAllItems.
        if (tag.contains("Filters", 10)) {
            ContainerHelper.loadAllItems(tag.getCompound("Filters"), filters, registryAccess());
        }
        byte[] savedColors = tag.contains("FilterColors", 7) ? tag.getByteArray("FilterColors") : tag.getByteArray("colors");
        System.arraycopy(savedColors, 0, filterColors, 0, Math.min(savedColors.length, filterColors.length));
        if (tag.contains("Markers", 9)) {
            setMarkers(GolemBellItem.loadMarkers(tag.getList("Markers", 10)));
        }
        if (tag.contains("FluidCarried", 10)) {
            setFluidCarried(FluidStack.parseOptional(registryAccess(), tag.getCompound("FluidCarried")));
        } else {
            setFluidCarried(FluidStack.EMPTY);
        }
        // The amount key falls back separately from the aspect key, and setEssentiaCarried clears
        // both when either is missing or zero.
        String essentiaKey = tag.contains("Essentia") ? "Essentia" : "essentia";
        String essentiaAmountKey = tag.contains("EssentiaAmount") ? "EssentiaAmount" : "essentiaAmount";
        setEssentiaCarried(tag.contains(essentiaKey) ? Aspect.get(tag.getString(essentiaKey)) : null,
                tag.getInt(essentiaAmountKey));
        NonNullList<ItemStack> carriedList = NonNullList.withSize(1, ItemStack.EMPTY);
        if (tag.contains("Carried", 10)) {
            ContainerHelper.loadAllItems(tag.getCompound("Carried"), carriedList, registryAccess());
        }
        setCarried(carriedList.getFirst());
        applyStats();
        rebuildGoals();
    }
}
