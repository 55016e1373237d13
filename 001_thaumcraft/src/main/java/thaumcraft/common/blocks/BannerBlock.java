/*
 * Places and drops a two-block-tall banner whose state holds a 16-step ROTATION and a WALL flag.
 * Placement picks a wall mount from a clicked side face, or otherwise a free-standing angle from
 * the player's yaw. getShape turns those same two values into an outline box. Item data moves into
 * the block entity in setPlacedBy and back onto the dropped or picked item through saveItemData,
 * so a banner keeps its data when broken and placed again. The block has no collision box, draws
 * no block model and is destroyed rather than moved by pistons.
 */
package thaumcraft.common.blocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.BannerBlockEntity;
import thaumcraft.common.registry.TCItems;

public final class BannerBlock extends Block implements EntityBlock {

    /**
     * Sixteen steps of 22.5 degrees each; wall banners only ever use 0, 4, 8 or 12.
     */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 15);

    public static final BooleanProperty WALL = BooleanProperty.create("wall");

    /**
     * Outline shapes are 32 pixels tall, so the selection box reaches into the block above.
     */
    private static final VoxelShape STANDING = box(5.28, 0.0, 5.28, 10.56, 32.0, 10.56);

    /**
     * Each wall shape is a 4-pixel-thick slab against one side of the cell, chosen by getShape
     * from ROTATION.
     */
    private static final VoxelShape WALL_NORTH = box(0.0, 0.0, 0.0, 16.0, 32.0, 4.0);

    private static final VoxelShape WALL_SOUTH = box(0.0, 0.0, 12.0, 16.0, 32.0, 16.0);

    private static final VoxelShape WALL_WEST = box(0.0, 0.0, 0.0, 4.0, 32.0, 16.0);

    private static final VoxelShape WALL_EAST = box(12.0, 0.0, 0.0, 16.0, 32.0, 16.0);

    public BannerBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        this.registerDefaultState(this.stateDefinition.any()
                                                      .setValue(ROTATION, 0)
                                                      .setValue(WALL, false));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext pPlaceContext) {
        Direction direction = pPlaceContext.getClickedFace();
        // A side face means the banner hangs on that block, and its rotation makes getShape put it
        // against the opposite side of its own cell: clicking a NORTH face gives 8 and WALL_SOUTH.
        // SOUTH falls to the default 0.
        if (direction.getAxis().isHorizontal()) {
            int rotation = switch (direction) {
                case NORTH -> 8;
                case WEST -> 4;
                case EAST -> 12;
                default -> 0;
            };
            return this.defaultBlockState().setValue(WALL, true)
                                      .setValue(ROTATION, rotation);
        }
        // Maps yaw to the nearest of 16 steps, offset by half a turn: yaw 0 gives (180*16/360)+0.5
        // = 8.5, floored to 8, while yaw 170 gives 16.06, floored to 16 and masked by & 15 back to
        // 0.
        int i = Mth.floor((double) ((pPlaceContext.getRotation() + 180.0F) * 16.0F / 360.0F) + 0.5) & 15;
        return this.defaultBlockState().setValue(ROTATION, i);
    }

    @Override
    public void setPlacedBy(Level pLevel, BlockPos pPos, BlockState pState, @Nullable LivingEntity pPlacer,
                            ItemStack pStack) {
        // Copies data from the placed item into the block entity; getDrops and getCloneItemStack
        // write it back out.
        if (pLevel.getBlockEntity(pPos) instanceof BannerBlockEntity banner) {
            banner.loadItemData(pStack);
        }
    }

    @Override
    protected RenderShape getRenderShape(BlockState pState) {
        // No block model is drawn in any state.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        if (!pState.getValue(WALL)) {
            return STANDING;
        }
        // Inverse of the wall mapping in getStateForPlacement; any rotation other than 4, 8 or 12
        // gives the north-side slab.
        return switch (pState.getValue(ROTATION)) {
            case 4 -> WALL_EAST;
            case 8 -> WALL_SOUTH;
            case 12 -> WALL_WEST;
            default -> WALL_NORTH;
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState pState, BlockGetter pLevel, BlockPos pPos,
                                           CollisionContext pContext) {
        // Entities pass through; the outline from getShape still handles selection.
        return Shapes.empty();
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState pState) {
        return PushReaction.DESTROY;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState pState, LootParams.Builder pParams) {
        // Ignores any loot table: exactly one banner item is dropped, carrying the block entity's
        // data when the loot parameters include it.
        ItemStack stack = new ItemStack(TCItems.BANNER.get());
        BlockEntity blockEntity = pParams.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity instanceof BannerBlockEntity banner) {
            banner.saveItemData(stack);
        }
        return List.of(stack);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader pLevel, BlockPos pPos, BlockState pState) {
        // A middle-click copy carries the same data as a normal drop.
        ItemStack stack = new ItemStack(TCItems.BANNER.get());
        if (pLevel.getBlockEntity(pPos) instanceof BannerBlockEntity banner) {
            banner.saveItemData(stack);
        }
        return stack;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new BannerBlockEntity(pPos, pState);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.add(ROTATION, WALL);
    }

}
