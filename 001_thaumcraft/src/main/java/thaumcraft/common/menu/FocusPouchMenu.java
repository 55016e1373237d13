/*
 * Opens a focus pouch held in the player's inventory as SLOT_COUNT slots of one focus each, above
 * the 36 player slots. The constructor copies the pouch's stored foci into a SimpleContainer. Each
 * later change to that container calls writeBack, which stores every slot back on the same
 * ItemStack. The server closes the menu once that exact stack leaves its slot, and clicks cannot
 * move the pouch while it is open.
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

import thaumcraft.common.items.FocusPouchAccess;
import thaumcraft.common.items.FocusPouchItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCMenuTypes;

/**
 * The opened focus pouch: SLOT_COUNT slots that take one focus each, written back to the held
 * pouch whenever they change.
 */
public final class FocusPouchMenu extends AbstractContainerMenu {
	private final Inventory playerInventory; private final int pouchSlot; private final ItemStack pouch; private boolean loading;
	/**
	 * A player click also reaches setChanged, so every slot change rewrites the pouch.
	 */
	private final SimpleContainer foci = new SimpleContainer(FocusPouchItem.SLOT_COUNT) {@Override public void setChanged() {super.setChanged(); writeBack();}};
	/**
	 * With no buffer, the selected hotbar slot is taken as the pouch slot.
	 */
	public FocusPouchMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {this(id, inventory, buffer == null ? inventory.selected : buffer.readVarInt());}
	public FocusPouchMenu(int id, Inventory inventory, int pouchSlot) {
		super(TCMenuTypes.FOCUS_POUCH.get(), id);
		// Clamped to 0..40, the player inventory's index range. pouch holds the stack object
		// itself, so writes land on the held item.
		playerInventory = inventory; this.pouchSlot = Math.max(0, Math.min(40, pouchSlot)); pouch = inventory.getItem(this.pouchSlot);
		// Set around the fill so that each setItem's setChanged does not write back a half-filled
		// list.
		loading = true;
		var contents = FocusPouchAccess.contents(pouch);
		// Stored stacks beyond the slot count are not loaded.
		for (int i = 0; i < Math.min(contents.size(), foci.getContainerSize()); i++) foci.setItem(i, contents.get(i));
		loading = false;
		for (int i = 0; i < FocusPouchItem.SLOT_COUNT; i++) addSlot(new Slot(foci, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
			@Override public boolean mayPlace(ItemStack stack) {return stack.getItem() instanceof TCFunctionalItems.FocusItem;}
			@Override public int getMaxStackSize() {return 1;}
		});
		for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
		for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
	}
	// copies the slots into the pouch's stored contents; skipped while the slots are being filled from it
	private void writeBack() {
		if (loading || !FocusPouchAccess.isFocusPouch(pouch)) return;
		var contents = new java.util.ArrayList<ItemStack>();
		for (int i = 0; i < foci.getContainerSize(); i++) contents.add(foci.getItem(i));
		FocusPouchAccess.setContents(pouch, contents);
	}
	private int pouchMenuSlot() {
		// Hotbar 0..8 maps to the last nine menu slots, main inventory 9..35 to the 27 before them.
		int base = FocusPouchItem.SLOT_COUNT;
		// Inventory slot 3 maps to SLOT_COUNT + 30 and slot 12 maps to SLOT_COUNT + 3; armor and
		// offhand slots give -1.
		if (pouchSlot >= 0 && pouchSlot < 9) return base + 27 + pouchSlot;
		if (pouchSlot >= 9 && pouchSlot < 36) return base + pouchSlot - 9;
		return -1;
	}
	@Override public boolean stillValid(Player player) {
		ItemStack current = playerInventory.getItem(pouchSlot);
		// The client checks only the item type. The server also needs the same stack object, so a
		// replaced pouch closes the menu.
		return FocusPouchAccess.isFocusPouch(current) && (player.level().isClientSide || current == pouch);
	}
	@Override public void clicked(int slotId, int button, ClickType clickType, Player player) {
		// The pouch itself cannot be moved while it is open.
		if (slotId == pouchMenuSlot() || (clickType == ClickType.SWAP && button == pouchSlot)) return;
		super.clicked(slotId, button, clickType, player);
	}
	@Override public ItemStack quickMoveStack(Player player, int index) {
		int pouchSlots = FocusPouchItem.SLOT_COUNT;
		if (index < 0 || index >= slots.size() || index == pouchMenuSlot() || !slots.get(index).hasItem()) return ItemStack.EMPTY;
		Slot slot = slots.get(index); ItemStack stack = slot.getItem(), copy = stack.copy();
		// Out of the pouch, foci go to the player slots starting from the hotbar end; into it,
		// only focus items are moved.
		if (index < pouchSlots) {if (!moveItemStackTo(stack, pouchSlots, slots.size(), true)) return ItemStack.EMPTY;}
		else if (!(stack.getItem() instanceof TCFunctionalItems.FocusItem) || !moveItemStackTo(stack, 0, pouchSlots, false)) return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
		return copy;
	}
}
