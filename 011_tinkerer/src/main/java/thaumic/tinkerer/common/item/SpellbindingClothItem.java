/*
 * Plain cloth item that can't be repaired with materials and never shows an enchantment glint; its
 * colour is derived from wear.
 */
package thaumic.tinkerer.common.item;

import java.awt.Color;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SpellbindingClothItem extends Item{
    public SpellbindingClothItem(Properties properties){
        super(properties);
    }

    public static int legacyColor(ItemStack stack){
        // The floor of 1 avoids dividing by zero for stacks with no durability. With max 100 and
        // damage 50, remaining is 0.5, so saturation is 0.25 at hue 0.75; a fully worn cloth comes
        // out white.
        int maximum = Math.max(1, stack.getMaxDamage());
        float remaining = (maximum - stack.getDamageValue()) / (float)maximum;
        return Color.HSBtoRGB(0.75F, remaining * 0.5F, 1F);
    }

    @Override
    public boolean isFoil(ItemStack stack){
        return false;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate){
        return false;
    }
}
