/*
 * Makes void-metal shears and flint and steel that report one point of warp to Thaumcraft and
 * slowly mend their own damage. Both classes send their inventory ticks to one shared static
 * helper, so the mending rule lives in one place.
 */
package tb.common.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.Level;

import thaumcraft.api.IRepairable;
import thaumcraft.api.IWarpingGear;

/**
 * Void metal shears and flint and steel: the vanilla tools with one warp that mend one point of
 * durability every second while carried.
 */
public final class VoidUtilityItems {
    private VoidUtilityItems() {
    }

    /**
     * Acts only on the server and only on damaged stacks, so damage never drops below zero. The
     * holder's tick count limits it to one point per 20 ticks: a stack at damage 10 that ticks for
     * 100 ticks falls to 5.
     */
    static void regenerate(ItemStack stack, Entity entity) {
        if (!entity.level().isClientSide && stack.isDamaged() && entity.tickCount % 20 == 0) {
            stack.setDamageValue(stack.getDamageValue() - 1);
        }
    }

    public static class Shears extends ShearsItem implements IRepairable, IWarpingGear {
        public Shears(Item.Properties properties) {
            super(properties);
        }

        @Override
        public int getWarp(ItemStack stack, Player player) {
            // Fixed at one, whatever the stack or the player.
            return 1;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
            regenerate(stack, entity);
        }
    }

    public static class FlintAndSteel extends FlintAndSteelItem implements IRepairable, IWarpingGear {
        public FlintAndSteel(Item.Properties properties) {
            super(properties);
        }

        @Override
        public int getWarp(ItemStack stack, Player player) {
            return 1;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
            regenerate(stack, entity);
        }
    }
}
