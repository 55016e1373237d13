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

    public MerchantOffers getOffers() {
        return offers;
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
