/*
 * Extends IRepairable with a repair callback that takes the player and an iteration count and
 * returns a boolean.
 */
package thaumcraft.api;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface IRepairableExtended extends IRepairable {
   boolean doRepair(ItemStack stack, Player player, int iterations);
}
