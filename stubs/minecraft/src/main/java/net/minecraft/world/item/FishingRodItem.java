// Stand-in for Minecraft's FishingRodItem: the item class of fishing rods (casting a hook is drawing and world play, left out).
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }
}
