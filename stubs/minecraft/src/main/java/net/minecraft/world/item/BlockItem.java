// Stand-in for Minecraft's BlockItem: an item that places its block where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        Block.BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Places the block for the context, fires NeoForge's place event, calls the block's placed hook and uses up one item (not in creative). */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockState state = getPlacementState(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        var snapshot = net.neoforged.neoforge.common.util.BlockSnapshot.create(level.dimension(), level, pos, Block.UPDATE_ALL_IMMEDIATE);
        if (state == null || !placeBlock(context, state)) {
            return InteractionResult.FAIL;
        }
        Player player = context.getPlayer();
        // NeoForge's place event: a cancelled place puts the old block back and uses up nothing.
        if (net.neoforged.neoforge.event.EventHooks.onBlockPlace(player, snapshot, context.getClickedFace())) {
            snapshot.restore();
            return InteractionResult.FAIL;
        }
        ItemStack stack = context.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) {
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        if (player == null || !player.isCreative()) {
            stack.shrink(1);
        }
        // No place sound or game event is made in this stub, unlike Minecraft, which plays the
        // block's place sound.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        // Only survival is checked here, while Minecraft also refuses a state whose shape would
        // collide with an entity.
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        return context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL_IMMEDIATE);
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
