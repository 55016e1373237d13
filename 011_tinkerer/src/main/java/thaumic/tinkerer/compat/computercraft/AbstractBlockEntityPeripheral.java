/*
 * Base for ComputerCraft peripherals that each wrap one block entity, exposed to subclasses as the
 * target they read and change from Lua.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.peripheral.IPeripheral;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

abstract class AbstractBlockEntityPeripheral<T extends BlockEntity> implements IPeripheral {
    protected final T target;

    protected AbstractBlockEntityPeripheral(T target) {
        this.target = target;
    }

    @Override
    public final T getTarget() {
        return target;
    }

    @Override
    public final boolean equals(@Nullable IPeripheral other) {
        // Two wrappers are equal only when they are the same concrete class and wrap the very same
        // block entity instance, compared by reference.
        return other != null
                && other.getClass() == getClass()
                && other instanceof AbstractBlockEntityPeripheral<?> peripheral
                && peripheral.target == target;
    }
}
