// Stand-in for Minecraft's Mob: goals, target, navigation, home restriction and persistence in plain fields.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    protected net.minecraft.world.entity.ai.control.JumpControl jumpControl;
    private final net.minecraft.world.entity.ai.sensing.Sensing sensing;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);
    public int ambientSoundTime;
    private final java.util.Map<net.minecraft.world.level.pathfinder.PathType, Float> pathfindingMalus = new java.util.EnumMap<>(net.minecraft.world.level.pathfinder.PathType.class);
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean aggressive;
    private boolean noAi;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;
    private float speed;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new net.minecraft.world.entity.ai.control.JumpControl(this);
        this.sensing = new net.minecraft.world.entity.ai.sensing.Sensing(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /** Spawn egg, spawner and command spawns pass; otherwise the block below must not be air. */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Only tests that the block below is not air, unlike Minecraft, which asks that block
        // state whether it is a valid spawn for the type.
        return MobSpawnType.ignoresLightRequirements(spawnType) || !level.getBlockState(pos.below()).isAir();
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    /** The speed to walk at, which is also the forward input its movement takes. */
    public void setSpeed(float speed) {
        this.speed = speed;
        setZza(speed);
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean removeWhenFarAway(double distanceSqr) {
        return true;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void restrictTo(BlockPos center, int radius) {
        restrictCenter = center;
        restrictRadius = radius;
    }

    public BlockPos getRestrictCenter() {
        return restrictCenter;
    }

    public float getRestrictRadius() {
        return restrictRadius;
    }

    public void clearRestriction() {
        restrictRadius = -1.0F;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    public boolean isWithinRestriction() {
        return isWithinRestriction(blockPosition());
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return restrictRadius == -1.0F || restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius);
    }

    public boolean doHurtTarget(Entity target) {
        // Applies only the attack damage attribute, unlike Minecraft, which also adds enchantment
        // damage, knockback and fire.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            setLastHurtMob(target);
        }
        return hurt;
    }

    @Override
    public boolean isEffectiveAi() {
        return !noAi;
    }

    @Override
    public void aiStep() {
        // The AI sets this tick's input first; the movement then walks it.
        if (!level().isClientSide() && !noAi) {
            serverAiStep();
        }
        super.aiStep();
    }

    protected void serverAiStep() {
        // Sensing is never ticked here, unlike Minecraft, which ticks it before the selectors.
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves only these flags, unlike Minecraft, which also saves equipment, drop chances and
        // leash data.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("CanPickUpLoot", canPickUpLoot);
        if (noAi) {
            tag.putBoolean("NoAI", true);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        canPickUpLoot = tag.getBoolean("CanPickUpLoot");
        noAi = tag.getBoolean("NoAI");
    }

    public void setPathfindingMalus(net.minecraft.world.level.pathfinder.PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    public float getPathfindingMalus(net.minecraft.world.level.pathfinder.PathType type) {
        return pathfindingMalus.getOrDefault(type, 0.0F);
    }

    public net.minecraft.world.entity.ai.control.JumpControl getJumpControl() {
        return jumpControl;
    }

    public net.minecraft.world.entity.ai.sensing.Sensing getSensing() {
        return sensing;
    }

    /** Called once when the mob first spawns (naturally, from an egg, spawner or command); the group data passes on to the next mob. */
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.DifficultyInstance difficulty,
                                        MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        // Returns the group data unchanged, unlike Minecraft, which also randomizes follow range
        // and handedness.
        return spawnGroupData;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    public float getDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085F);
    }

    /** Within reach: the attack box (this box grown by its width) meets the target's box. */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getBoundingBox().inflate(getBbWidth() * 0.5, 0.0, getBbWidth() * 0.5).intersects(target.getBoundingBox());
    }

    /** No other entity's box and no motion-blocking block overlaps this mob. */
    public boolean checkSpawnObstruction(net.minecraft.world.level.LevelReader level) {
        // Checks entities and the blocks at the feet and eyes, unlike Minecraft, which checks for
        // liquid and unobstructed space.
        if (level instanceof net.minecraft.world.level.EntityGetter entities
                && !entities.getEntities(this, getBoundingBox(), Entity::isAlive).isEmpty()) {
            return false;
        }
        return !level.getBlockState(blockPosition()).blocksMotion() && !level.getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).blocksMotion();
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public void playAmbientSound() {
        net.minecraft.sounds.SoundEvent sound = getAmbientSound();
        if (sound != null) {
            playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return null;
    }

    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** A player's right click: the mob's own interaction. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // Goes straight to mobInteract, unlike Minecraft, which first handles leads and name tags.
        return mobInteract(player, hand);
    }

    @Override
    public int getExperienceReward(net.minecraft.server.level.ServerLevel level, Entity killer) {
        // Returns the base reward, unlike Minecraft, which adds more for equipment.
        return xpReward;
    }

    protected boolean shouldDespawnInPeaceful() {
        return false;
    }
}
