/*
 * Exposes a deconstruction table to ComputerCraft as tt_deconstructor. Lua can check whether the
 * table holds an item or an aspect and read that aspect's tag.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaFunction;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.DeconstructionTableBlockEntity;

public final class DeconstructorPeripheral extends AbstractBlockEntityPeripheral<DeconstructionTableBlockEntity> {
    public DeconstructorPeripheral(DeconstructionTableBlockEntity target) {
        super(target);
    }

    @Override
    public String getType() {
        return "tt_deconstructor";
    }

    @LuaFunction(mainThread = true)
    public final boolean hasAspect() {
        return target.getAspect() != null;
    }

    @LuaFunction(mainThread = true)
    public final boolean hasItem() {
        // Only slot 0 of the table is inspected.
        return !target.getItem(0).isEmpty();
    }

    @LuaFunction(mainThread = true)
    public final Object[] getAspect() {
        Aspect aspect = target.getAspect();
        // An empty array returns no values to Lua. Otherwise the single value is the aspect's tag
        // string.
        return aspect == null ? new Object[0] : new Object[] { aspect.tag() };
    }
}
