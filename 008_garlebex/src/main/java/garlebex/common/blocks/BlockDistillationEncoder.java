/*
 * Distillation pattern encoder block: its base class asks it for a menu bound to the encoder tile
 * and for the items to drop when it breaks.
 */
package garlebex.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import garlebex.common.container.ContainerDistillationPatternEncoder;
import garlebex.common.container.SimpleMenuProvider;
import garlebex.common.tiles.TileDistillationPatternEncoder;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModMenuTypes;

/**
 * Distillation pattern encoder: opens the encoder menu on its tile and drops the tile's items
 * when broken.
 */
public class BlockDistillationEncoder extends ThEMenuBlock {

    public BlockDistillationEncoder(Properties properties) {
        // Hands the distillation encoder block entity type to the base class.
        super(properties, ModBlockEntities.DISTILLATION_ENCODER);
    }

    @Override
    protected MenuProvider menuProvider(BlockEntity be, BlockPos pos) {
        // Another or missing block entity means no menu is offered.
        if (!(be instanceof TileDistillationPatternEncoder tile)) {
            return null;
        }
        // Each opening builds a new encoder container around this tile.
        return new SimpleMenuProvider<>(this.getName(), ModMenuTypes.DISTILLATION_ENCODER.get(),
                (id, inv) -> new ContainerDistillationPatternEncoder(id, inv, tile));
    }

    @Override
    protected void dropContents(Level level, BlockPos pos, BlockEntity be) {
        // Without an encoder tile, nothing is dropped.
        if (be instanceof TileDistillationPatternEncoder tile) {
            // Goes through every slot of the tile's inventory in index order and drops each stack
            // at the block's position.
            for (int i = 0; i < tile.inventory.getSlots(); i++) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), tile.inventory.getStackInSlot(i));
            }
        }
    }
}
