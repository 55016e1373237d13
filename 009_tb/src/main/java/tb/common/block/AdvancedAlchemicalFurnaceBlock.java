/*
 * Extends an alchemical furnace block with an extra FILLED state flag and its own block entity
 * type, which is ticked only on the server. The state definition keeps the parent's properties,
 * LIT among them, and adds FILLED, both false by default.
 */
package tb.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import tb.common.blockentity.AdvancedAlchemicalFurnaceBlockEntity;
import tb.common.registry.TBBlockEntityTypes;
import thaumcraft.common.blocks.AlchemicalFurnaceBlock;

/**
 * A faster single-block alchemical furnace. FILLED shows essentia waiting to leave the furnace.
 */
public class AdvancedAlchemicalFurnaceBlock extends AlchemicalFurnaceBlock {
    public static final BooleanProperty FILLED = BooleanProperty.create("filled");

    public AdvancedAlchemicalFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FILLED already exists here because createBlockStateDefinition runs during the super
        // constructor.
        registerDefaultState(stateDefinition.any().setValue(LIT, false).setValue(FILLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super first keeps the parent's properties, which the default state above relies
        // on for LIT.
        super.createBlockStateDefinition(builder);
        builder.add(FILLED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AdvancedAlchemicalFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels and other block entity types get no ticker; on the server the entity is
        // cast and passed to its static serverTick.
        return !level.isClientSide && type == TBBlockEntityTypes.ADVANCED_ALCHEMICAL_FURNACE.get()
                ? (l, p, s, be) -> AdvancedAlchemicalFurnaceBlockEntity.serverTick(l, p, s, (AdvancedAlchemicalFurnaceBlockEntity) be)
                : null;
    }
}
