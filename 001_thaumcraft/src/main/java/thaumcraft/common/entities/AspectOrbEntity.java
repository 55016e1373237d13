/*
 * Floating orb carrying an aspect and an amount. It drifts toward a nearby player who can accept
 * it, is absorbed into that player's hotbar storage, and disappears after MAX_AGE ticks or when
 * its health runs out. The aspect and amount are synced to clients through entity data, while age,
 * health and the followed player live in plain fields. Each tick applies gravity, lava bounce,
 * attraction, movement, friction and bounce, then attempts pickup on the server and ages the orb.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.vis.TCVisHelper;

public class AspectOrbEntity extends Entity {
    /**
     * The aspect is synced as its tag string and resolved through Aspect.get on every read.
     */
    private static final EntityDataAccessor<String> DATA_ASPECT = SynchedEntityData.defineId(AspectOrbEntity.class,
            EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> DATA_VALUE = SynchedEntityData.defineId(AspectOrbEntity.class,
            EntityDataSerializers.INT);
    public static final int MAX_AGE = 150;
    private static final double FOLLOW_RANGE = 8.0D;

    private int orbAge;
    private int orbHealth = 5;
    /**
     * Only updateClosestPlayer sets this, and only on the server, so the pull toward a player is
     * computed server-side.
     */
    private Player closestPlayer;

    public AspectOrbEntity(EntityType<? extends AspectOrbEntity> type, Level level) {
        super(type, level);
    }

    public AspectOrbEntity(Level level, double x, double y, double z, Aspect aspect, int value) {
        this(TCEntityTypes.ASPECT_ORB.get(), level);
        setPos(x, y, z);
        setYRot((float) (random.nextDouble() * 360.0D));
        // The starting velocity is horizontal in [-0.2, 0.2) on each axis and upward in [0, 0.4).
        setDeltaMovement((random.nextFloat() * 0.2F - 0.1F) * 2.0F, random.nextFloat() * 0.2F * 2.0F,
                (random.nextFloat() * 0.2F - 0.1F) * 2.0F);
        setAspect(aspect);
        setAspectValue(value);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ASPECT, Aspect.AIR.tag());
        builder.define(DATA_VALUE, 1);
    }

    @Override
    public void tick() {
        super.tick();
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        // Gravity of 0.03 per tick; in lava the motion is replaced with a small upward hop in a
        // random sideways direction.
        Vec3 motion = getDeltaMovement().add(0.0D, -0.03D, 0.0D);
        if (level().getFluidState(blockPosition()).is(FluidTags.LAVA)) {
            motion = new Vec3((random.nextFloat() - random.nextFloat()) * 0.2F, 0.2D,
                    (random.nextFloat() - random.nextFloat()) * 0.2F);
            playSound(SoundEvents.FIRE_EXTINGUISH, 0.4F, 2.0F + random.nextFloat() * 0.4F);
        }
        if (!level().isClientSide) {
            updateClosestPlayer();
        }
        if (closestPlayer != null) {
            // The offset to the player's eyes is scaled by 1/8, so strength is positive only
            // within 8 blocks; at 4 blocks the length is 0.5 and the added speed is 0.5² * 0.1 =
            // 0.025 toward the player.
            Vec3 pull = closestPlayer.position().add(0.0D, closestPlayer.getEyeHeight(), 0.0D)
                    .subtract(position()).scale(0.125D);
            double length = pull.length();
            double strength = 1.0D - length;
            if (strength > 0.0D && length > 0.0001D) {
                motion = motion.add(pull.normalize().scale(strength * strength * 0.1D));
            }
        }
        setDeltaMovement(motion);
        move(MoverType.SELF, getDeltaMovement());
        float friction = 0.98F;
        if (onGround()) {
            // On the ground, horizontal friction comes from the block below times 0.98; vertical
            // damping stays at 0.98.
            friction = level().getBlockState(getBlockPosBelowThatAffectsMyMovement()).getFriction(level(),
                    getBlockPosBelowThatAffectsMyMovement(), this) * 0.98F;
        }
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98D, friction));
        if (onGround()) {
            // Landing flips the vertical speed and keeps 90% of it, which makes the orb bounce.
            setDeltaMovement(getDeltaMovement().multiply(1.0D, -0.9D, 1.0D));
        }
        if (!level().isClientSide) {
            tryPickupNearby();
        }
        orbAge++;
        // After 150 ticks the orb is removed whether or not anyone collected it.
        if (orbAge >= MAX_AGE) {
            discard();
        }
    }

    private void updateClosestPlayer() {
        // Keeps the current target while it is alive, within 8 blocks (64 is 8 squared) and still
        // able to accept this orb.
        if (closestPlayer != null && closestPlayer.isAlive() && closestPlayer.distanceToSqr(this) <= 64.0D
                && TCVisHelper.canAcceptAspectOrb(closestPlayer, getAspect(), getAspectValue())) {
            return;
        }
        closestPlayer = null;
        // The search runs only on every fifth tick, so after losing a target the orb can drift
        // without a pull for up to four ticks.
        if (tickCount % 5 != 0) {
            return;
        }
        double bestDistance = Double.MAX_VALUE;
        AABB area = getBoundingBox().inflate(FOLLOW_RANGE);
        // Picks the nearest accepting player by squared distance.
        for (Player player : level().getEntitiesOfClass(Player.class, area, LivingEntity::isAlive)) {
            if (!TCVisHelper.canAcceptAspectOrb(player, getAspect(), getAspectValue())) {
                continue;
            }
            double distance = player.distanceToSqr(this);
            if (distance < bestDistance) {
                bestDistance = distance;
                closestPlayer = player;
            }
        }
    }

    private void tryPickupNearby() {
        // Stops after a successful pickup discards the orb, so only one player collects it.
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(0.75D), LivingEntity::isAlive)) {
            tryPickup(player);
            if (!isAlive()) {
                return;
            }
        }
    }

    public void playerTouch(Player player) {
        if (!level().isClientSide) {
            tryPickup(player);
        }
    }

    private void tryPickup(Player player) {
        // Shares the experience-orb pickup delay for throttling, and orbs with non-primal aspects
        // are never collected.
        if (player.takeXpDelay > 0 || getAspect() == null || !getAspect().isPrimal()) {
            return;
        }
        // Nothing is taken unless the hotbar helper reports a positive result.
        if (TCVisHelper.addAspectOrbToHotbar(player, getAspect(), getAspectValue()) <= 0) {
            return;
        }
        player.take(this, 1);
        player.takeXpDelay = 2;
        level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS,
                0.1F, 0.5F * ((random.nextFloat() - random.nextFloat()) * 0.7F + 1.8F));
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage always returns false; health starts at 5, the float amount is truncated by the
        // compound subtraction, and the orb is removed at 0 or below.
        if (isInvulnerableTo(source)) {
            return false;
        }
        markHurt();
        orbHealth -= amount;
        if (orbHealth <= 0) {
            discard();
        }
        return false;
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
        // Health is masked to 0..255, the value is raised to at least 1, and an unknown aspect tag
        // falls back to AIR.
        orbHealth = tag.getShort("Health") & 255;
        orbAge = tag.getShort("Age");
        setAspectValue(Math.max(1, tag.getShort("Value")));
        Aspect aspect = Aspect.get(tag.getString("Aspect"));
        setAspect(aspect == null ? Aspect.AIR : aspect);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) orbHealth);
        tag.putShort("Age", (short) orbAge);
        // The value is stored as a short, so amounts above 32767 wrap when saved.
        tag.putShort("Value", (short) getAspectValue());
        tag.putString("Aspect", getAspect() == null ? Aspect.AIR.tag() : getAspect().tag());
    }

    public boolean isAttackable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public int getOrbAge() {
        return orbAge;
    }

    public Aspect getAspect() {
        return Aspect.get(entityData.get(DATA_ASPECT));
    }

    public void setAspect(Aspect aspect) {
        entityData.set(DATA_ASPECT, (aspect == null ? Aspect.AIR : aspect).tag());
    }

    public int getAspectValue() {
        // The value is kept at 1 or more on both read and write.
        return Math.max(1, entityData.get(DATA_VALUE));
    }

    public void setAspectValue(int value) {
        entityData.set(DATA_VALUE, Math.max(1, value));
    }
}
