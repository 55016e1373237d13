// Stand-in for JEI's IStackHelper: an item stack's unique id (item id plus subtype data).
package mezz.jei.api.helpers;

import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.world.item.ItemStack;

public interface IStackHelper {
    Object getUidForStack(ItemStack stack, UidContext context);
}
