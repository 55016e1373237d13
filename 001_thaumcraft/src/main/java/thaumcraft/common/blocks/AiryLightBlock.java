/*
 * A light block with no model and an empty shape, so it is never drawn and can't be targeted.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The invisible light a bore with a lamp leaves in its tunnel.
 */
public final class AiryLightBlock extends Block {
    public AiryLightBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty shape leaves no outline to hit, and the default collision shape, which is taken
        // from this one, lets entities pass through.
        return Shapes.empty();
    }
}
