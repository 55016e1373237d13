/*
 * Fixes how long using this item takes at USE_DURATION ticks for every stack and user, half a
 * second at the usual 20 ticks per second.
 */
package thaumcraft.common.items;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MeatNuggetItem extends Item {
    public static final int USE_DURATION = 10;

    public MeatNuggetItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }
}
