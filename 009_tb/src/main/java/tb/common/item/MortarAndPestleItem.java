/*
 * Acts as a reusable crafting tool: each craft leaves behind a copy carrying one more point of
 * damage, until the damage reaches the maximum.
 */
package tb.common.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MortarAndPestleItem extends Item {
    public MortarAndPestleItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        // A remainder exists only while the damage is below the maximum, so at full damage the
        // tool is consumed.
        return stack.getDamageValue() < stack.getMaxDamage();
    }

    @Override
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        if (!hasCraftingRemainingItem(stack))
            return ItemStack.EMPTY;
        // For example, a stack at damage 3 out of 64 leaves a single item at damage 4.
        ItemStack remainder = stack.copyWithCount(1);
        remainder.setDamageValue(stack.getDamageValue() + 1);
        return remainder;
    }
}
