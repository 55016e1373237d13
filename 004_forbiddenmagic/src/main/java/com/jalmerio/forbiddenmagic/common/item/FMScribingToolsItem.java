/*
 * Turns two adjacent plain tables into a two-block research table when the tool is used on one of
 * them. Clicking a table makes useOn check its four horizontal neighbours for a second table. It
 * checks the player's permissions on both blocks. On the server it then replaces both blocks and
 * stores one copy of the tool in the new table.
 */
package com.jalmerio.forbiddenmagic.common.item;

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

public final class FMScribingToolsItem extends Item implements IScribeTools {
    private static final Direction[] SEARCH = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    public FMScribingToolsItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // Anything other than a plain table returns PASS, so other handlers can still act on the
        // click.
        if (!level.getBlockState(pos).is(TCBlocks.TABLE.get())) return InteractionResult.PASS;

        // Neighbours are checked in the order north, south, west, east, and the first table found
        // becomes the partner. A denied permission on that partner returns FAIL at once, and no
        // later direction is tried.
        for (Direction direction : SEARCH) {
            BlockPos partner = pos.relative(direction);
            if (!level.getBlockState(partner).is(TCBlocks.TABLE.get())) continue;
            if (player != null && (!player.mayInteract(level, pos) || !player.mayInteract(level, partner)
                    || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())
                    || !player.mayUseItemAt(partner, context.getClickedFace(), context.getItemInHand()))) {
                return InteractionResult.FAIL;
            }
            if (!level.isClientSide) {
                // The facing is derived from where the partner lies. For example, a partner to the
                // EAST gives a counter-clockwise facing of NORTH.
                Direction facing = direction.getCounterClockWise();
                BlockState state = TCBlocks.RESEARCH_TABLE.get().defaultBlockState()
                        .setValue(ResearchTableBlock.FACING, facing)
                        .setValue(ResearchTableBlock.RIGHT, false);
                // Flag 3 updates neighbours and sends the change to clients. The clicked block is
                // the left half (RIGHT false) and the partner is the right half.
                level.setBlock(pos, state, 3);
                level.setBlock(partner, state.setValue(ResearchTableBlock.RIGHT, true), 3);
                // Only the clicked half's block entity receives the tool copy, in slot 0.
                if (level.getBlockEntity(pos) instanceof ResearchTableBlockEntity table)
                    table.setItem(0, context.getItemInHand().copyWithCount(1));
                // A null player still consumes the tool; only creative (instabuild) players keep
                // it.
                if (player == null || !player.getAbilities().instabuild) context.getItemInHand().shrink(1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }
}
