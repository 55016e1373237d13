// Stand-in for EnderStorage's TileEnderChest: an ender chest block entity set to a frequency.
package codechicken.enderstorage.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import codechicken.enderstorage.api.Frequency;

public class TileEnderChest extends BlockEntity {
    /**
     * In this stub the frequency is never saved or changed, unlike EnderStorage's chest, which
     * saves it.
     */
    private Frequency frequency;

    public TileEnderChest(BlockEntityType<?> type, BlockPos pos, BlockState state, Frequency frequency) {
        super(type, pos, state);
        this.frequency = frequency;
    }

    public Frequency getFrequency() {
        return frequency;
    }
}
