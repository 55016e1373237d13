/*
 * Opens a hover harness held in the player's inventory as one jar slot above the 36 player slots.
 * The stored jar is copied into a one-slot container, and each change to it calls writeBack, which
 * stores the slot back on the same harness stack. The server keeps the menu open only while that
 * exact stack stays in its slot, and clicks cannot move the harness.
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

import thaumcraft.common.items.JarBlockItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCMenuTypes;

/**
 * The opened hover harness: one slot for the essentia jar that fuels its flight, written back to
 * the harness whenever it changes. The buffer carries the harness's inventory slot.
 */
public final class HoverHarnessMenu extends AbstractContainerMenu {
	private final Inventory playerInventory; private final int harnessSlot; private final ItemStack harness; private boolean loading;
	private final SimpleContainer jar = new SimpleContainer(1) {@Override public void setChanged() {super.setChanged(); writeBack();}};
	public HoverHarnessMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {this(id, inventory, buffer == null ? inventory.selected : buffer.readVarInt());}
	public HoverHarnessMenu(int id, Inventory inventory, int harnessSlot) {
		super(TCMenuTypes.HOVER_HARNESS.get(), id);
		// Clamped to the inventory's 0..40 range. harness is the held stack itself, so writeBack
		// changes the item in place.
		playerInventory = inventory; this.harnessSlot = Math.max(0, Math.min(40, harnessSlot)); harness = inventory.getItem(this.harnessSlot);
		// loading stops the setItem call from writing the jar straight back while it is being
		// loaded.
		loading = true; jar.setItem(0, TCFunctionalItems.HoverHarnessItem.storedJar(harness)); loading = false;
		addSlot(new Slot(jar, 0, 80, 32) {
			@Override public boolean mayPlace(ItemStack stack) {return stack.getItem() instanceof JarBlockItem;}
			@Override public int getMaxStackSize() {return 1;}
		});
		for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
		for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
	}
	private void writeBack() {
		// Writing stops once the tracked stack is no longer a harness; an emptied slot passes an
		// empty stack to setStoredJar.
		if (loading || !(harness.getItem() instanceof TCFunctionalItems.HoverHarnessItem)) return;
		TCFunctionalItems.HoverHarnessItem.setStoredJar(harness, jar.getItem(0));
	}
	private int harnessMenuSlot() {
		// Hotbar slot 4 maps to menu slot 32 and inventory slot 20 maps to menu slot 12; armor and
		// offhand slots give -1.
		if (harnessSlot >= 0 && harnessSlot < 9) return 28 + harnessSlot;
		if (harnessSlot >= 9 && harnessSlot < 36) return 1 + harnessSlot - 9;
		return -1;
	}
	@Override public boolean stillValid(Player player) {
		ItemStack current = playerInventory.getItem(harnessSlot);
		return current.getItem() instanceof TCFunctionalItems.HoverHarnessItem && (player.level().isClientSide || current == harness);
	}
	@Override public void clicked(int slotId, int button, ClickType clickType, Player player) {
		if (slotId == harnessMenuSlot() || (clickType == ClickType.SWAP && button == harnessSlot)) return;
		super.clicked(slotId, button, clickType, player);
	}
	@Override public ItemStack quickMoveStack(Player player, int index) {
		if (index < 0 || index >= slots.size() || index == harnessMenuSlot() || !slots.get(index).hasItem()) return ItemStack.EMPTY;
		Slot slot = slots.get(index); ItemStack stack = slot.getItem(), copy = stack.copy();
		// Menu slots 1 to 36 are the player slots and are filled from the hotbar end; only jar
		// items go into slot 0.
		if (index == 0) {if (!moveItemStackTo(stack, 1, 37, true)) return ItemStack.EMPTY;}
		else if (!(stack.getItem() instanceof JarBlockItem) || !moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
		return copy;
	}
}
