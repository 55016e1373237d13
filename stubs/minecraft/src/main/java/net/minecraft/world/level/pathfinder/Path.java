// Stand-in for Minecraft's Path: a route to a target block; on the stand-in level it runs straight there.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;
    private final boolean reached;

    public Path(BlockPos target, boolean reached) {
        this.target = target;
        this.reached = reached;
    }

    public BlockPos getTarget() {
        return target;
    }

    /** Whether the route ends at the target itself. */
    public boolean canReach() {
        return reached;
    }
}
