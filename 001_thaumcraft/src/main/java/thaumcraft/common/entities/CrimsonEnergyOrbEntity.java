/*
 * Straight-flying magic projectile that is discarded on its first hit or after 100 ticks. The
 * shooter's constructor sets owner and velocity; tick enforces the lifetime, canHitEntity filters
 * targets, and onHitEntity deals damage before onHit removes the orb. Damage is read from the
 * owner at the moment of impact, not stored on the orb.
 */
package thaumcraft.common.entities;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.registry.TCEntityTypes;

/**
 * Crimson energy orb shot by cultists and the hierophant: flies straight and hurts what it hits
 * with magic for its shooter's attack damage. Allies of the shooter are passed through; orbs that
 * hit nothing fade after five seconds.
 */
public final class CrimsonEnergyOrbEntity extends ThrowableProjectile {
    public CrimsonEnergyOrbEntity(EntityType<? extends CrimsonEnergyOrbEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Velocity is direction times speed, so speed is blocks per tick only when direction is a unit
     * vector.
     */
    public CrimsonEnergyOrbEntity(Level level, LivingEntity owner, Vec3 start, Vec3 direction, float speed) {
        super(TCEntityTypes.CRIMSON_ENERGY_ORB.get(), start.x, start.y, start.z, level);
        setOwner(owner);
        setDeltaMovement(direction.scale(speed));
    }

    /**
     * Zero gravity keeps the orb on the line it was fired along.
     */
    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // Removal is done on the server only; a tickCount above 100 means the orb goes on tick
        // 101.
        if (!level().isClientSide && tickCount > 100) {
            discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        Entity owner = getOwner();
        // An orb with no owner can hit anything the base rules allow; other crimson orbs are
        // skipped so a volley does not cancel itself.
        return super.canHitEntity(target) && (owner == null || !owner.isAlliedTo(target)) && !(target instanceof CrimsonEnergyOrbEntity);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity owner = getOwner();
        // Falls back to 4 when the owner is gone, is not living, or has no attack damage
        // attribute.
        float damage = owner instanceof LivingEntity living && living.getAttribute(Attributes.ATTACK_DAMAGE) != null
                ? (float) living.getAttributeValue(Attributes.ATTACK_DAMAGE) : 4.0F;
        hit.getEntity().hurt(damageSources().indirectMagic(this, owner), damage);
    }

    @Override
    protected void onHit(HitResult hit) {
        // Super dispatches the hit to onHitEntity first, so damage is dealt before the orb is
        // discarded.
        super.onHit(hit);
        if (!level().isClientSide) {
            discard();
        }
    }
}
