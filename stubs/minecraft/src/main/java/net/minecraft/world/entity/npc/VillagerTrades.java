// Stand-in for Minecraft's VillagerTrades: how a trade listing makes an offer for a trader.
package net.minecraft.world.entity.npc;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public final class VillagerTrades {
    /** Each profession's listings per villager level (1-5), as the server start leaves them. */
    public static final java.util.Map<VillagerProfession, it.unimi.dsi.fastutil.ints.Int2ObjectMap<ItemListing[]>> TRADES = new java.util.HashMap<>();

    private VillagerTrades() {
    }

    @FunctionalInterface
    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
