// Stand-in for NeoForge's BasicItemListing: a fixed trade of one stack for another.
package net.neoforged.neoforge.common;

import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public class BasicItemListing implements VillagerTrades.ItemListing {
    protected final ItemStack price;
    protected final ItemStack forSale;
    protected final int maxTrades;
    protected final int xp;
    protected final float priceMult;

    public BasicItemListing(ItemStack price, ItemStack forSale, int maxTrades, int xp, float priceMult) {
        this.price = price;
        this.forSale = forSale;
        this.maxTrades = maxTrades;
        this.xp = xp;
        this.priceMult = priceMult;
    }

    @Override
    public MerchantOffer getOffer(Entity trader, RandomSource random) {
        // The second cost is always empty here, while NeoForge's listing can also ask for a second
        // stack.
        return new MerchantOffer(new ItemCost(price.getItem(), price.getCount()), Optional.empty(), forSale.copy(), 0, maxTrades, xp, priceMult, 0);
    }
}
