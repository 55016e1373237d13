/*
 * Shapes a cauldron-like block and forwards each interaction to its CrucibleBlockEntity. A water
 * bucket calls fillWater with MAX_WATER, and a sneaking empty-handed use calls spillRemnants. Any
 * neighbour change calls refreshBellows, and entities inside are passed to entityInside. The
 * server ticker runs CrucibleBlockEntity.serverTick. Comparators read aspectAmount scaled against
 * MAX_ASPECTS.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import thaumcraft.common.blockentities.CrucibleBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Crucible: holds water over a heat source; its block entity boils it, dissolves thrown items and
 * crafts. A water bucket fills it, an empty hand while sneaking pours it out.
 */
public class CrucibleBlock extends Block implements EntityBlock {
    /**
     * A floor 3 pixels thick plus four walls 2 pixels thick. The north and south walls run only
     * from x 2 to 14, so they don't overlap the east and west walls. The open middle above the
     * floor is the basin.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(0, 0, 0, 16, 3, 16),
            Block.box(0, 3, 0, 2, 16, 16), Block.box(14, 3, 0, 16, 16, 16),
            Block.box(2, 3, 0, 14, 16, 2), Block.box(2, 3, 14, 14, 16, 16));

    public CrucibleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrucibleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return !level.isClientSide && type == TCBlockEntityTypes.CRUCIBLE.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> CrucibleBlockEntity.serverTick(tickLevel, tickPos, tickState, (CrucibleBlockEntity) blockEntity)
                : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any other item, or a missing block entity, falls through to useWithoutItem, which
        // handles the sneak-to-empty case.
        if (!stack.is(Items.WATER_BUCKET) || !(level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The bucket is swapped and the sound played only when fillWater returns true. If it
        // returns false, the player keeps the full bucket, yet the click still counts as handled.
        if (!level.isClientSide && crucible.fillWater(CrucibleBlockEntity.MAX_WATER)) {
            // Creative players keep their water bucket.
            if (!player.getAbilities().instabuild) {
                player.setItemInHand(hand, new ItemStack(Items.BUCKET));
            }
            // A null player sends the sound to everyone in range, the user included.
            level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // PASS on a non-sneaking use lets the click go on to other handling instead of being used
        // up here.
        if (!player.isShiftKeyDown() || !(level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Only the server empties the crucible; the client just reports success so the hand
            // swings.
            crucible.spillRemnants();
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** A bellows placed or taken away beside it changes how fast it works. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Runs on every neighbour update, whatever block changed, so refreshBellows is what
        // decides whether the change matters.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible) {
            crucible.refreshBellows();
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // There is no side check here; any filtering by side or by entity kind is left to
        // CrucibleBlockEntity.entityInside.
        if (level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible) {
            crucible.entityInside(entity);
        }
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible && crucible.aspectAmount() > 0) {
            // The +1 makes any positive amount give at least 1, and min caps the result at 15.
            // With a MAX_ASPECTS of 100, for example, 1 aspect gives 15/100+1 = 1, 50 gives 7+1 =
            // 8, and 100 gives 15+1, capped to 15.
            return Math.min(15, crucible.aspectAmount() * 15 / CrucibleBlockEntity.MAX_ASPECTS + 1);
        }
        return 0;
    }
}
