// Stand-in for Minecraft's JigsawBlock: the connector of structure pieces, with its orientation.
package net.minecraft.world.level.block;

import net.minecraft.core.FrontAndTop;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Unlike vanilla, there is no jigsaw block entity, and placement keeps the default NORTH_UP
 * orientation.
 */
public class JigsawBlock extends Block {
    public static final EnumProperty<FrontAndTop> ORIENTATION = EnumProperty.create("orientation", FrontAndTop.class);

    public JigsawBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ORIENTATION, FrontAndTop.NORTH_UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ORIENTATION);
    }
}
