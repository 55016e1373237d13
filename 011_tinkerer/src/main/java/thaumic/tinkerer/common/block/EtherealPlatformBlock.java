/*
 * Runs a camouflageable platform that entities can stand on but pass up through from below. Item
 * use and empty-hand use both delegate to CamouflageInteraction, and the look is stored in a
 * CamouflageBlockEntity. The CAMOUFLAGED flag hides the platform's own model. Collision is a full
 * cube only for entities whose feet are near the top, and sneaking players drop through.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.CamouflageBlockEntity;

public final class EtherealPlatformBlock extends Block implements EntityBlock {

    public EtherealPlatformBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts uncamouflaged, so its own model shows.
        registerDefaultState(stateDefinition.any().setValue(CamouflageInteraction.CAMOUFLAGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Must be declared here, because CamouflageInteraction and getRenderShape both read this
        // flag.
        builder.add(CamouflageInteraction.CAMOUFLAGED);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CamouflageBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // While a look is stored, the platform's own model is not drawn.
        return state.getValue(CamouflageInteraction.CAMOUFLAGED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        return CamouflageInteraction.tryApply(stack, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // PASS when there is no camouflage to clear, so an empty-hand use of a plain platform does
        // nothing.
        return CamouflageInteraction.clear(level, pos, player)
                ? InteractionResult.sidedSuccess(level.isClientSide)
                : InteractionResult.PASS;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        // Sneaking players fall through, and entities below the top pass up through it
        if (context instanceof EntityCollisionContext entityContext) {
            // An entity collision context can carry no entity; in that case the code falls through
            // to the full cube.
            Entity entity = entityContext.getEntity();
            if (entity instanceof Player player && player.isShiftKeyDown()) {
                return Shapes.empty();
            }
            // For a platform at y 64, an entity with feet at 64.9 gets no collision and keeps
            // rising. At 64.95 or higher it lands on the platform.
            if (entity != null && entity.getY() < pos.getY() + 0.95D) {
                return Shapes.empty();
            }
        }
        // Contexts without an entity, and entities standing on top, get a full cube.
        return Shapes.block();
    }
}
