/*
 * A grate block with an OPEN flag that use toggles. Its collision shape depends on what touches
 * it: while the grate is open, item entities get an empty shape so they drop through, and every
 * other entity gets the normal shape. An ItemGrateBlockEntity is attached, and only its
 * client-side tick is wired from here.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.ItemGrateBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A floor grate that walkers stand on. Use opens or closes the hatch; while OPEN, dropped items
 * fall through it and hoppers above feed items down through it.
 */
public final class ItemGrateBlock extends Block implements EntityBlock {
    /**
     * This is the vanilla OPEN property; the default state is closed.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public ItemGrateBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(OPEN, false));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // cycle flips the boolean, and UPDATE_ALL notifies neighbours and sends the change to
        // clients. There is no side check, so the client also sets the new state locally.
        level.setBlock(pos, state.cycle(OPEN), Block.UPDATE_ALL);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only item entities pass while the grate is OPEN. A player, a mob, or a context that
        // carries no entity still collides with the normal shape.
        if (state.getValue(OPEN) && context instanceof EntityCollisionContext entityContext
                && entityContext.getEntity() instanceof ItemEntity) {
            return Shapes.empty();
        }
        return super.getCollisionShape(state, level, pos, context);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ItemGrateBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client gets a ticker, which runs clientTick. The server gets none from this
        // block.
        return level.isClientSide && type == TCBlockEntityTypes.ITEM_GRATE.get()
                ? (l, p, s, blockEntity) -> ItemGrateBlockEntity.clientTick(l, p, s, (ItemGrateBlockEntity) blockEntity)
                : null;
    }
}
