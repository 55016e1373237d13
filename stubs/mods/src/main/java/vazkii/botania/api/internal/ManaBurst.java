// Stand-in for Botania's ManaBurst: a flying mana burst, which knows the lens it was shot through.
package vazkii.botania.api.internal;

import net.minecraft.world.item.ItemStack;

public interface ManaBurst {
    ItemStack getSourceLens();
}
