// Stand-in for Minecraft's AbstractHurtingProjectile: flies straight, speeding up along its motion, without gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Each tick it checks for a hit, then moves and accelerates.
 */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z, Vec3 movement, Level level) {
        this(type, level);
        setPos(x, y, z);
        setDeltaMovement(movement.normalize().scale(accelerationPower));
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 movement, Level level) {
        this(type, owner.getX(), owner.getY(), owner.getZ(), movement, level);
        setOwner(owner);
        setYRot(owner.getYRot());
        setXRot(owner.getXRot());
    }

    @Override
    public void tick() {
        super.tick();
        HitResult hit = findHit();
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
        }
        // Unlike the game, it keeps flying after its owner is removed and never catches fire.
        if (isRemoved()) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(motion.add(motion.normalize().scale(accelerationPower)).scale(isInWater() ? 0.8 : 0.95));
    }
}
