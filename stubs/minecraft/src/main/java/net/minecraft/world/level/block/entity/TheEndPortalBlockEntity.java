// Stand-in for Minecraft's TheEndPortalBlockEntity: the end portal's block entity, which says which faces show the portal.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class TheEndPortalBlockEntity extends BlockEntity {
    public TheEndPortalBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.END_PORTAL, pos, state);
    }

    /** The portal shows on the top and bottom faces. */
    public boolean shouldRenderFace(Direction face) {
        return face.getAxis() == Direction.Axis.Y;
    }
}
