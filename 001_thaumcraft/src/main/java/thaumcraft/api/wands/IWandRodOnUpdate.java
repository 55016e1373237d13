package thaumcraft.api.wands;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Per-tick update callback for a wand rod.
 */
@FunctionalInterface
public interface IWandRodOnUpdate {
    /**
     * Called each tick with the wand stack and the player holding it.
     */
    void onUpdate(ItemStack wand, Player player);
}
