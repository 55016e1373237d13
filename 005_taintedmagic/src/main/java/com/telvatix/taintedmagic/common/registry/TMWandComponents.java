package com.telvatix.taintedmagic.common.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.IWandRodOnUpdate;
import thaumcraft.api.wands.StaffRod;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.warp.TCWarpEvents;

/**
 * Thaumcraft wand components registered by TaintedMagic: the warpwood wand
 * and staff rods and the shadowmetal and cloth wand caps. Runs only once.
 */
public final class TMWandComponents {
    /**
     * Only static registration logic; not meant to be instantiated.
     */
    private TMWandComponents() {}

    /**
     * Guarded by the synchronized bootstrap, so reads and writes happen under the class lock.
     */
    private static boolean initialized = false;

    /**
     * Item suppliers are resolved here through get(), so this must run after item registration;
     * later calls return at once, so components are built only once.
     */
    public static synchronized void bootstrap() {
        if (initialized) return;
        initialized = true;

        ResourceLocation warpwoodTexture = ResourceLocation.fromNamespaceAndPath(
                "taintedmagic", "textures/models/wand_rod_warpwood.png");

        // Warpwood rods recharge one vis of every primal per period; the
        // period shrinks as the wielder's permanent warp grows.
        IWandRodOnUpdate warpedVibration = (stack, player) -> {
            // Read each update; with more permanent warp the recharge interval below gets shorter.
            int warp = TCWarpEvents.getPermanentWarp(player);
            if (warp <= 0 || !(stack.getItem() instanceof TCFunctionalItems.WandCastingItem casting)) {
                return; // no permanent warp, no recharge
            }
            // 1200 ticks at warp 1, shorter with more warp, never below 1 tick.
            int rate = Math.max(1, Math.round(1200.0f / warp));
            // Uses the player's tick counter, so with several warpwood wands they all fire on the
            // same tick; e.g. warp 7 gives round(171.4) = 171 ticks.
            if (player.tickCount % rate != 0) {
                return;
            }
            for (Aspect aspect : Aspect.primals()) {
                casting.addVis(stack, aspect, 1, true);
            }
        };
        // Wand and staff share the texture and the recharge behaviour; the staff has twice the
        // capacity (500 vs 250).
        WandRod warpwoodRod = new WandRod("warpwood", 250,
                new ItemStack(TMItems.WARPWOOD_WAND_ROD.get()),
                16, warpedVibration, warpwoodTexture);
        warpwoodRod.setGlowing(true);

        StaffRod warpwoodStaff = new StaffRod("warpwood", 500,
                new ItemStack(TMItems.WARPWOOD_STAFF_ROD.get()),
                20, warpedVibration, warpwoodTexture);
        warpwoodStaff.setGlowing(true);
        warpwoodStaff.setRunes(true);

        // Constructing the cap is enough to register it; the result is not stored here.
        new WandCap("shadowmetal", 0.65f,
                new ItemStack(TMItems.SHADOWMETAL_WAND_CAP.get()), 12);
        new WandCap("cloth", 0.97f,
                new ItemStack(TMItems.CLOTH_WAND_CAP.get()), 2);
        new WandCap("crimsoncloth", 0.93f,
                new ItemStack(TMItems.CRIMSON_CLOTH_WAND_CAP.get()), 3);
        new WandCap("shadowcloth", 0.93f,
                new ItemStack(TMItems.SHADOW_CLOTH_WAND_CAP.get()), 4);
    }
}
