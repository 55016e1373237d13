package thaumcraft.api;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.warp.TCWarpEvents;

/** Shortcuts for other mods onto the mod's own aspect, warp and wand logic. */
public final class ThaumcraftApiHelper {
    private ThaumcraftApiHelper() {
    }

    public static AspectList getObjectAspects(ItemStack stack) {
        return ItemAspectRegistry.getObjectTags(stack);
    }

    /** Adds temporary warp, or permanent warp when {@code temporary} is false. */
    public static void addWarpToPlayer(Player player, int amount, boolean temporary) {
        if (temporary) {
            TCWarpEvents.addTemporaryWarp(player, amount);
        } else {
            TCWarpEvents.addPermanentWarp(player, amount);
        }
    }

    public static void addStickyWarpToPlayer(Player player, int amount) {
        TCWarpEvents.addStickyWarp(player, amount);
    }

    /** Pays (or with {@code doit} false, checks) the cost from this wand; false if it is no wand or cannot pay. */
    public static boolean consumeVisFromWand(ItemStack wand, Player player, AspectList cost, boolean doit, boolean crafting) {
        return wand.getItem() instanceof TCFunctionalItems.WandCastingItem casting
                && casting.consumeVisCost(wand, player, cost, doit, crafting);
    }

    /** Pays the cost from the first wand in the player's inventory that can pay all of it. */
    public static boolean consumeVisFromInventory(Player player, AspectList cost) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (consumeVisFromWand(stack, player, cost, false, false)) {
                return consumeVisFromWand(stack, player, cost, true, false);
            }
        }
        return false;
    }
}
