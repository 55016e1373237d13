// Stand-in for NeoForge's ItemExpireEvent: posted when an item entity's lifetime runs out; extra life keeps it in the world.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;

public class ItemExpireEvent extends ItemEvent {
    private int extraLife;

    public ItemExpireEvent(ItemEntity entityItem) {
        super(entityItem);
    }

    public int getExtraLife() {
        return extraLife;
    }

    public void addExtraLife(int extraLife) {
        this.extraLife += extraLife;
    }
}
