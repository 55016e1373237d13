// Stand-in for Minecraft's ShieldItem: the item class of a shield (callers only tell it apart by its class).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
