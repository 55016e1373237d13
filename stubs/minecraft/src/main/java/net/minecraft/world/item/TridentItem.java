// Stand-in for Minecraft's TridentItem: the item class of a trident (callers only tell it apart by its class).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }
}
