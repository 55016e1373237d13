/*
 * A block whose block entity runs different code on each side: the client runs the generic
 * VisRelayBlockEntity.clientTick, and the server runs MagicWorkbenchChargerBlockEntity.serverTick.
 * The client lambda casts the block entity to VisRelayBlockEntity, so
 * MagicWorkbenchChargerBlockEntity has to remain assignable to that type.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blockentities.MagicWorkbenchChargerBlockEntity;
import thaumcraft.common.blockentities.VisRelayBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Vis charge relay: a vis relay that also charges the wands in the arcane workbench below it.
 */
public class MagicWorkbenchChargerBlock extends Block implements EntityBlock {
    public MagicWorkbenchChargerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagicWorkbenchChargerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other block entity type gets no ticker on either side.
        if (type != TCBlockEntityTypes.MAGIC_WORKBENCH_CHARGER.get()) {
            return null;
        }
        // The type has already been checked, so each side gets exactly one ticker and never null.
        return level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) -> VisRelayBlockEntity.clientTick(tickLevel, tickPos, tickState, (VisRelayBlockEntity) blockEntity)
                : (tickLevel, tickPos, tickState, blockEntity) -> MagicWorkbenchChargerBlockEntity.serverTick(tickLevel, tickPos, tickState, (MagicWorkbenchChargerBlockEntity) blockEntity);
    }
}
