/*
 * Opens the vibration chamber's menu. The use handler inherited from ThEMenuBlock asks
 * menuProvider for a provider, and this one gives one only when the block entity at the position
 * is the chamber's tile.
 */
package garlebex.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.entity.BlockEntity;

import garlebex.common.container.ContainerEssentiaVibrationChamber;
import garlebex.common.container.SimpleMenuProvider;
import garlebex.common.tiles.TileEssentiaVibrationChamber;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModMenuTypes;

/**
 * Essentia vibration chamber: burns essentia into AE power; its tile is ticked by the grid.
 */
public class BlockEssentiaVibrationChamber extends ThEMenuBlock {

    public BlockEssentiaVibrationChamber(Properties properties) {
        super(properties, ModBlockEntities.ESSENTIA_VIBRATION_CHAMBER);
    }

    @Override
    protected MenuProvider menuProvider(BlockEntity be, BlockPos pos) {
        // Any other or missing block entity returns null, which ThEMenuBlock turns into a PASS
        // result, so no menu opens and the block position is never written.
        if (!(be instanceof TileEssentiaVibrationChamber)) {
            return null;
        }
        return new SimpleMenuProvider<>(this.getName(), ModMenuTypes.EVC.get(),
                ContainerEssentiaVibrationChamber::new);
    }
}
