/*
 * Identifies a golem marker by block, dimension, face and colour, normalising inputs on
 * construction and offering a colour-wildcard match.
 */
package thaumcraft.api.golems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Immutable representation of a golem marker source or destination.
 */
public record GolemMarker(BlockPos pos, ResourceLocation dimension, Direction side, byte color) {
    public static final byte ANY_COLOR = -1;

    public GolemMarker {
        pos = pos.immutable();
        side = side == null ? Direction.UP : side;
        // Clamps colour into -1..15. For example, 20 becomes 15 and -7 becomes -1, which is
        // ANY_COLOR. at() casts to byte first, so an int of 300 arrives as 44.
        color = (byte) Math.max(ANY_COLOR, Math.min(15, color));
    }

    public static GolemMarker at(Level level, BlockPos pos, Direction side, int color) {
        return new GolemMarker(pos, level.dimension().location(), side, (byte) color);
    }

    public boolean fuzzyEquals(GolemMarker other) {
        return other != null
            && pos.equals(other.pos)
            && dimension.equals(other.dimension)
            && side == other.side
            && (color == other.color || color == ANY_COLOR);
    }
}
