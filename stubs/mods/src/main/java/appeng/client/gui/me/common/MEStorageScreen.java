// Stand-in for AE2's MEStorageScreen: the screen of a storage terminal menu, showing the menu's repo as slots in its grid, where a click with a fluid container empties it into the network.
package appeng.client.gui.me.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.network.PacketDistributor;

import appeng.api.stacks.GenericStack;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.StackWithBounds;
import appeng.client.gui.style.ScreenStyle;
import appeng.core.network.serverbound.MEInteractionPacket;
import appeng.helpers.InventoryAction;
import appeng.menu.me.common.GridInventoryEntry;
import appeng.menu.me.common.MEStorageMenu;

public class MEStorageScreen<C extends MEStorageMenu> extends AEBaseScreen<C> {
    /** The repo's entries, nine a row from the grid's top left (no scrolling here); laid out again each frame. */
    private final List<RepoSlot> repoSlots = new ArrayList<>();

    public MEStorageScreen(C menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    /**
     * A click in the storage grid (nine columns from its top left down to the inventory label) with a carried container
     * holding a fluid asks the server's menu to pour it into the network.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        IFluidHandlerItem fluids = menu.getCarried().getCapability(Capabilities.FluidHandler.ITEM);
        if (button == 0 && isHovering(9, 18, 9 * 18, inventoryLabelY - 18, mouseX, mouseY) && fluids != null
                && !fluids.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE).isEmpty()) {
            PacketDistributor.sendToServer(new MEInteractionPacket(menu.containerId, -1, InventoryAction.EMPTY_ITEM));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void init() {
        super.init();
        layOutRepoSlots();
    }

    /** A repo slot under the mouse is the hovered slot when no menu slot is. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        layOutRepoSlots();
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        if (hoveredSlot == null) {
            hoveredSlot = repoSlotAt(mouseX, mouseY);
        }
    }

    /** Over a repo slot, its entry's key with the stored amount. */
    @Override
    public StackWithBounds getStackUnderMouse(double mouseX, double mouseY) {
        StackWithBounds stack = super.getStackUnderMouse(mouseX, mouseY);
        RepoSlot slot = stack == null ? repoSlotAt(mouseX, mouseY) : null;
        return slot == null ? stack : new StackWithBounds(new GenericStack(slot.getEntry().getWhat(), slot.getEntry().getStoredAmount()),
                new Rect2i(leftPos + slot.x, topPos + slot.y, 16, 16));
    }

    private RepoSlot repoSlotAt(double mouseX, double mouseY) {
        for (RepoSlot slot : repoSlots) {
            if (isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    private void layOutRepoSlots() {
        repoSlots.clear();
        for (GridInventoryEntry entry : menu.getClientRepo().getAllEntries()) {
            int index = repoSlots.size();
            repoSlots.add(new RepoSlot(entry, 9 + index % 9 * 18, 18 + index / 9 * 18));
        }
    }
}
