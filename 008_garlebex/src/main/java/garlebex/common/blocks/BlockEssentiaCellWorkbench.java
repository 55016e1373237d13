/*
 * Essentia cell workbench block: its base class gets from it a menu that edits the held cell's
 * partition, and the cell itself as the drop when the block breaks.
 */
package garlebex.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import garlebex.common.container.ContainerEssentiaCellWorkbench;
import garlebex.common.container.SimpleMenuProvider;
import garlebex.common.tiles.TileEssentiaCellWorkbench;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModMenuTypes;

/**
 * Essentia cell workbench: opens the partition editor for the cell it holds, and drops that cell
 * when broken.
 */
public class BlockEssentiaCellWorkbench extends ThEMenuBlock {

    public BlockEssentiaCellWorkbench(Properties properties) {
        // Hands the cell workbench block entity type to the base class.
        super(properties, ModBlockEntities.ESSENTIA_CELL_WORKBENCH);
    }

    @Override
    protected MenuProvider menuProvider(BlockEntity be, BlockPos pos) {
        // Another or missing block entity means no menu is offered.
        if (!(be instanceof TileEssentiaCellWorkbench tile)) {
            return null;
        }
        // The container wraps the tile, so edits apply to the cell that the tile holds.
        return new SimpleMenuProvider<>(this.getName(), ModMenuTypes.ESSENTIA_CELL_WORKBENCH.get(),
                (id, inv) -> new ContainerEssentiaCellWorkbench(id, inv, tile));
    }

    @Override
    protected void dropContents(Level level, BlockPos pos, BlockEntity be) {
        // Drops only when the tile holds a cell; an empty workbench drops nothing.
        if (be instanceof TileEssentiaCellWorkbench tile && tile.hasCell()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), tile.getCell());
        }
    }
}
