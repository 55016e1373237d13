// Stand-in for AE2's AppEngCraftingSlot: an output slot showing a crafting result; nothing can be placed in it.
package appeng.menu.slot;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import appeng.api.inventories.InternalInventory;

public class AppEngCraftingSlot extends AppEngSlot {
    private final Player player;

    public AppEngCraftingSlot(Player player, InternalInventory output) {
        super(output, 0);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
