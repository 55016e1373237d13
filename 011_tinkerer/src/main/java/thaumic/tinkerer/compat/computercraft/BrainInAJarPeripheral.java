/*
 * Exposes a brain jar block entity to ComputerCraft as type tt_braininajar, with one call that
 * returns its xp value.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaFunction;

import thaumcraft.common.blockentities.BrainJarBlockEntity;

public final class BrainInAJarPeripheral extends AbstractBlockEntityPeripheral<BrainJarBlockEntity> {
    public BrainInAJarPeripheral(BrainJarBlockEntity target) {
        super(target);
    }

    @Override
    public String getType() {
        return "tt_braininajar";
    }

    @LuaFunction(mainThread = true)
    public final int getXP() {
        return target.xp();
    }
}
