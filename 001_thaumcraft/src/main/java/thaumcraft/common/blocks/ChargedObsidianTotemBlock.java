/*
 * Does nothing itself beyond hosting an AuraNodeBlockEntity and ticking it on the server through
 * AuraNodeBlockEntity.serverTick.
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

import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Charged obsidian totem: an obsidian totem that carries an aura node inside.
 */
public class ChargedObsidianTotemBlock extends Block implements EntityBlock {
    public ChargedObsidianTotemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Reuses the aura node block entity, so the node's stored data and its behaviour come from
        // that class, not from this block.
        return new AuraNodeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given on the client or for a block entity of another type, so the node only
        // updates on the server.
        return !level.isClientSide && type == TCBlockEntityTypes.AURA_NODE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> AuraNodeBlockEntity.serverTick(tickLevel, tickPos, tickState, (AuraNodeBlockEntity) blockEntity)
                : null;
    }
}
