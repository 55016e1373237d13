// Stand-in for Minecraft's CrossbowItem: the item class of a crossbow (callers only tell it apart by its class).
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
