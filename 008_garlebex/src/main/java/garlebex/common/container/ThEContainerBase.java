package garlebex.common.container;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Base container class for Thaumic Energistics AE2-based menus.
 * Provides standard player inventory layout using AE2's coordinates.
 */
public abstract class ThEContainerBase extends AbstractContainerMenu {

    // AE2 GUI constants
    public static final int AE2_IMAGE_HEIGHT = 253;
    /**
     * Hotbar Y is 169 + 3 * 18 + 4 = 227, a 4px gap below the three main rows.
     */
    public static final int AE2_PLAYER_INV_Y = 169;
    public static final int AE2_HOTBAR_Y = 227;
    public static final int AE2_PLAYER_INV_X = 8;

    protected final Inventory playerInv;
    protected final int playerInvStart;

    protected ThEContainerBase(MenuType<?> menuType, int containerId, Inventory playerInv, int customSlotCount) {
        super(menuType, containerId);
        this.playerInv = playerInv;
        this.playerInvStart = customSlotCount;
        // Adds 36 player slots: 27 main, then 9 hotbar.
        addPlayerInventory(customSlotCount);
    }

    private void addPlayerInventory(int startIndex) {
        // Main inventory (3 rows of 9)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 0 to 8 are the hotbar, so main rows start at 9. Row 2, col 8
                // gives 35.
                addSlot(new Slot(playerInv, col + row * 9 + 9,
                        AE2_PLAYER_INV_X + col * 18, AE2_PLAYER_INV_Y + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInv, col, AE2_PLAYER_INV_X + col * 18, AE2_HOTBAR_Y));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        ItemStack r = ItemStack.EMPTY;
        // idx must be a valid slot index; get throws otherwise.
        Slot s = this.slots.get(idx);
        if (s.hasItem()) {
            ItemStack st = s.getItem();
            // The copy is returned, so the caller sees the stack as it was before the move. EMPTY
            // means nothing moved.
            r = st.copy();
            // The constructor adds the 36 player slots first, so the menu's own slots follow them:
            // those go to the player slots, filled from the end; player slots go to the menu's own.
            if (idx >= 36) {
                if (!moveItemStackTo(st, 0, 36, true))
                    return ItemStack.EMPTY;
            } else {
                if (!moveItemStackTo(st, 36, slots.size(), false))
                    return ItemStack.EMPTY;
            }
            if (st.isEmpty()) s.set(ItemStack.EMPTY);
            else s.setChanged();
        }
        return r;
    }

    @Override
    public boolean stillValid(Player p) {
        // Always true, so the menu is never closed for distance or a missing block.
        return true;
    }
}
