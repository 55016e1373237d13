// Stand-in for AE2's MEStorageMenu: a terminal menu over a host's storage, paid for with its grid's power.
package appeng.menu.me.common;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionHost;
import appeng.api.stacks.AEFluidKey;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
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

    /** The client-side repo: what the grid stores, and what its patterns can craft, as the terminal last saw them. */
    public IClientRepo getClientRepo() {
        return () -> {
            java.util.Set<GridInventoryEntry> entries = new java.util.LinkedHashSet<>();
            IGridNode node = getActionHost() == null ? null : getActionHost().getActionableNode();
            java.util.Set<appeng.api.stacks.AEKey> craftable = node == null || node.getGrid() == null ? java.util.Set.of()
                    : node.getGrid().getService(appeng.api.networking.crafting.ICraftingService.class).getCraftables();
            appeng.api.stacks.KeyCounter stored = storage.getAvailableStacks();
            stored.forEach(e -> entries.add(new GridInventoryEntry(e.getKey(), e.getLongValue(), craftable.contains(e.getKey()))));
            craftable.stream().filter(key -> stored.get(key) == 0).forEach(key -> entries.add(new GridInventoryEntry(key, 0, true)));
            return entries;
        };
    }

    /**
     * A click in the terminal's storage area, on the repo entry of that serial (-1: none): sent from the client to the
     * server, where EMPTY_ITEM pours the carried container's fluid into the network, paid for with grid power.
     */
    public void handleInteraction(long serial, appeng.helpers.InventoryAction action) {
        if (isClientSide()) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new appeng.core.network.serverbound.MEInteractionPacket(containerId, serial, action));
            return;
        }
        ItemStack carried = getCarried();
        IFluidHandlerItem handler = carried.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (action != appeng.helpers.InventoryAction.EMPTY_ITEM || handler == null) {
            return;
        }
        FluidStack held = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        AEFluidKey key = AEFluidKey.of(held);
        long room = key == null ? 0 : StorageHelper.poweredInsert(energySource, storage, key, held.getAmount(), getActionSource(), Actionable.SIMULATE);
        // Only what the container gives up whole (a bucket: all or nothing) goes in.
        FluidStack drained = room <= 0 ? FluidStack.EMPTY : handler.drain(held.copyWithAmount((int) room), IFluidHandler.FluidAction.EXECUTE);
        if (drained.isEmpty()) {
            return;
        }
        StorageHelper.poweredInsert(energySource, storage, key, drained.getAmount(), getActionSource(), Actionable.MODULATE);
        carried.shrink(1);
        if (carried.isEmpty()) {
            setCarried(handler.getContainer());
        } else {
            getPlayerInventory().placeItemBackInInventory(handler.getContainer());
        }
    }

    /** No player slot is locked: a terminal part is not an item held in the inventory. */
    public boolean isPlayerInventorySlotLocked(int slot) {
        return false;
    }
}
