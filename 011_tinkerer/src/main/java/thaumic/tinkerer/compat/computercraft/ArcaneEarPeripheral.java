/*
 * Lets a ComputerCraft computer read an arcane ear's note and set it by stepping its pitch.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaFunction;

import thaumcraft.common.blockentities.ArcaneEarBlockEntity;

public final class ArcaneEarPeripheral extends AbstractBlockEntityPeripheral<ArcaneEarBlockEntity> {
    public ArcaneEarPeripheral(ArcaneEarBlockEntity target) {
        super(target);
    }

    @Override
    public String getType() {
        return "tt_arcaneear";
    }

    @LuaFunction(mainThread = true)
    public final int getNote() {
        return target.note();
    }

    @LuaFunction(mainThread = true)
    public final void setNote(double requested) {
        // Narrowing to byte wraps the value into -128..127, and floorMod maps that onto 0..24. For
        // example, 300 becomes byte 44 and then 19, and -1 becomes 24.
        int legacyByte = (byte) (int) requested;
        int wanted = Math.floorMod(legacyByte, 25);
        // The ear only steps its pitch, so it is cycled one call at a time until the note matches.
        while (target.note() != wanted) {
            target.changePitch();
        }
    }
}
