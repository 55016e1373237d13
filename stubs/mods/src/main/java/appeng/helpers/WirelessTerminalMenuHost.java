// Stand-in for AE2's WirelessTerminalMenuHost: a held wireless terminal as the host of a terminal menu.
package appeng.helpers;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;

/**
 * Holds player, stack and node only; unlike AE2's host, it makes no range or power checks.
 */
public class WirelessTerminalMenuHost implements ITerminalHost, IActionHost {
    private final Player player;
    private final ItemStack stack;
    private final IGridNode node;

    public WirelessTerminalMenuHost(Player player, ItemStack stack, IGridNode node) {
        this.player = player;
        this.stack = stack;
        this.node = node;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public MEStorage getInventory() {
        return node.getGrid().getStorageService().getInventory();
    }

    @Override
    public IGridNode getActionableNode() {
        return node;
    }
}
