/*
 * Reports the runic charge that an item stack carries, as an int.
 */
package thaumcraft.api;

import net.minecraft.world.item.ItemStack;

public interface IRunicArmor {
   int getRunicCharge(ItemStack stack);
}
