/*
 * Defines a thin plate block whose block entity does the work. Placing it records the placing
 * player as owner. Using one of six primal crystal clusters on it installs the matching primal
 * aspect, and the block entity is ticked only on the server. The order of the cluster list must
 * match Aspect.getPrimalAspects(), because the list index picks the aspect.
 */
package tb.common.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import tb.common.blockentity.EntityDeconstructorBlockEntity;
import tb.common.registry.TBBlockEntityTypes;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.registry.TCItems;

/**
 * A flat plate, a tenth of a block high, that takes apart whatever lies on it.
 */
public class EntityDeconstructorBlock extends Block implements EntityBlock {
    /**
     * 1.6 of 16 pixels high, a tenth of a block.
     */
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.6D, 16.0D);

    public EntityDeconstructorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only a player placer is recorded; a null or non-player placer sets no owner here.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof EntityDeconstructorBlockEntity deconstructor) {
            deconstructor.setOwner(player);
        }
    }

    /** A primal crystal used on the plate is set into its socket and taken from the player. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        // indexOf gives the cluster's position, which picks the aspect at the same index in
        // getPrimalAspects; the third cluster gives index 2 and so the third primal aspect, and
        // any other item gives -1.
        int index = List.of(TCItems.AIR_CRYSTAL_CLUSTER.get(), TCItems.FIRE_CRYSTAL_CLUSTER.get(), TCItems.WATER_CRYSTAL_CLUSTER.get(),
                TCItems.EARTH_CRYSTAL_CLUSTER.get(), TCItems.ORDER_CRYSTAL_CLUSTER.get(), TCItems.ENTROPY_CRYSTAL_CLUSTER.get()).indexOf(stack.getItem());
        // Any other item, or a missing deconstructor block entity, falls back to the block's
        // normal use.
        if (index < 0 || !(level.getBlockEntity(pos) instanceof EntityDeconstructorBlockEntity deconstructor)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The install runs only on the server, and the stack shrinks only when installCrystal
        // returns true and the player is not in creative mode.
        if (!level.isClientSide && deconstructor.installCrystal(Aspect.getPrimalAspects().get(index)) && !player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // SUCCESS on the client and CONSUME on the server, even when installCrystal refused the
        // crystal.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EntityDeconstructorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A server-only ticker, returned only for this block entity type so the cast in the lambda
        // matches.
        return !level.isClientSide && type == TBBlockEntityTypes.ENTITY_DECONSTRUCTOR.get()
                ? (l, p, s, be) -> EntityDeconstructorBlockEntity.serverTick(l, p, s, (EntityDeconstructorBlockEntity) be)
                : null;
    }
}
