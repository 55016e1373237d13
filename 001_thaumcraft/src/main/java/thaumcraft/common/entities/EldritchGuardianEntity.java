/*
 * Defines a hostile eldritch mob and, through the protected constructor's kind argument, a warden
 * variant that shares its code. It fights with alternating orbs, a sonic screech and melee hits.
 * performEldritchRangedAttack chooses between shootOrb and sonicAttack. Server code sends entity
 * events 15 to 18, which handleEntityEvent turns into arm-lift values and mist on the client; the
 * client tick lowers the arm values again and spawns wisp particles. Incoming damage goes through
 * applyEldritchResistance and then hurtAfterEldritchResistance, which reports hits that land on
 * the absorption shield. A guardian's home restriction is written to the save data and read back
 * from it.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.entities.IEldritchMob;
import thaumcraft.common.entities.ai.LegacyRangedAttackGoal;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.warp.TCWarpEvents;

public class EldritchGuardianEntity extends LegacyThaumcraftMobEntity implements
        IEldritchMob {
    /**
     * Flips on every orb, so shots alternate between the right and left side and the entity event
     * alternates between 16 and 15.
     */
    private boolean lastBlast;
    /**
     * Client-side countdown that tick lowers by one while above zero and that getSonicTicks
     * exposes.
     */
    private int sonicTicks;
    private float sonicYaw;
    private float sonicPitch;

    /**
     * Client-side arm-lift animation values. Events 15, 16 and 17 set them to 0.5 or 0.9, and each
     * client tick subtracts 0.05 down to zero, so a value of 0.5 reaches zero after 10 ticks.
     */
    public float armLiftL;
    public float armLiftR;

    public EldritchGuardianEntity(EntityType<? extends LegacyThaumcraftMobEntity> entityType, Level level) {
        this(entityType, level, LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN);
    }

    /**
     * Subclasses pass their own kind. The kind decides the preferred ranged distance, the melee
     * speed, the XP reward and, in applySpecializedAttributes, the knockback resistance.
     */
    protected EldritchGuardianEntity(EntityType<? extends LegacyThaumcraftMobEntity> entityType, Level level,
                                     LegacyThaumcraftMobKind legacyKind) {
        super(entityType, level, legacyKind);
        if (getNavigation() instanceof GroundPathNavigation groundNavigation) {
            groundNavigation.setCanOpenDoors(true);
            groundNavigation.setCanPassDoors(true);
        }
        // Removes any goals already registered, so only the set added below drives this mob.
        goalSelector.removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
        // Wardens try to stay 3 blocks from their target and guardians 8 blocks.
        double preferredDistance = legacyKind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN ? 3.0D : 8.0D;
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new LegacyRangedAttackGoal(this, preferredDistance, 1.0D, 20, 40, 24.0F));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, legacyKind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN ? 1.1D : 1.0D, false));
        goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 0.8D));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Cultists are targeted too, but at a lower priority than players and attackers.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, CultistEntity.class, true));
        xpReward = legacyKind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN ? 50 : 20;
    }

    /**
     * Rejects the spawn when the usual monster light rules fail or when any guardian, including
     * subclasses, is already inside the exclusion box. The box starts as the one-block box at pos
     * and grows by 32 on each horizontal side and 16 vertically, giving 65 by 33 by 65 blocks.
     */
    public static boolean checkSpawnRules(EntityType<LegacyThaumcraftMobEntity> type, ServerLevelAccessor level,
                                          MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (!net.minecraft.world.entity.monster.Monster.checkAnyLightMonsterSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }
        AABB exclusion = new AABB(pos).inflate(32.0D, 16.0D, 32.0D);
        return level.getEntitiesOfClass(EldritchGuardianEntity.class, exclusion).isEmpty();
    }

    @Override
    protected void applySpecializedAttributes() {
        if (getAttribute(Attributes.ARMOR) != null) {
            getAttribute(Attributes.ARMOR).setBaseValue(4.0D);
        }
        if (getAttribute(Attributes.FOLLOW_RANGE) != null) {
            getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(40.0D);
        }
        if (getAttribute(Attributes.KNOCKBACK_RESISTANCE) != null) {
            getAttribute(Attributes.KNOCKBACK_RESISTANCE)
                    .setBaseValue(getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_WARDEN ? 0.95D : 0.0D);
        }
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // In the Outer Lands dimension the mob spawns with extra absorption equal to half its max
        // health, added to any absorption it already has; with 50 max health it gains 25.
        if (level.getLevel().dimension() == thaumcraft.common.blockentities.EldritchPortalBlockEntity.OUTER_LANDS) {
            setAbsorptionAmount(getAbsorptionAmount() + getMaxHealth() / 2.0F);
        }
        return result;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Only the plain guardian kind runs the shield regeneration and the mist pulses below.
        if (getLegacyKind() != LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN) {
            return;
        }
        // In the Outer Lands the shield regenerates when the mob is not in its post-hit
        // invulnerability window. Every 25 ticks absorption rises by 1, capped at half of max
        // health; with 50 max health, 24.5 becomes 25 and then stops.
        if (level().dimension() == thaumcraft.common.blockentities.EldritchPortalBlockEntity.OUTER_LANDS
                && invulnerableTime <= 0
                && tickCount % 25 == 0
                && getAbsorptionAmount() < getMaxHealth() / 2.0F) {
            setAbsorptionAmount(Math.min(getMaxHealth() / 2.0F, getAbsorptionAmount() + 1.0F));
        }
        // Outside the Outer Lands, on any difficulty except Easy, a pulse fires every 100 ticks.
        // Each living player within 16 blocks (24 on Hard) gets event 18 sent on their own
        // connection, which runs TCNetwork.triggerShortMist on that client through
        // handleEntityEvent.
        if (level().dimension() != thaumcraft.common.blockentities.EldritchPortalBlockEntity.OUTER_LANDS
                && level().getDifficulty() != net.minecraft.world.Difficulty.EASY
                && tickCount % 100 == 0) {
            double range = level().getDifficulty() == net.minecraft.world.Difficulty.HARD ? 24.0D : 16.0D;
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(range), LivingEntity::isAlive)) {
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.connection.send(new ClientboundEntityEventPacket(this, (byte) 18));
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Everything after this point is visual only and runs only on the client.
        if (!level().isClientSide) {
            return;
        }
        armLiftL = Math.max(0.0F, armLiftL - 0.05F);
        armLiftR = Math.max(0.0F, armLiftR - 0.05F);
        if (sonicTicks > 0) {
            sonicTicks--;
        }
        // Picks a random point inside the bounding box for this tick's wisp particle.
        double x = getX() + (random.nextDouble() - 0.5D) * getBbWidth();
        double y = getY() + random.nextDouble() * getBbHeight();
        double z = getZ() + (random.nextDouble() - 0.5D) * getBbWidth();
        level().addParticle(TCParticles.LEGACY_WISP.get(), x, y, z, 5.0D, 0.3D, 0.02D);
    }

    public int getSonicTicks() {
        return sonicTicks;
    }

    public float getSonicYaw() {
        return sonicYaw;
    }

    public float getSonicPitch() {
        return sonicPitch;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return hurtAfterEldritchResistance(source, applyEldritchResistance(source, amount));
    }

    /**
     * Magic, indirect magic and witch-resistant damage is halved, so 6 becomes 3. Any other damage
     * passes through unchanged.
     */
    protected float applyEldritchResistance(DamageSource source, float amount) {
        if (source.is(DamageTypes.MAGIC)
                || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(net.minecraft.tags.DamageTypeTags.WITCH_RESISTANT_TO)) {
            return amount * 0.5F;
        }
        return amount;
    }

    protected boolean hurtAfterEldritchResistance(DamageSource source, float amount) {
        // The shield state is read before super.hurt, because the hit itself may use up the
        // absorption.
        boolean shielded = getAbsorptionAmount() > 0.0F;
        boolean hurt = super.hurt(source, amount);
        if (hurt && shielded && level() instanceof ServerLevel serverLevel) {
            // Tells the shield effect where the hit came from: the attacker's id, -1 when there is
            // no attacker entity, -2 for a fall and -3 for a falling block.
            int entityId = source.getEntity() == null ? -1 : source.getEntity().getId();
            if (source.is(DamageTypes.FALL)) {
                entityId = -2;
            } else if (source.is(DamageTypes.FALLING_BLOCK)) {
                entityId = -3;
            }
            LegacyNetworkEffects.shieldMob(serverLevel, this, entityId);
            playSound(sound("runicshieldeffect"), 0.66F, 1.1F + random.nextFloat() * 0.1F);
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        boolean hit = super.doHurtTarget(entity);
        if (hit && entity instanceof LivingEntity livingTarget && getMainHandItem().isEmpty() && isOnFire()) {
            int fireIntensity = level().getDifficulty().getId();
            if (fireIntensity > 0 && random.nextFloat() < fireIntensity * 0.3F) {
                livingTarget.igniteForSeconds(2.0F * fireIntensity);
            }
        }
        return hit;
    }

    /**
     * Fires an orb with 90% probability for a guardian and 80% for a warden. Otherwise it
     * screeches, but only with line of sight; without it this call does nothing.
     */
    public void performEldritchRangedAttack(net.minecraft.world.entity.LivingEntity target) {
        if (random.nextFloat() > (getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_WARDEN ? 0.2F : 0.1F)) {
            shootOrb(target);
        } else {
            if (hasLineOfSight(target)) {
                sonicAttack(target, getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_WARDEN);
            }
        }
    }

    protected void shootOrb(LivingEntity target) {
        EldritchOrbEntity orb = new EldritchOrbEntity(level(), this);
        // Toggling first means that event 16 goes with the right-side offset and event 15 with the
        // left. This matches the arm that handleEntityEvent lifts.
        lastBlast = !lastBlast;
        level().broadcastEntityEvent(this, (byte) (lastBlast ? 16 : 15));
        float side = lastBlast ? 0.5F : -0.5F;
        // The look vector crossed with straight up points to the mob's right. Scaling by ±0.5
        // moves the orb half a block to either side of the eyes.
        Vec3 right = getLookAngle().cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize().scale(side);
        Vec3 spawnPos = getEyePosition().add(right).add(0.0D, -0.15D, 0.0D);
        // This replaces the eye-level position that the orb constructor set.
        orb.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
        // Aims at the target's position one tick ahead, using its current velocity. The normalized
        // direction makes the orb travel at one block per tick.
        Vec3 direction = target.position().add(target.getDeltaMovement()).subtract(spawnPos).normalize();
        orb.setDeltaMovement(direction);
        level().addFreshEntity(orb);
        playSound(sound("egattack"), 2.0F, 1.0F + random.nextFloat() * 0.1F);
    }

    /**
     * The screech gives Wither for 400 ticks. A warden also gives Weakness and pushes the target
     * 1.5 along the warden's facing direction, taken from its yaw, with a small upward part.
     * Players gain temporary warp of 1 to 3, or 3 to 5 from a warden.
     */
    protected void sonicAttack(LivingEntity target, boolean warden) {
        if (level() instanceof ServerLevel serverLevel) {
            LegacyNetworkEffects.sonic(serverLevel, this);
        }
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 400));
        if (warden) {
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400));
            target.push(
                    -Mth.sin(getYRot() * Mth.DEG_TO_RAD) * 1.5D,
                    0.1D,
                    Mth.cos(getYRot() * Mth.DEG_TO_RAD) * 1.5D
            );
        }
        if (target instanceof Player player) {
            addWarp(player, warden ? 3 : 1);
        }
        playSound(sound("egscreech"), warden ? 4.0F : 3.0F, 1.0F + random.nextFloat() * 0.1F);
    }

    /**
     * Events 15 and 16 come from shootOrb and raise one arm. Event 17 raises both arms. Event 18
     * comes from customServerAiStep and starts the mist. Any other id goes to the parent.
     */
    @Override
    public void handleEntityEvent(byte id) {
        if (id == 15) {
            armLiftL = 0.5F;
        } else if (id == 16) {
            armLiftR = 0.5F;
        } else if (id == 17) {
            armLiftL = 0.9F;
            armLiftR = 0.9F;
        } else if (id == 18) {
            TCNetwork.triggerShortMist();
        } else {
            super.handleEntityEvent(id);
        }
    }

    /**
     * Adds minimumWarp plus a random 0 to 2, and only for server-side players.
     */
    protected void addWarp(Player player, int minimumWarp) {
        if (player instanceof ServerPlayer) {
            TCWarpEvents.addTemporaryWarp(player, minimumWarp + random.nextInt(3));
        }
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !(target instanceof EldritchGuardianEntity)
                && !(target instanceof EldritchGolemEntity)
                && super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(net.minecraft.world.entity.Entity other) {
        return other instanceof EldritchGuardianEntity
                || other instanceof EldritchGolemEntity
                || super.isAlliedTo(other);
    }

    /**
     * Wardens always count as persistent. Guardians count as persistent only while they are tied
     * to a home.
     */
    public boolean requiresCustomPersistence() {
        return getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_WARDEN || hasRestriction();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN && !hasRestriction();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Each essence drops independently with a 50% chance.
        if (random.nextBoolean()) {
            dropEssence(Aspect.UNDEAD);
        }
        if (random.nextBoolean()) {
            dropEssence(Aspect.ELDRITCH);
        }
        int looting = lootingLevel(level, source);
        // The eye drops only after a recent player hit, when a roll of 0 to 199, minus Looting, is
        // below 5. That is 5 in 200 (2.5%) with no Looting and 8 in 200 (4%) with Looting III.
        if (recentlyHit && random.nextInt(200) - Math.max(0, looting) < 5) {
            spawnAtLocation(new ItemStack(TCItems.ELDRITCH_EYE.get()));
        }
    }

    /**
     * Reads the Looting level on the killer's main-hand item. It is 0 when the damage has no
     * living source entity.
     */
    private int lootingLevel(ServerLevel level, DamageSource source) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            return EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.LOOTING), attacker.getMainHandItem());
        }
        return 0;
    }

    private void dropEssence(Aspect aspect) {
        ItemStack essence = new ItemStack(TCItems.WISP_ESSENCE.get());
        // Stores an aspect list holding 2 of the given aspect under "Aspects" in the essence's
        // custom data.
        net.minecraft.world.item.component.CustomData.update(
                DataComponents.CUSTOM_DATA,
                essence,
                tag -> new AspectList().add(aspect, 2).save(tag, "Aspects")
        );
        spawnAtLocation(essence);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only a restricted plain guardian saves its home. The radius is cut down to a whole
        // number.
        if (getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN && hasRestriction()) {
            BlockPos homePosition = getRestrictCenter();
            tag.putInt("HomeD", (int) getRestrictRadius());
            tag.putInt("HomeX", homePosition.getX());
            tag.putInt("HomeY", homePosition.getY());
            tag.putInt("HomeZ", homePosition.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The presence of HomeD marks that a home was saved, so only then are the coordinates read
        // and the restriction applied.
        if (getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN && tag.contains("HomeD")) {
            restrictTo(new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ")), tag.getInt("HomeD"));
        }
    }

    /**
     * Builds a variable-range sound event in the thaumcraft namespace each time it is called.
     */
    protected static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
