/*
 * Implements a slime mob whose synced size, clamped to 1..100, sets its hitbox, max health, attack
 * damage, XP, contact reach and sound volume. beginHopToward and steerToward turn a target or a
 * random heading into a yaw and a wanted speed on ThaumicSlimeMoveControl, and tick tracks
 * landings to drive the squish animation values. Offspring come from spitAt and from splitting on
 * death. Both are limited by a split generation and by a count of live slimes in a 24 by 12 block
 * box around the slime, and absorbSlime merges two sizes. Size and split generation persist in
 * save data.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.entities.ai.ThaumicSlimeBehaviorGoal;
import thaumcraft.common.entities.ai.ThaumicSlimeMoveControl;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;

public final class ThaumicSlimeEntity extends LegacyThaumcraftMobEntity {
    /**
     * Synced so clients learn the size and resize their hitbox through onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Integer> DATA_SIZE = SynchedEntityData.defineId(ThaumicSlimeEntity.class, EntityDataSerializers.INT);
    /**
     * Generation 0 slimes can produce offspring; their children are generation 1 and cannot, so
     * splitting stops after one step.
     */
    private static final int MAX_SPLIT_GENERATION = 1;
    public static final int MAX_LOCAL_POPULATION = 12;
    private static final double POPULATION_HORIZONTAL_RADIUS = 24.0D;
    private static final double POPULATION_VERTICAL_RADIUS = 12.0D;

    /**
     * squishAmount is set on takeoff or landing and decays each tick; squishFactor eases toward
     * it, and previousSquishFactor keeps last tick's value for interpolation.
     */
    public float squishAmount;
    public float squishFactor;
    public float previousSquishFactor;

    /**
     * Starting at 10 means a new slime counts as launched for its first 10 ticks.
     */
    private int launchedTicks = 10;
    private boolean landedThisTick;
    /**
     * Guards die so the split runs at most once per slime.
     */
    private boolean splitOnDeath;
    private int splitGeneration;

    public ThaumicSlimeEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.THAUMIC_SLIME);
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new ThaumicSlimeBehaviorGoal(this));
        this.moveControl = new ThaumicSlimeMoveControl(this);
        // Only the server rolls a size of 1, 2 or 4; clients receive it through DATA_SIZE.
        if (!level.isClientSide) setSlimeSize(1 << random.nextInt(3));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SIZE, 1);
    }

    public int getSlimeSize() { return entityData.get(DATA_SIZE); }

    public void setSlimeSize(int size) {
        size = Mth.clamp(size, 1, 100);
        entityData.set(DATA_SIZE, size);
        refreshDimensions();
        // Max health and attack damage both equal the size, and health is refilled, so any resize
        // heals fully. XP is floor(sqrt(size)) but at least 1: sizes 1 to 3 give 1, size 4 gives
        // 2, size 100 gives 10.
        if (getAttribute(Attributes.MAX_HEALTH) != null) getAttribute(Attributes.MAX_HEALTH).setBaseValue(size);
        if (getAttribute(Attributes.ATTACK_DAMAGE) != null) getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(size);
        setHealth(getMaxHealth());
        this.xpReward = Math.max(1, (int)Math.sqrt(size));
    }

    @Override
    public void refreshDimensions() {
        double x = getX();
        double y = getY();
        double z = getZ();
        super.refreshDimensions();
        setPos(x, y, z);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The square root keeps growth slow: size 1 gives a 0.5 box and size 100 gives 2.75.
        float size = (float)Math.sqrt(getSlimeSize());
        // The client and server use the same box size. Example: size 4 gives 0.75.
        float bb = 0.25F * size + 0.25F;
        return EntityDimensions.scalable(bb, bb);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_SIZE.equals(key)) refreshDimensions();
    }

    /**
     * A null target picks a random horizontal heading. Speed is movement speed, at least 0.18,
     * times 0.80 + 0.12*sqrt(size) capped at 1.35. Example: speed 0.25 and size 4 give 0.25*1.04 =
     * 0.26, and size 100 hits the 1.35 cap. A target at the same x and z gives no direction, so
     * the method returns without hopping.
     */
    public void beginHopToward(Entity target) {
        double dx;
        double dz;
        if (target != null) {
            dx = target.getX() - getX();
            dz = target.getZ() - getZ();
        } else {
            double direction = random.nextDouble() * Math.PI * 2.0D;
            dx = Math.cos(direction);
            dz = Math.sin(direction);
        }
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-7D) return;
        dx /= length;
        dz /= length;
        double speed = Math.max(0.18D, getAttributeValue(Attributes.MOVEMENT_SPEED))
                * Math.min(1.35D, 0.80D + 0.12D * Math.sqrt(getSlimeSize()));
        // atan2 gives the angle from +X; subtracting 90 makes 0 face +Z. For example dx=0, dz=1
        // gives yaw 0.
        float yaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        setYRot(yaw);
        if (getMoveControl() instanceof ThaumicSlimeMoveControl control) {
            control.setDirection(yaw);
            control.setWantedMovement(1.0D);
        }
        setZza(1.0F);
        setXxa(0.0F);
        // The horizontal velocity is set directly, keeping the vertical part, and the jump
        // supplies the lift.
        setDeltaMovement(dx * speed, getDeltaMovement().y, dz * speed);
        getJumpControl().jump();
    }

    /**
     * Unlike beginHopToward, this only sets heading and wanted speed on the move control and
     * changes no velocity; a null or horizontally coincident target is ignored.
     */
    public void steerToward(Entity target, double speedModifier) {
        if (target == null) return;
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-7D) return;
        float yaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        if (getMoveControl() instanceof ThaumicSlimeMoveControl control) {
            control.setDirection(yaw);
            control.setWantedMovement(speedModifier);
        }
    }

    @Override
    public void tick() {
        previousSquishFactor = squishFactor;
        squishFactor += (squishAmount - squishFactor) * 0.5F;
        // Ground state is captured before super.tick moves the entity, so comparing afterwards
        // detects landing and takeoff in this tick.
        boolean wasGround = onGround();
        super.tick();
        int size = Math.max(1, (int)Math.sqrt(getSlimeSize()));
        if (launchedTicks > 0) launchedTicks--;
        // True only on the tick the slime touches down; other code reads it through
        // landedThisTick().
        landedThisTick = onGround() && !wasGround;
        if (landedThisTick) {
            // Only slimes above size 5 make a landing sound, at volume 0.1 times
            // floor(sqrt(size)).
            if (getSlimeSize() > 5) playSound(SoundEvents.SLIME_SQUISH, 0.1F * size, ((random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F) / 0.8F);
            squishAmount = -0.5F;
        } else if (!onGround() && wasGround) {
            squishAmount = 1.0F;
        }
        // Decays every tick: a landing's -0.5 becomes -0.3, then -0.18, and so on.
        squishAmount *= 0.6F;
    }

    public void markLaunched() { launchedTicks = 10; }

    public boolean isLaunched() { return launchedTicks > 0; }

    public int launchedTicks() { return launchedTicks; }

    public boolean landedThisTick() { return landedThisTick; }

    public int getSplitGeneration() { return splitGeneration; }

    /**
     * False for children, so they neither spit nor split.
     */
    public boolean canProduceOffspring() { return splitGeneration < MAX_SPLIT_GENERATION; }

    /**
     * Static check around a block position; it counts every live slime in the box, and room
     * remains while the count is below 12.
     */
    public static boolean hasLocalPopulationRoom(ServerLevel level, BlockPos pos) {
        AABB area = new AABB(pos).inflate(POPULATION_HORIZONTAL_RADIUS, POPULATION_VERTICAL_RADIUS, POPULATION_HORIZONTAL_RADIUS);
        return level.getEntitiesOfClass(ThaumicSlimeEntity.class, area, LivingEntity::isAlive).size() < MAX_LOCAL_POPULATION;
    }

    /**
     * The count includes this slime itself. Example: 9 live slimes nearby, this one among them,
     * leave 3 slots; 12 or more leave 0.
     */
    private int availableLocalOffspringSlots(ServerLevel level) {
        AABB area = getBoundingBox().inflate(POPULATION_HORIZONTAL_RADIUS, POPULATION_VERTICAL_RADIUS, POPULATION_HORIZONTAL_RADIUS);
        int population = level.getEntitiesOfClass(ThaumicSlimeEntity.class, area, LivingEntity::isAlive).size();
        return Math.max(0, MAX_LOCAL_POPULATION - population);
    }

    /**
     * Keeps the higher generation so merging with a child cannot restore the right to produce
     * offspring. The sum is capped at 100, and setSlimeSize refills health. The other slime is
     * left untouched here.
     */
    public void absorbSlime(ThaumicSlimeEntity other) {
        splitGeneration = Math.max(splitGeneration, other.splitGeneration);
        setSlimeSize(Math.min(100, getSlimeSize() + other.getSlimeSize()));
    }

    private void markAsChildOf(ThaumicSlimeEntity parent) { splitGeneration = Math.min(MAX_SPLIT_GENERATION, parent.splitGeneration + 1); }

    /**
     * Returns false without change on the client, at size 3 or below, past the generation limit,
     * with no free slot, or if creating or adding the child fails. Only a successful spawn shrinks
     * this slime by 1 and plays the sound.
     */
    public boolean spitAt(Player target) {
        if (!(level() instanceof ServerLevel server) || getSlimeSize() <= 3 || !canProduceOffspring()) return false;
        if (availableLocalOffspringSlots(server) <= 0) return false;
        ThaumicSlimeEntity child = (ThaumicSlimeEntity) TCEntityTypes.THAUMIC_SLIME.get().create(server);
        if (child == null) return false;
        child.setSlimeSize(1);
        child.markAsChildOf(this);
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double ox = horizontal < 1.0E-7D ? 0.0D : dx / horizontal;
        double oz = horizontal < 1.0E-7D ? 0.0D : dz / horizontal;
        // The child starts one block toward the target at half this slime's height, or directly at
        // the centre if the target is straight above or below.
        child.moveTo(getX() + ox, getY() + getBbHeight() * 0.5D, getZ() + oz, getYRot(), getXRot());
        // Aim rises by 0.2 per block of horizontal distance to arc the shot, then gets small
        // Gaussian jitter and is scaled to speed 1.5.
        Vec3 aim = new Vec3(dx, target.getEyeY() - child.getY() + horizontal * 0.2D, dz);
        if (aim.lengthSqr() > 1.0E-5D) {
            aim = aim.normalize().add(random.nextGaussian() * 0.0075D, random.nextGaussian() * 0.0075D, random.nextGaussian() * 0.0075D).scale(1.5D);
            child.setDeltaMovement(aim);
        }
        child.markLaunched();
        if (!server.addFreshEntity(child)) return false;
        setSlimeSize(getSlimeSize() - 1);
        playSound(SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft","gore")), 1.0F, 0.8F);
        return true;
    }

    @Override
    public void playerTouch(Player player) {
        // Reach scales with floor(sqrt(size)). Example: size 4 gives 2, so touching works within
        // sqrt(0.64*4) = 1.6 blocks; while launched that 2 becomes 3, for 2.4 blocks. Damage
        // equals the full size.
        int size = Math.max(1, (int)Math.sqrt(getSlimeSize()));
        if (isLaunched() && size == 2) size = 3;
        if (hasLineOfSight(player) && distanceToSqr(player) < 0.64D * size * size
                && player.hurt(damageSources().mobAttack(this), getSlimeSize())) {
            playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 1.0F);
        }
    }

    @Override
    public void die(DamageSource source) {
        // Children number floor(sqrt(size)), capped by free local slots, and come only from slimes
        // of size 4 or more that can produce offspring.
        if (!splitOnDeath && !level().isClientSide && level() instanceof ServerLevel server) {
            splitOnDeath = true;
            int size = (int)Math.sqrt(getSlimeSize());
            int children = Math.min(size, availableLocalOffspringSlots(server));
            if (canProduceOffspring() && size > 1) {
                for (int i = 0; i < children; i++) {
                    ThaumicSlimeEntity child = (ThaumicSlimeEntity) TCEntityTypes.THAUMIC_SLIME.get().create(server);
                    if (child == null) continue;
                    child.setSlimeSize(1);
                    child.markAsChildOf(this);
                    // i%2 and i/2 lay children on a grid around the corpse. Example: size 16 gives
                    // factor 4, so the first four sit at plus or minus 0.5 on x and z.
                    float x = (i % 2 - 0.5F) * size / 4.0F;
                    float z = (i / 2 - 0.5F) * size / 4.0F;
                    child.moveTo(getX() + x, getY() + 0.5D, getZ() + z, random.nextFloat() * 360.0F, 0.0F);
                    server.addFreshEntity(child);
                }
            }
        }
        super.die(source);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Slimes of size 1 or 2 drop tainted goo with a 1 in 3 chance.
        if (getSlimeSize() < 3 && random.nextInt(3) == 0) spawnAtLocation(new ItemStack(TCItems.TAINTED_GOO.get()));
    }

    @Override
    public float getSoundVolume() { return 0.1F * (float)Math.sqrt(getSlimeSize()); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored as size minus one; readAdditionalSaveData adds the one back.
        tag.putInt("Size", getSlimeSize() - 1);
        tag.putInt("SplitGeneration", splitGeneration);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // setSlimeSize refills health, so the health loaded by the parent is saved first and
        // restored after.
        float savedHealth = getHealth();
        setSlimeSize(tag.getInt("Size") + 1);
        setHealth(savedHealth);
        // A clamp keeps loaded data inside 0..MAX_SPLIT_GENERATION.
        splitGeneration = Mth.clamp(tag.getInt("SplitGeneration"), 0, MAX_SPLIT_GENERATION);
    }
}
