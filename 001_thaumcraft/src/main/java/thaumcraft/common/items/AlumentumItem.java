/*
 * Lets a dispenser fire alumentum as a projectile: through ProjectileItem, asProjectile builds a
 * new alumentum entity at the dispense position.
 */
package thaumcraft.common.items;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.Level;

import thaumcraft.common.entities.AlumentumEntity;
import thaumcraft.common.registry.TCEntityTypes;

/**
 * Alumentum, which a dispenser fires as a thrown alumentum.
 */
public final class AlumentumItem extends Item implements ProjectileItem {
    public AlumentumItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        // Only the position comes from the arguments; the dispenser's projectile behaviour sets
        // the launch direction and speed.
        AlumentumEntity alumentum = new AlumentumEntity(TCEntityTypes.ALUMENTUM.get(), level);
        alumentum.setPos(pos.x(), pos.y(), pos.z());
        return alumentum;
    }
}
