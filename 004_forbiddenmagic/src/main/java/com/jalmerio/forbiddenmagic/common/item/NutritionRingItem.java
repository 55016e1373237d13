/*
 * A Curios accessory that can only go into slots whose identifier is "ring", both by direct equip
 * and by right-click equip.
 */
package com.jalmerio.forbiddenmagic.common.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class NutritionRingItem extends Item implements ICurioItem {
    public NutritionRingItem(Properties properties) { super(properties); }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        return "ring".equals(context.identifier());
    }

    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) { return canEquip(context, stack); }
}
