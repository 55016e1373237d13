// Stand-in for Minecraft's BucketItem: a bucket holding one fluid (the fluid's placing is the game's, not modelled).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getFluid() {
        return content;
    }
}
