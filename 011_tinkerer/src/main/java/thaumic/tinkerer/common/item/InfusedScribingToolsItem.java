/*
 * Scribing tools used on a Thaumcraft table that has another table beside it. They merge the two
 * into one research table, facing sideways to the pair, and put a one-item copy of the tools into
 * the new table's first slot. Outside creative mode, one tool is taken from the held stack.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.IScribeTools;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.blocks.ResearchTableBlock;
import thaumcraft.common.registry.TCBlocks;

/**
 * Scribing tools that convert two adjacent tables into a research table and
 * place a single copy of themselves in it.
 */
public final class InfusedScribingToolsItem extends Item implements IScribeTools {
    /** Order in which neighbouring tables are searched. */
    private static final Direction[] LEGACY_SEARCH_ORDER = {
        Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    public InfusedScribingToolsItem(Properties properties) { super(properties); }

    /**
     * Always shows the enchantment glint.
     */
    @Override public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // The clicked block must itself be a plain table.
        if (!level.getBlockState(pos).is(TCBlocks.TABLE.get())) return InteractionResult.PASS;
        // The first neighbour in search order wins: with tables both north and east of the clicked
        // one, the north table is used.
        for (Direction direction : LEGACY_SEARCH_ORDER) {
            BlockPos partner = pos.relative(direction);
            if (!level.getBlockState(partner).is(TCBlocks.TABLE.get())) continue;
            // The player must be able to interact with both blocks and use the item at both; when
            // there is no player, these checks are skipped.
            if (player != null && (!player.mayInteract(level, pos) || !player.mayInteract(level, partner)
                    || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())
                    || !player.mayUseItemAt(partner, context.getClickedFace(), context.getItemInHand()))) {
                return InteractionResult.FAIL;
            }
            if (!level.isClientSide) {
                // Facing is the search direction turned counter-clockwise; for a partner found to
                // the north, the table faces west.
                Direction facing = direction.getCounterClockWise();
                BlockState state = TCBlocks.RESEARCH_TABLE.get().defaultBlockState()
                        .setValue(ResearchTableBlock.FACING, facing)
                        .setValue(ResearchTableBlock.RIGHT, false);
                // The clicked block becomes the left half (RIGHT false) and the partner the right
                // half; both are set with full block updates.
                level.setBlock(pos, state, Block.UPDATE_ALL);
                level.setBlock(partner, state.setValue(ResearchTableBlock.RIGHT, true), Block.UPDATE_ALL);
                if (level.getBlockEntity(pos) instanceof ResearchTableBlockEntity table) {
                    // Only the clicked block's entity receives the copy, placed in slot 0.
                    table.setItem(0, context.getItemInHand().copyWithCount(1));
                }
                // Creative players keep their tools; with no player, one tool is still taken from
                // the stack.
                if (player == null || !player.getAbilities().instabuild) {
                    context.getItemInHand().shrink(1);
                }
            }
            // Returns success on both sides once a partner passes the checks; the blocks change
            // only on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // No neighbouring table was found, so the click falls through.
        return InteractionResult.PASS;
    }
}
