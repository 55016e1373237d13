/*
 * Shows the jar stored in a held revolver as one slot and saves every change to that slot back
 * into the revolver's data. The constructor loads the jar from the revolver with writing switched
 * off. After that, the container's setChanged hook calls writeBack for every edit, whether it
 * comes from a click or a shift-click. The client learns the hand from a boolean the server writes
 * when it opens the menu, so both sides read the same revolver.
 */
package tb.common.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import tb.common.item.RevolverItem;
import tb.common.registry.TBMenuTypes;
import thaumcraft.api.aspects.IEssentiaContainerItem;

/**
 * The revolver's jar chamber: one slot for the essentia jar it reloads from, written back to the
 * held revolver whenever it changes. The buffer says whether the revolver is in the main hand.
 */
public class RevolverMenu extends AbstractContainerMenu {
    private final Player player;
    /**
     * The live stack in the player's hand, not a copy; writeBack changes it in place, and
     * stillValid compares it by identity.
     */
    private final ItemStack revolver;
    /**
     * True only while the constructor fills the slot, so that the initial load is not saved
     * straight back.
     */
    private boolean loading;
    private final SimpleContainer jar = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            writeBack();
        }
    };

    public RevolverMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // A missing buffer or a true flag means the main hand.
        this(id, inventory, buffer == null || buffer.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
    }

    public RevolverMenu(int id, Inventory inventory, InteractionHand hand) {
        super(TBMenuTypes.REVOLVER.get(), id);
        this.player = inventory.player;
        this.revolver = this.player.getItemInHand(hand);
        this.loading = true;
        this.jar.setItem(0, RevolverItem.storedJar(this.revolver, this.player.level()));
        this.loading = false;
        addSlot(new Slot(this.jar, 0, 80, 32) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Any essentia container is accepted, whatever aspects it holds.
                return stack.getItem() instanceof IEssentiaContainerItem;
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    private void writeBack() {
        if (!this.loading && this.revolver.getItem() instanceof RevolverItem) {
            RevolverItem.setStoredJar(this.revolver, this.jar.getItem(0), this.player.level());
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Identity comparison: once this exact stack leaves both hands or is replaced by another
        // stack, the menu closes.
        return player.getMainHandItem() == this.revolver || player.getOffhandItem() == this.revolver;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size() || !this.slots.get(index).hasItem()) {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(index);
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == 0) {
            // From the jar slot to player slots 1 to 36, filled from the end so the hotbar is
            // tried first.
            if (!moveItemStackTo(stack, 1, 37, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!(stack.getItem() instanceof IEssentiaContainerItem) || !moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // The source slot is emptied or updated; when it is the jar slot, the change reaches
        // writeBack through the container's setChanged.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }
}
