/*
 * Gear that reports an integer warp amount for a given stack and player.
 */
package thaumcraft.api;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface IWarpingGear {
   int getWarp(ItemStack stack, Player player);
}
