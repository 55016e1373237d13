package thaumcraft.api.research;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Handlers return a result for a scan, or empty when nothing is found.
 */
@FunctionalInterface
public interface IScanEventHandler {

	/**
	 * Returns a scan result, or an empty optional if there is none
	 */
	Optional<ScanResult> scanPhenomena(ItemStack scanStack, Level world, Player player);
}
