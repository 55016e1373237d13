package thaumcraft.api;

import net.minecraft.core.BlockPos;

/** A block position handed out by an {@link IArchitect}. */
public class BlockCoordinates extends BlockPos {
    public BlockCoordinates(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockCoordinates(BlockPos pos) {
        super(pos.getX(), pos.getY(), pos.getZ());
    }
}
