/*
 * Maps a crafted stack to the warp it grants: one point when it is any of eight listed items,
 * otherwise zero, with no state kept between calls.
 */
package thaumcraft.common.warp;

import net.minecraft.world.item.ItemStack;

import thaumcraft.common.registry.TCItems;

/**
 * Crafting-warp table: crafting any of the listed items grants one point of warp.
 */
public final class CraftingWarpRegistry
{
    private CraftingWarpRegistry() {}

    public static int getWarp(ItemStack crafted)
    {
        // Only the item type is compared and the stack count is never read, so crafting a stack of
        // several still yields 1.
        if (crafted.is(TCItems.FOCUS_HELLBAT.get())
            || crafted.is(TCItems.SINISTER_LODESTONE.get())
            || crafted.is(TCItems.BRAIN_JAR.get())
            || crafted.is(TCItems.BUCKET_DEATH.get())
            || crafted.is(TCItems.BOTTLED_TAINT.get())
            || crafted.is(TCItems.GOLEM_FLESH.get())
            || crafted.is(TCItems.FOCUS_PRIMAL.get())
            || crafted.is(TCItems.STAFF_ROD_PRIMAL.get())) return 1;
        return 0;
    }
}
