/*
 * Exposes an arcane bore to ComputerCraft under the type tt_arcaneBore, where each function reads
 * part of the bore's state. Every function is marked mainThread, so ComputerCraft runs it on the
 * server thread rather than the computer's own.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaFunction;

import thaumcraft.common.blockentities.ArcaneBoreBlockEntity;

/**
 * The arcane bore as computers see it: whether it is digging, and how.
 */
public final class ArcaneBorePeripheral extends AbstractBlockEntityPeripheral<ArcaneBoreBlockEntity> {
    public ArcaneBorePeripheral(ArcaneBoreBlockEntity target) {
        super(target);
    }

    @Override
    public String getType() {
        return "tt_arcaneBore";
    }

    @LuaFunction(mainThread = true)
    public final boolean isActive() {
        return target.active();
    }

    @LuaFunction(mainThread = true)
    public final boolean hasFocus() {
        return target.hasFocus();
    }

    @LuaFunction(mainThread = true)
    public final boolean hasPickaxe() {
        // True when anything sits in the pickaxe slot; the item itself is not checked further.
        return !target.getItem(ArcaneBoreBlockEntity.PICKAXE_SLOT).isEmpty();
    }

    @LuaFunction(mainThread = true)
    public final int getSpeed() {
        return target.speed();
    }

    @LuaFunction(mainThread = true)
    public final int getArea() {
        return target.area();
    }

    @LuaFunction(mainThread = true)
    public final String getOrientation() {
        // Returns the orientation's serialized name rather than the enum constant.
        return target.orientation().getSerializedName();
    }
}
