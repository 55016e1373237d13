// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative item picker, on its item tabs or on the survival-inventory tab.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private boolean inventoryTabSelected;

    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), player.getInventory(), Component.empty());
    }

    /** Whether the survival-inventory tab is the one shown. */
    public boolean isInventoryOpen() {
        return inventoryTabSelected;
    }

    public void selectInventoryTab(boolean selected) {
        this.inventoryTabSelected = selected;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        /**
         * Ignores the player and adds no slots, unlike Minecraft's picker menu, which holds a grid
         * of item slots and the hotbar.
         */
        public ItemPickerMenu(Player player) {
            super(null, 0);
        }

        @Override
        public boolean stillValid(Player player) {
            return player.getInventory().stillValid(player);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }
    }
}
