// Stand-in for AE2's MEStorageMenu: a terminal menu over a host's storage, paid for with its grid's power.
package appeng.menu.me.common;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionHost;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.menu.AEBaseMenu;

public class MEStorageMenu extends AEBaseMenu {
    protected final MEStorage storage;
    protected final IEnergySource energySource;
    private final ITerminalHost host;

    public MEStorageMenu(MenuType<?> menuType, int id, Inventory ip, ITerminalHost host) {
        this(menuType, id, ip, host, true);
    }

    public MEStorageMenu(MenuType<?> menuType, int id, Inventory ip, ITerminalHost host, boolean bindInventory) {
        super(menuType, id, ip, host);
        this.host = host;
        this.storage = host.getInventory();
        this.energySource = (double amt, Actionable mode, PowerMultiplier mult) -> {
            IGridNode node = host instanceof IActionHost actionHost ? actionHost.getActionableNode() : null;
            return node == null || node.getGrid() == null ? 0
                    : node.getGrid().getEnergyService().extractAEPower(amt, mode, mult);
        };
    }

    public ITerminalHost getHost() {
        return host;
    }

    public IActionHost getActionHost() {
        return host instanceof IActionHost actionHost ? actionHost : null;
    }

    /** Connected when the host is not on a grid node, or its node is on a grid. */
    public ILinkStatus getLinkStatus() {
        IActionHost actionHost = getActionHost();
        return ILinkStatus.of(actionHost == null || actionHost.getActionableNode() != null
                && actionHost.getActionableNode().getGrid() != null);
    }

    public boolean canInteractWithGrid() {
        return getLinkStatus().connected();
    }

    /** Where the menu's host is; here the host itself (see MenuLocators). */
    public Object getLocator() {
        return host;
    }

    /** The client-side repo; client sync does nothing in the stand-in, so there is none. */
    public IClientRepo getClientRepo() {
        return null;
    }

    /** No player slot is locked: a terminal part is not an item held in the inventory. */
    public boolean isPlayerInventorySlotLocked(int slot) {
        return false;
    }
}
