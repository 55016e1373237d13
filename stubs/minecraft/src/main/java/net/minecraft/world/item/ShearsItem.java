// Stand-in for Minecraft's ShearsItem: the item class of shears (callers only tell it apart by its class).
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) {
        super(properties);
    }
}
