/*
 * Defines the bedrock portal block, which has no block entity: on the server, each time an entity
 * is reported inside it, the entity and the portal's position are handed to
 * BedrockPortalTravel.tryTravel.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import thaumic.tinkerer.common.world.BedrockPortalTravel;

/**
 * Portal between the overworld and the bedrock dimension; whoever steps inside travels.
 */
public final class BedrockPortalBlock extends Block {

    public BedrockPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Client-side contacts are ignored, so travel is handled only on the server.
        if (!level.isClientSide) {
            BedrockPortalTravel.tryTravel(entity, pos);
        }
    }
}
