/*
 * Armor piece that adds one extra attribute modifier, applied to the total, on top of the parent's
 * defaults in the piece's own slot group. Chestplate adds 20% max health, leggings 50% knockback
 * resistance and boots 10% movement speed; any other type returns the base modifiers unchanged.
 */
package tb.common.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class BloodyArmorItem extends ThaumicArmorItem {
   /**
    * Each piece uses its own id under the thaumicbases namespace, so the three modifiers stay
    * distinct.
    */
   private static final ResourceLocation MAX_HEALTH_ID = id("bloody_chestplate.max_health");
   private static final ResourceLocation KNOCKBACK_ID = id("bloody_leggings.knockback_resistance");
   private static final ResourceLocation MOVEMENT_SPEED_ID = id("bloody_boots.movement_speed");

   public BloodyArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, int visDiscount, Item.Properties properties) {
      super(material, type, visDiscount, properties);
   }

   /**
    * With ADD_MULTIPLIED_TOTAL, 20 max health becomes 20 * 1.2 = 24 when no other multiplier
    * applies.
    */
   public ItemAttributeModifiers getDefaultAttributeModifiers() {
      ItemAttributeModifiers base = super.getDefaultAttributeModifiers();
      EquipmentSlotGroup slot = EquipmentSlotGroup.bySlot(this.getEquipmentSlot());
      return switch (this.getType()) {
         case CHESTPLATE -> base.withModifierAdded(Attributes.MAX_HEALTH, new AttributeModifier(MAX_HEALTH_ID, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), slot);
         case LEGGINGS -> base.withModifierAdded(
            Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(KNOCKBACK_ID, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), slot
         );
         case BOOTS -> base.withModifierAdded(Attributes.MOVEMENT_SPEED, new AttributeModifier(MOVEMENT_SPEED_ID, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), slot);
         default -> base;
      };
   }

   private static ResourceLocation id(String path) {
      return ResourceLocation.fromNamespaceAndPath("thaumicbases", path);
   }
}
