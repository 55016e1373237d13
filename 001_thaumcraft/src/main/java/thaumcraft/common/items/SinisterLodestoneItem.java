/*
 * Item that checks, on the server and every inventory tick, whether a dark aura node lies in the
 * holder's view cone, seen from the eyes along the look direction. It stores the answer as an
 * Active flag in the stack's custom data, which isActive reads back.
 */
package thaumcraft.common.items;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumcraft.common.world.AuraNodeWorldData;

public final class SinisterLodestoneItem extends Item {
    public static final String ACTIVE_TAG = "Active";

    public SinisterLodestoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        if (level instanceof ServerLevel serverLevel) {
            boolean active = AuraNodeWorldData.get(serverLevel)
                    .findDarkNodeInViewCone(entity.getEyePosition(), entity.getLookAngle())
                    .isPresent();
            setActive(stack, active);
        }
        super.inventoryTick(stack, level, entity, slotId, selected);
    }

    public static boolean isActive(ItemStack stack) {
        // A stack without custom data or without the key reads as inactive.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getBoolean(ACTIVE_TAG);
    }

    public static void setActive(ItemStack stack, boolean active) {
        // Writing only when the flag changes leaves the stack's data untouched on the many ticks
        // where the answer stays the same.
        if (isActive(stack) == active) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(ACTIVE_TAG, active));
    }
}
