package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the filtered essentia tube; the filter itself is handled by the tube's own logic
 * for its kind.
 */
public class EssentiaFilterTubeBlockEntity extends EssentiaTubeBlockEntity {
    public EssentiaFilterTubeBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
