/*
 * Contract for items that, given a clicked position, face and player, return the list of block
 * coordinates they act on. A second method decides whether a given axis should be shown.
 */
package thaumcraft.api;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface IArchitect {

   /**
    * Axis values passed to showAxis.
    */
   public enum EnumAxis {
      X,
      Y,
      Z
   }

   ArrayList<BlockCoordinates> getArchitectBlocks(ItemStack stack, Level world, BlockPos pos, Direction side, Player player);

   boolean showAxis(ItemStack stack, Level world, Player player, BlockPos pos, EnumAxis axis);
}
