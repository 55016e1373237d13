package com.jalmerio.forbiddenmagic.common;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.worldgen.village.TCVillageWorldgen;

/**
 * The profane-wand trade: sold by Thaumcraft's wizard villager at level 3,
 * bought for 8-12 emeralds and a stick.
 */
public final class FMVillagerTrades {
    private FMVillagerTrades() {}

    public static void onTrades(VillagerTradesEvent event) {
        if (event.getType() != TCVillageWorldgen.WIZARD.get()) return;
        // Added to the level-3 trade list. Price is 8 + (0..4), so 8 to 12 emeralds.
        event.getTrades().get(3).add((trader, random) -> profaneOffer(8 + random.nextInt(5)));
    }

    /** The single offer: a profane wand with iron caps, filled with every primal aspect. */
    public static MerchantOffer profaneOffer(int emeralds) {
        // A new wand is built for each generated offer, so trades never share a stack.
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("profane", "iron", false);
        // If the created stack is not a casting wand, it is sold without vis.
        if (wand.getItem() instanceof TCFunctionalItems.WandCastingItem wandItem) {
            for (Aspect aspect : Aspect.primals()) {
                // Fills every primal aspect to that wand's maximum.
                wandItem.storeVis(wand, aspect, wandItem.getMaxVis(wand));
            }
        }
        // No uses yet, 6 uses maximum, 10 villager XP, a 0.05 price multiplier and 0 demand.
        return new MerchantOffer(
                new ItemCost(Items.EMERALD, emeralds),
                Optional.of(new ItemCost(Items.STICK)),
                wand, 0, 6, 10, 0.05f, 0);
    }
}
