package thaumcraft.api.nodes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Lets an item decide whether its holder can see nodes.
 */
public interface IRevealer {

	/**
	 * Return true to show nodes
	 */
	boolean showNodes(ItemStack stack, LivingEntity viewer);
}
