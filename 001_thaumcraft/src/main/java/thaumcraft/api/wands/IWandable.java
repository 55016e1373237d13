/*
 * Callbacks for things a wand acts on: a right-click at a block position, a right-click with no
 * position that returns a stack, a call on each tick while in use, and release with the use count.
 */
package thaumcraft.api.wands;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface IWandable {

    InteractionResult onWandRightClick(Level world, ItemStack wandstack, Player player, BlockPos pos, Direction side);

    ItemStack onWandRightClick(Level world, ItemStack wandstack, Player player);

    void onUsingWandTick(ItemStack wandstack, Player player, int count);

    void onWandStoppedUsing(ItemStack wandstack, Level world, Player player, int count);
}
