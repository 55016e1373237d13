/*
 * Implements a rooted taint monster that never moves sideways or upward and targets living things
 * that are not tainted. It also takes starvation damage once a second outside the tainted-land
 * biome. While it has a grounded, visible target farther away than its own height, it spawns a
 * small taintacle at that target, with a cooldown between spawns. Being hurt by a source more than
 * 16 blocks away also triggers a spawn. SmallTaintacleEntity reuses this class but is excluded
 * from summoning. Natural spawning needs the config switch, tainted land with a taint surface and
 * no other taintacle nearby.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.blocks.TaintBlock;
import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.entities.ai.LegacyStationaryGoal;
import thaumcraft.common.entities.ai.TaintacleAttackGoal;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.worldgen.LegacyWorldgenSpawnRules;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

/**
 * Large stationary taint monster.
 */
public class TaintacleEntity extends LegacyThaumcraftMobEntity {
    // Ticks left until another taintlet may be summoned.
    private int summonCooldown;

    public TaintacleEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        this(type, level, LegacyThaumcraftMobKind.TAINTACLE);
    }

    /**
     * The kind is passed in by subclasses; the instanceof checks against SmallTaintacleEntity rely
     * on this shared constructor.
     */
    protected TaintacleEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level, LegacyThaumcraftMobKind kind) {
        super(type, level, kind);
        goalSelector.removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
        // Taintacles stay rooted in place.
        goalSelector.addGoal(0, new LegacyStationaryGoal(this));
        goalSelector.addGoal(1, new TaintacleAttackGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets any living entity that passes canTaintacleTarget, so other taint mobs are never
        // chosen.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.LivingEntity.class, 10,
                true, false, this::canTaintacleTarget));
        this.xpReward = 10;
    }

    @Override
    protected void applySpecializedAttributes() {
        if (this.getAttribute(Attributes.FOLLOW_RANGE) != null) {
            // Follow range scales with body height: a height of 3 gives 18 blocks.
            this.getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(getLegacyKind().height() * 6.0D);
        }
    }

    /**
     * Checks run cheapest first: the config switch, then biome plus surface, then crowding, then
     * the shared monster rules.
     */
    public static boolean checkSpawnRules(EntityType<LegacyThaumcraftMobEntity> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Taintacle spawning can be switched off in the worldgen config.
        if (!TCWorldgenConfig.spawnTaintacles()) return false;
        boolean onTaint = level.getBiome(pos).is(TCBiomes.TAINTED_LAND)
                && isLegacySpawnSurface(level, pos);
        if (!onTaint) {
            return false;
        }
        // No spawn while another taintacle is nearby.
        if (!level.getLevel().getEntitiesOfClass(TaintacleEntity.class, new AABB(pos).inflate(24.0D, 8.0D, 24.0D)).isEmpty()) {
            return false;
        }
        return LegacyWorldgenSpawnRules.checkLegacyMonsterSpawnRules(
                type, level, spawnType, pos, random);
    }

    /**
     * Only fibres of variant 0, tainted soil, or a taint block of variant 1 count as a valid
     * surface.
     */
    public static boolean isLegacySpawnSurface(BlockState state) {
        return (state.is(TCBlocks.TAINT_FIBRES.get())
                        && state.getValue(TaintFibreBlock.VARIANT) == 0)
                || state.is(TCBlocks.TAINTED_SOIL.get())
                || (state.is(TCBlocks.TAINT_BLOCK.get())
                        && state.getValue(TaintBlock.VARIANT) == 1);
    }

    /**
     * Accepts a surface either at the spawn position or directly beneath it.
     */
    public static boolean isLegacySpawnSurface(ServerLevelAccessor level, BlockPos spawnPos) {
        return isLegacySpawnSurface(level.getBlockState(spawnPos))
                || isLegacySpawnSurface(level.getBlockState(spawnPos.below()));
    }

    protected boolean canTaintacleTarget(LivingEntity target) {
        return target != this && target.isAlive() && !isTainted(target);
    }

    /**
     * Any mob whose kind name starts with "TAINT", which includes taintacles, swarms and
     * villagers, counts as tainted, as does the thaumic slime.
     */
    protected static boolean isTainted(Entity entity) {
        return entity instanceof LegacyThaumcraftMobEntity legacy
                && (legacy.getLegacyKind().name().startsWith("TAINT")
                        || legacy.getLegacyKind() == LegacyThaumcraftMobKind.THAUMIC_SLIME);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Never move horizontally or upward; only falling is kept.
        setDeltaMovement(0.0, Math.min(0.0D, getDeltaMovement().y), 0.0);
        // A tickCount multiple of 20 means once per second: 1 starvation damage whenever it stands
        // outside tainted land.
        if (this.tickCount % 20 == 0 && !this.level().getBiome(this.blockPosition()).is(TCBiomes.TAINTED_LAND)) {
            hurt(damageSources().starve(), 1.0F);
        }
        if (this.summonCooldown > 0) this.summonCooldown--;
        LivingEntity target = this.getTarget();
        // Summoning requires all of the following: a live grounded target farther away than the
        // body height, an expired cooldown and line of sight. Small taintacles never summon.
        if (target != null && target.isAlive()
                && !(this instanceof SmallTaintacleEntity)
                && target.onGround()
                && this.distanceTo(target) > this.getBbHeight()
                && this.summonCooldown <= 0
                && hasLineOfSight(target)) {
            spawnTaintletAt(target);
        }
    }

    /**
     * Returns true only when a taintlet was added; the cooldown and sound are applied only in that
     * case. The ground at the target must be an eldritch biome, or tainted land with taint fibres
     * or a taint block at or below the target.
     */
    public boolean spawnTaintletAt(Entity target) {
        if (this.level() instanceof ServerLevel server && target != null) {
            BlockPos targetPos = target.blockPosition();
            boolean eldritch = server.getBiome(targetPos).is(TCBiomes.ELDRITCH);
            boolean taintedGround = ThaumcraftBiomeMutation.isAt(server, targetPos, TCBiomes.TAINTED_LAND)
                    && (isTaintMaterial(server, targetPos) || isTaintMaterial(server, targetPos.below()));
            if (!eldritch && !taintedGround) return false;

            SmallTaintacleEntity taintlet = (SmallTaintacleEntity) TCEntityTypes.TAINTACLE_SMALL.get().create(server);
            if (taintlet == null) return false;
            taintlet.prepareForTransientSpawn();
            // Each horizontal offset is nextFloat() minus nextFloat(), so it falls strictly
            // between -1 and 1 block from the target.
            taintlet.moveTo(target.getX() + random.nextFloat() - random.nextFloat(), target.getY(),
                    target.getZ() + random.nextFloat() - random.nextFloat(), 0.0F, 0.0F);
            server.addFreshEntity(taintlet);
            // In an eldritch biome, an air block next to a sturdy face that allows growth is
            // converted: the column becomes tainted land and fibres are placed, with variant 1
            // chosen one time in four.
            if (eldritch && server.getBlockState(targetPos).isAir()
                    && hasSolidNeighbour(server, targetPos)
                    && TaintFibreBlock.canGrowAt(server, targetPos)) {
                ThaumcraftBiomeMutation.setColumn(server, targetPos.getX(), targetPos.getZ(),
                        TCBiomes.TAINTED_LAND);
                server.setBlock(targetPos, TCBlocks.TAINT_FIBRES.get().defaultBlockState()
                        .setValue(TaintFibreBlock.VARIANT, random.nextInt(4) == 0 ? 1 : 0), 3);
            }
            playSound(thaumcraftSound("tentacle"), getSoundVolume(), getVoicePitch());
            // The next summon waits 40 to 59 ticks.
            this.summonCooldown = 40 + this.random.nextInt(20);
            return true;
        }
        return false;
    }

    private static boolean isTaintMaterial(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(TCBlocks.TAINT_FIBRES.get())
                || level.getBlockState(pos).is(TCBlocks.TAINT_BLOCK.get());
    }

    /**
     * Checks all six directions, and a neighbour counts if its face toward the position is sturdy.
     */
    private static boolean hasSolidNeighbour(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            if (level.getBlockState(neighbour)
                    .isFaceSturdy(level, neighbour, direction.getOpposite()))
                return true;
        }
        return false;
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // This check runs before the damage is applied and ignores the cooldown, so each hit from
        // more than 16 blocks away can spawn a taintlet even if super.hurt later rejects the
        // damage.
        if (!(this instanceof SmallTaintacleEntity) && source.getEntity() != null &&
                this.distanceTo(source.getEntity()) > 16.0F && !this.level().isClientSide) {
            spawnTaintletAt(source.getEntity());
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Ensures that direct attack checks also refuse tainted mobs, matching the targeting
        // predicate.
        return canTaintacleTarget(target) && super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Tainted mobs count as allies, on top of the superclass alliance rules.
        return isTainted(entity) || super.isAlliedTo(entity);
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Always drops exactly one item, tainted goo or a taint tendril with even odds.
        this.spawnAtLocation(new ItemStack(this.random.nextBoolean() ? TCItems.TAINTED_GOO.get() : TCItems.TAINT_TENDRIL.get()));
    }

    @Override
    public float getVoicePitch() {
        // Taller bodies sound lower: a height of 3 gives a pitch of 1.0, and a height of 1 gives
        // 1.2.
        return 1.3F - this.getBbHeight() / 10.0F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("TaintletCooldown", this.summonCooldown);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, so a freshly loaded taintacle may summon on its next
        // qualifying tick.
        this.summonCooldown = tag.getInt("TaintletCooldown");
    }

    /**
     * Builds a variable-range sound event in the thaumcraft namespace.
     */
    protected static SoundEvent thaumcraftSound(String id) {
        return SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("thaumcraft", id));
    }
}
