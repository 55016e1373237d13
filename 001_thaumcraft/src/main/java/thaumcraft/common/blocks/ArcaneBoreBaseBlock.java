/*
 * A horizontally facing block whose block entity stores a separate orientation that a casting wand
 * sets. Placement turns the block toward the player; a wand click passes the clicked face to the
 * block entity on the server and plays a high-pitched tool sound. The block entity draws the
 * block, not a static model.
 */
package thaumcraft.common.blocks;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.ArcaneBoreBaseBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;

public final class ArcaneBoreBaseBlock extends BaseEntityBlock {
    /**
     * Rebuilds the block from its properties; handed out through codec().
     */
    public static final MapCodec<ArcaneBoreBaseBlock> CODEC = simpleCodec(ArcaneBoreBaseBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    private static final SoundEvent TOOL_SOUND = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "tool"));

    public ArcaneBoreBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The static block model is skipped; rendering is left to the block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ArcaneBoreBaseBlockEntity(pos, state);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Opposite of the player's facing, so the block faces them: a player looking north places
        // it facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem
                && level.getBlockEntity(pos) instanceof ArcaneBoreBaseBlockEntity blockEntity) {
            // The clicked face can be up or down, unlike FACING, which only holds horizontal
            // directions.
            Direction face = hitResult.getDirection();
            if (!level.isClientSide) {
                blockEntity.setOrientation(face);
            }
            // Runs on both sides: the client plays it for the clicking player, and the server
            // plays it for everyone except that player. Pitch ranges from 1.9 to 2.1.
            level.playSound(player, pos, TOOL_SOUND, SoundSource.BLOCKS, 0.3F, 1.9F + level.random.nextFloat() * 0.2F);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Anything other than a casting wand, or a missing block entity, falls through to default
        // handling.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
