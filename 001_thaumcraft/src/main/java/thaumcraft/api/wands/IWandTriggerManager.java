package thaumcraft.api.wands;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Performs a wand trigger event at a block position.
 */
@FunctionalInterface
public interface IWandTriggerManager {
    /**
     * The event value selects which trigger runs. The return value reports whether a trigger was
     * performed at pos on the given face.
     */
    boolean performTrigger(Level world, ItemStack wand, Player player, BlockPos pos, Direction face, int event);
}
