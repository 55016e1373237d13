// Stand-in for NeoForge's VillagerTradingManager: when the server starts, each profession's trade listings go through VillagerTradesEvent and are kept for villagers.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

public final class VillagerTradingManager {
    private VillagerTradingManager() {
    }

    /** Mods add each registered profession's listings per level (1-5); the result replaces the kept trades. */
    public static void loadTrades() {
        VillagerTrades.TRADES.clear();
        for (VillagerProfession profession : BuiltInRegistries.registry(Registries.VILLAGER_PROFESSION)) {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                trades.put(level, new ArrayList<>());
            }
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> listings = new Int2ObjectOpenHashMap<>();
            trades.int2ObjectEntrySet().forEach(entry -> listings.put(entry.getIntKey(), entry.getValue().toArray(VillagerTrades.ItemListing[]::new)));
            VillagerTrades.TRADES.put(profession, listings);
        }
    }
}
