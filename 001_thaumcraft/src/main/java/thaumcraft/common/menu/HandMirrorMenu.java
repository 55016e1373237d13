/*
 * Works as a one-slot drop box opened from a hand mirror in a given inventory slot. On the server,
 * any item that lands in the input slot goes to `HandMirrorItem.transport` with the mirror, and
 * the slot is cleared when transport succeeds. The mirror stack is captured at open. On the
 * server, `stillValid` requires that same instance to stay in its slot, and clicks or hotbar swaps
 * that would move it are blocked. When the menu closes, whatever is left in the input slot is
 * dropped at the player.
 */
package thaumcraft.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.items.TCItemBehaviors;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMenuTypes;

public final class HandMirrorMenu extends AbstractContainerMenu {
	private final Inventory playerInventory; private final int mirrorSlot; private final ItemStack mirror; private boolean sending;
	/**
	 * Every change to the input slot runs through `setChanged`, so placing by click, shift-click
	 * or drag all trigger a send.
	 */
	private final SimpleContainer input = new SimpleContainer(1) {@Override public void setChanged() {super.setChanged(); sendInput();}};
	/**
	 * The client reads the mirror's inventory slot from the buffer; without a buffer the selected
	 * hotbar slot is used.
	 */
	public HandMirrorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {this(id, inventory, buffer == null ? inventory.selected : buffer.readVarInt());}
	public HandMirrorMenu(int id, Inventory inventory, int mirrorSlot) {
		super(TCMenuTypes.HAND_MIRROR.get(), id);
		// Clamped to 0..40, the range of the player's main, armour and offhand indices.
		playerInventory = inventory; this.mirrorSlot = Math.max(0, Math.min(40, mirrorSlot)); mirror = inventory.getItem(this.mirrorSlot);
		addSlot(new Slot(input, 0, 80, 24) {
			// The mirror cannot be put into its own input.
			@Override public boolean mayPlace(ItemStack stack) {return !stack.is(TCItems.HAND_MIRROR.get());}
		});
		for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
		for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
	}
	// sends whatever lands in the input slot through the mirror; the flag guards against re-entry from setItem
	private void sendInput() {
		if (sending || playerInventory.player.level().isClientSide) return;
		ItemStack stack = input.getItem(0); if (stack.isEmpty()) return;
		// `input.setItem` below calls `setChanged` again, and the flag makes that inner call
		// return at once.
		sending = true;
		// When transport fails, the item stays in the input slot and is dropped on close.
		if (mirror.is(TCItems.HAND_MIRROR.get()) && TCItemBehaviors.HandMirrorItem.transport(mirror, stack, playerInventory.player)) input.setItem(0, ItemStack.EMPTY);
		sending = false;
	}
	/**
	 * Maps an inventory index to a menu index: hotbar 0..8 becomes 28..36 and main 9..35 becomes
	 * 1..27; for example slot 3 gives 31 and slot 20 gives 12. Armour and offhand have no menu
	 * slot and give -1.
	 */
	private int mirrorMenuSlot() {
		if (mirrorSlot >= 0 && mirrorSlot < 9) return 28 + mirrorSlot;
		if (mirrorSlot >= 9 && mirrorSlot < 36) return 1 + mirrorSlot - 9;
		return -1;
	}
	@Override public boolean stillValid(Player player) {
		ItemStack current = playerInventory.getItem(mirrorSlot);
		// The client only checks the item type, while the server also needs the exact stack
		// captured at open.
		return mirror.is(TCItems.HAND_MIRROR.get()) && current.is(TCItems.HAND_MIRROR.get()) && (player.level().isClientSide || current == mirror);
	}
	@Override public void clicked(int slotId, int button, ClickType clickType, Player player) {
		// The mirror's own slot cannot be clicked, nor its hotbar key swapped, so it cannot be moved
		// while the menu is open.
		if (slotId == mirrorMenuSlot() || (clickType == ClickType.SWAP && button == mirrorSlot)) return;
		super.clicked(slotId, button, clickType, player);
	}
	@Override public void removed(Player player) {
		// Removing without an update skips `setChanged`, so closing does not start another
		// transport.
		super.removed(player); ItemStack stack = input.removeItemNoUpdate(0);
		if (!player.level().isClientSide && !stack.isEmpty()) player.drop(stack, false);
	}
	@Override public ItemStack quickMoveStack(Player player, int index) {
		// The mirror's own slot cannot be shift-clicked.
		if (index < 0 || index >= slots.size() || index == mirrorMenuSlot() || !slots.get(index).hasItem()) return ItemStack.EMPTY;
		Slot slot = slots.get(index); ItemStack stack = slot.getItem(), copy = stack.copy();
		if (stack.is(TCItems.HAND_MIRROR.get())) return ItemStack.EMPTY;
		// Input goes back into the inventory from the hotbar end first; anything else is moved
		// into the input slot, whose change sends it through the mirror.
		if (index == 0) {if (!moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;}
		else if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
		// The pre-move copy is returned even after a partial move.
		return copy;
	}
}
