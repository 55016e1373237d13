/*
 * Lets an item stack decide, for a given living entity, whether in-game popups are shown.
 */
package thaumcraft.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IGoggles {
   boolean showIngamePopups(ItemStack stack, LivingEntity entity);
}
