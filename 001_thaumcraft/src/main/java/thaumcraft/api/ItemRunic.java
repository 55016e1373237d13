/*
 * Simple item that reports the same runic charge, fixed at construction, for every stack.
 */
package thaumcraft.api;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemRunic extends Item implements IRunicArmor {
   int charge;

   /**
    * Uses default item properties.
    */
   public ItemRunic(int charge) {
      this(charge, new Item.Properties());
   }

   public ItemRunic(int charge, Item.Properties properties) {
      super(properties);
      this.charge = charge;
   }

   @Override // thaumcraft.api.IRunicArmor
   public int getRunicCharge(ItemStack stack) {
      return this.charge;
   }
}
