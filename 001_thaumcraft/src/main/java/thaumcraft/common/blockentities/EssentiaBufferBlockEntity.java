package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the essentia buffer; the buffer itself is handled by the tube's own logic for its
 * kind.
 */
public class EssentiaBufferBlockEntity extends EssentiaTubeBlockEntity {
    public EssentiaBufferBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
