package thaumcraft.api.aspects;

import net.minecraft.world.item.ItemStack;

/** An item that carries essentia: phials, filled jars. */
public interface IEssentiaContainerItem {
    AspectList getAspects(ItemStack stack);

    void setAspects(ItemStack stack, AspectList aspects);
}
