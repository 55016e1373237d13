// Stand-in for Minecraft's Villager: its data, trades, trade experience and brain in plain fields.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private final MerchantOffers offers = new MerchantOffers();
    private int villagerXp;
    private boolean tradesChosen;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Brain<Villager> getBrain() {
        return (Brain<Villager>) super.getBrain();
    }

    /** A new brain for the villager's new job; its memories carry over. */
    public void refreshBrain(ServerLevel level) {
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData villagerData) {
        this.villagerData = villagerData;
    }

    /** A villager with a job picks its first trades the first time they are asked for. */
    public MerchantOffers getOffers() {
        if (!tradesChosen && villagerData.getProfession() != VillagerProfession.NONE) {
            tradesChosen = true;
            updateTrades();
        }
        return offers;
    }

    /** Adds two of the listings kept for its job at its level (fewer when fewer are listed). */
    protected void updateTrades() {
        it.unimi.dsi.fastutil.ints.Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = VillagerTrades.TRADES.get(villagerData.getProfession());
        VillagerTrades.ItemListing[] listings = byLevel == null ? null : byLevel.get(villagerData.getLevel());
        if (listings == null) {
            return;
        }
        java.util.List<VillagerTrades.ItemListing> left = new java.util.ArrayList<>(java.util.Arrays.asList(listings));
        for (int added = 0; added < 2 && !left.isEmpty(); ) {
            MerchantOffer offer = left.remove(getRandom().nextInt(left.size())).getOffer(this, getRandom());
            if (offer != null) {
                offers.add(offer);
                added++;
            }
        }
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int villagerXp) {
        this.villagerXp = villagerXp;
    }

    /** Whether any trade has been used since the last restock. */
    public boolean shouldRestock() {
        return offers.stream().anyMatch(MerchantOffer::needsRestock);
    }

    public void restock() {
        offers.forEach(MerchantOffer::resetUses);
    }
}
