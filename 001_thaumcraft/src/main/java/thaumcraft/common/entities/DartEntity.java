package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCEntityTypes;

/**
 * Dart shot by golems: an arrow aimed at its target with a little lift for the drop; it can never
 * be picked up.
 */
public final class DartEntity extends AbstractArrow {
    public DartEntity(EntityType<? extends DartEntity> type, Level level) {
        super(type, level);
    }

    public DartEntity(Level level, LivingEntity shooter, LivingEntity target, float velocity, float inaccuracy) {
        super(TCEntityTypes.DART.get(), shooter, level, ItemStack.EMPTY, null);
        this.pickup = Pickup.DISALLOWED;
        double dx = target.getX() - shooter.getX();
        double dy = target.getY(0.3333333333333333D) - getY();
        double dz = target.getZ() - shooter.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        shoot(dx, dy + horizontal * 0.2D, dz, velocity, inaccuracy);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return ItemStack.EMPTY;
    }
}
