/*
 * Lets an item stack act as a pouch whose focus stacks can be read and replaced.
 */
package thaumcraft.api.wands;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public interface IFocusPouch {

    NonNullList<ItemStack> getFocusPouchContents(ItemStack pouch);

    boolean setFocusPouchContents(ItemStack pouch, List<ItemStack> contents);
}
