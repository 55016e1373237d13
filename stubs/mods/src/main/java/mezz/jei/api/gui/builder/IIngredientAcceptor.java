// Stand-in for JEI's IIngredientAcceptor: takes the item stacks of a slot or of a recipe's invisible ingredients.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    THIS addItemStack(ItemStack stack);

    THIS addItemStacks(List<ItemStack> stacks);
}
