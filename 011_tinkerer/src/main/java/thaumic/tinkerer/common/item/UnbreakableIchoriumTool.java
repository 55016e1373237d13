package thaumic.tinkerer.common.item;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IItemExtension;

/**
 * Ichorium tools keep their tool stats but report no durability: no maximum damage,
 * never damageable, and damage writes are ignored.
 */
public interface UnbreakableIchoriumTool extends IItemExtension{
    @Override
    default int getMaxDamage(ItemStack stack){
        // Zero maximum damage together with isDamageable false keeps durability bars and breaking
        // from ever applying.
        return 0;
    }

    @Override
    default boolean isDamageable(ItemStack stack){
        return false;
    }

    @Override
    default int getDamage(ItemStack stack){
        return 0;
    }

    @Override
    default void setDamage(ItemStack stack, int damage){
        // Intentionally empty: there is no durability state to persist or transmit.
    }
}
