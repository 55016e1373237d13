/*
 * Scribing tools that, used on a plain table block beside another one, turn the pair into a
 * two-block research table and place one copy of the tools inside it. useOn finds the partner
 * block and checks that the player may act on both positions. Only on the server does it then set
 * both block states, fill the block entity and spend the held item.
 */
package thaumcraft.common.items;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.IScribeTools;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.blocks.ResearchTableBlock;
import thaumcraft.common.registry.TCBlocks;

public final class ResearchScribingToolsItem extends Item implements IScribeTools {
    private static final Direction[] LEGACY_SEARCH_ORDER = {
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST
    };

    public ResearchScribingToolsItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // Any block other than a plain table is passed through untouched.
        if (!level.getBlockState(pos).is(TCBlocks.TABLE.get())) {
            return InteractionResult.PASS;
        }
        // Neighbours are tried in a fixed order, north, south, west, east, and the first that is
        // also a plain table becomes the partner; if none is, the use passes.
        for (Direction direction : LEGACY_SEARCH_ORDER) {
            BlockPos partner = pos.relative(direction);
            if (!level.getBlockState(partner).is(TCBlocks.TABLE.get())) {
                continue;
            }
            // A player barred from either block fails the whole use rather than converting only
            // one half; with no player these checks are skipped.
            if (player != null && (!player.mayInteract(level, pos) || !player.mayInteract(level, partner)
                    || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())
                    || !player.mayUseItemAt(partner, context.getClickedFace(), context.getItemInHand()))) {
                return InteractionResult.FAIL;
            }
            if (!level.isClientSide) {
                // The table faces counter-clockwise from the partner's direction, so a partner to
                // the north gives a table facing west. The clicked block becomes the left half and
                // the partner the right.
                Direction facing = direction.getCounterClockWise();
                BlockState state = TCBlocks.RESEARCH_TABLE.get().defaultBlockState()
                        .setValue(ResearchTableBlock.FACING, facing)
                        .setValue(ResearchTableBlock.RIGHT, false);
                level.setBlock(pos, state, Block.UPDATE_ALL);
                level.setBlock(partner, state.setValue(ResearchTableBlock.RIGHT, true), Block.UPDATE_ALL);
                if (level.getBlockEntity(pos) instanceof ResearchTableBlockEntity table) {
                    // The copy is taken before the held stack shrinks; in the other order a held
                    // stack of one would already be empty when copied.
                    table.setItem(0, context.getItemInHand().copyWithCount(1));
                }
                if (player == null || !player.getAbilities().instabuild) {
                    context.getItemInHand().shrink(1);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }
}
