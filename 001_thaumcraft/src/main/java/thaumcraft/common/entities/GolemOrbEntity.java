/*
 * Homing magic orb: on the server each tick it bends its velocity toward a remembered target, and
 * it is discarded after 160 ticks or on any hit. The red flag is synced entity data used only for
 * its look and is saved. Damage is the owner's attack damage read at the moment of impact, with
 * the same ally filtering as the crimson orb.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.registry.TCEntityTypes;

/**
 * Homing orb of cultist clerics and the leader: it steers toward its target each tick and hurts
 * what it hits with magic for its shooter's attack damage. Red orbs differ only in colour. Orbs
 * that hit nothing fade after eight seconds.
 */
public final class GolemOrbEntity extends ThrowableProjectile {
    /**
     * Synced so clients know which colour to draw.
     */
    private static final EntityDataAccessor<Boolean> DATA_RED = SynchedEntityData.defineId(GolemOrbEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Held only in memory and not saved, so an orb loaded from disk has no target and flies
     * straight.
     */
    @Nullable
    private LivingEntity target;

    public GolemOrbEntity(EntityType<? extends GolemOrbEntity> type, Level level) {
        super(type, level);
    }

    public GolemOrbEntity(Level level, LivingEntity owner, LivingEntity target, boolean red) {
        // Uses the owner-based projectile constructor; its starting motion is not set here.
        super(TCEntityTypes.GOLEM_ORB.get(), owner, level);
        this.target = target;
        entityData.set(DATA_RED, red);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RED, false);
    }

    public boolean isRed() {
        return entityData.get(DATA_RED);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients stop here, so steering and expiry run only on the server.
        if (level().isClientSide) {
            return;
        }
        // 160 ticks is eight seconds.
        if (tickCount > 160) {
            discard();
            return;
        }
        if (target != null && target.isAlive()) {
            // Turns a fifth of the way toward the target each tick, keeping its speed.
            Vec3 motion = getDeltaMovement();
            // Direction to the target's box centre, scaled to the current speed, so both vectors
            // have the same length before blending.
            Vec3 toTarget = target.getBoundingBox().getCenter().subtract(position()).normalize().scale(motion.length());
            // Blends 80% current motion with 20% toward the target; example: motion (1,0,0) and
            // target straight up (0,1,0) give (0.8,0.2,0), length about 0.82, so speed dips while
            // turning.
            setDeltaMovement(motion.scale(0.8).add(toTarget.scale(0.2)));
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        Entity owner = getOwner();
        // Skips the shooter's allies and other golem orbs, so orbs in flight do not collide.
        return super.canHitEntity(entity) && (owner == null || !owner.isAlliedTo(entity)) && !(entity instanceof GolemOrbEntity);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        // Uses 4 damage when the owner is missing, not living, or lacks an attack damage
        // attribute.
        float damage = owner instanceof LivingEntity living && living.getAttribute(Attributes.ATTACK_DAMAGE) != null
                ? (float) living.getAttributeValue(Attributes.ATTACK_DAMAGE) : 4.0F;
        hit.getEntity().hurt(damageSources().indirectMagic(this, owner), damage);
    }

    @Override
    protected void onHit(HitResult hit) {
        // Super routes to onHitEntity first, so damage lands before removal.
        super.onHit(hit);
        if (!level().isClientSide) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Red", isRed());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_RED, tag.getBoolean("Red"));
    }
}
