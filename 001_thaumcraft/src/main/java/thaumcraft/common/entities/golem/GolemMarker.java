/*
 * An immutable target for golems: a block face in a named dimension plus a dye colour or
 * ANY_COLOR. Instances are normalised on construction and can be compared by target alone or by
 * target and colour. They round-trip through NBT, and load also reads an older key layout.
 */
package thaumcraft.common.entities.golem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record GolemMarker(BlockPos pos, ResourceLocation dimension, Direction side, byte color) {
    public static final byte ANY_COLOR = -1;

    /**
     * Copies pos to an immutable value, sets a null side to UP and clamps colour into -1..15; for
     * example 20 becomes 15 and -5 becomes ANY_COLOR.
     */
    public GolemMarker {
        pos = pos.immutable();
        side = side == null ? Direction.UP : side;
        color = (byte) Math.max(ANY_COLOR, Math.min(15, color));
    }

    public static GolemMarker at(Level level, BlockPos pos, Direction side, int color) {
        // The int is cast to byte before clamping, so 255 becomes -1 (ANY_COLOR), and 200 becomes
        // -56 and is then clamped to -1.
        return new GolemMarker(pos, level.dimension().location(), side, (byte) color);
    }

    public boolean isIn(Level level) {
        return this.dimension.equals(level.dimension().location());
    }

    /** Exact marker coordinates and side; marker colour is ignored. */
    public boolean sameTarget(GolemMarker other) {
        return other != null
                && this.pos.equals(other.pos)
                && this.dimension.equals(other.dimension)
                && this.side == other.side;
    }

    /**
     * The match is one-way: a receiver with ANY_COLOR accepts any colour, but a coloured receiver
     * rejects an argument of any other colour, including ANY_COLOR.
     */
    public boolean fuzzyEquals(GolemMarker other) {
        return sameTarget(other)
                && (this.color == other.color || this.color == ANY_COLOR);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Pos", this.pos.asLong());
        tag.putString("Dimension", this.dimension.toString());
        tag.putByte("Side", (byte) this.side.get3DDataValue());
        tag.putByte("Color", this.color);
        return tag;
    }

    /**
     * Prefers the newer keys and falls back to lowercase x/y/z, side, color and a numeric dim.
     * Missing or unparsable dimension text goes through legacyDimension, and an absent dim is read
     * as 0, the overworld.
     */
    public static GolemMarker load(CompoundTag tag) {
        String dimensionText = tag.getString("Dimension");
        ResourceLocation dimension = dimensionText.isBlank()
                ? null : ResourceLocation.tryParse(dimensionText);
        if (dimension == null) {
            dimension = legacyDimension(tag.contains("dim") ? tag.getInt("dim") : 0);
        }
        BlockPos pos = tag.contains("Pos")
                ? BlockPos.of(tag.getLong("Pos"))
                : new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
        byte side = tag.contains("Side") ? tag.getByte("Side") : tag.getByte("side");
        byte color = tag.contains("Color") ? tag.getByte("Color") : tag.getByte("color");
        return new GolemMarker(pos, dimension, Direction.from3DDataValue(side), color);
    }

    private static ResourceLocation legacyDimension(int dimension) {
        // Numeric ids -1 and 1 map to the Nether and the End; any other number maps to the
        // overworld.
        return switch (dimension) {
            case -1 -> Level.NETHER.location();
            case 1 -> Level.END.location();
            default -> Level.OVERWORLD.location();
        };
    }
}
