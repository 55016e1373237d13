/*
 * Runs the screen of a focus-upgrading table: one focus slot, the player's 36 inventory slots and
 * nine synced integers. The server builds it around the block entity and its `dataAccess()`. The
 * client reads a block position, finds its local block entity and fills a fresh
 * `SimpleContainerData` through `addDataSlots` sync. The size, upgrade and rank getters, and the
 * six remaining primal amounts, come from those integers. Upgrade lists and costs are computed
 * from the focus in slot 0. A button click asks the block entity to start a craft, with a failure
 * sound when it refuses.
 */
package thaumcraft.common.menu;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.FocalManipulatorBlockEntity;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCMenuTypes;

public final class FocalManipulatorMenu extends AbstractContainerMenu {
	private final Container table; private final ContainerData data; private final Player player;
	/**
	 * Client-side constructor: the buffer holds the table's position, and the nine values stay
	 * zero until the server's first sync arrives.
	 */
	public FocalManipulatorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extraData) {this(id, inventory, resolve(inventory, extraData), new SimpleContainerData(9));}
	/**
	 * Server-side constructor: the block entity's own data is shared, so changes it makes reach
	 * the client through the data slots.
	 */
	public FocalManipulatorMenu(int id, Inventory inventory, FocalManipulatorBlockEntity table) {this(id, inventory, table, table.dataAccess());}
	private FocalManipulatorMenu(int id, Inventory inventory, Container table, ContainerData data) {
		super(TCMenuTypes.FOCAL_MANIPULATOR.get(), id);
		// Both checks throw when the container or data is too small, so the fixed indices 0 and
		// 0..8 used below are always in range.
		checkContainerSize(table, 1);
		checkContainerDataCount(data, 9);
		this.table = table; this.data = data; player = inventory.player;
		// Paired with `stopOpen` in `removed`, so every open is matched by a close.
		table.startOpen(inventory.player);
		addSlot(new Slot(table, 0, 88, 60) {
			// Only focus items may go in the table slot, whether placed by hand or by shift-click.
			@Override public boolean mayPlace(ItemStack stack) {return stack.getItem() instanceof TCFunctionalItems.FocusItem;}
		});
		// Menu slots 1..27 map to inventory indices 9..35; for example row 1, column 2 is
		// inventory 20, drawn at x 52, y 169.
		for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 16 + col * 18, 151 + row * 18));
		// Hotbar inventory indices 0..8 become menu slots 28..36.
		for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 16 + col * 18, 209));
		addDataSlots(data);
	}
	/**
	 * The position is consumed from the buffer here. A missing buffer, or a position without this
	 * block entity, gives an empty one-slot container, and then `clickMenuButton` always refuses.
	 */
	private static Container resolve(Inventory inventory, RegistryFriendlyByteBuf data) {
		return data != null && inventory.player.level().getBlockEntity(data.readBlockPos()) instanceof FocalManipulatorBlockEntity table ? table : new SimpleContainer(1);
	}
	public int size() {return data.get(0);}
	public int selectedUpgrade() {return data.get(1);}
	public int rank() {return data.get(2);}
	// data slots 3..8 hold the remaining primal amounts
	public int remainingTotal() {int total = 0; for (int i = 3; i < 9; i++) total += data.get(i); return total;}
	/**
	 * The i-th entry of `Aspect.primals()` is paired with data slot 3 + i, so this order must
	 * match the order the block entity writes.
	 */
	public AspectList remaining() {
		AspectList list = new AspectList();
		for (int i = 0; i < 6; i++) list.set(Aspect.primals().get(i), data.get(3 + i));
		return list;
	}
	/**
	 * Unlike the getters above, these read the focus currently in slot 0 directly instead of
	 * synced data.
	 */
	public List<FocusUpgrade> possible() {return FocusUpgrade.possible(table.getItem(0), player);}
	public List<FocusUpgrade> applied() {return FocusUpgrade.appliedTypes(table.getItem(0));}
	public int nextRank() {return FocusUpgrade.nextRank(table.getItem(0));}
	public AspectList previewCost(FocusUpgrade type) {return FocusUpgrade.primalCost(type, nextRank());}
	/**
	 * Negative ids and plain containers are refused; any other id is handed to `startCraft`
	 * unchanged.
	 */
	@Override public boolean clickMenuButton(Player player, int id) {
		if (id < 0 || !stillValid(player) || !(table instanceof FocalManipulatorBlockEntity blockEntity)) return false;
		boolean started = blockEntity.startCraft(id, player);
		// Played only on the server with a null player, so everyone nearby, the clicker included,
		// hears the failure.
		if (!started && !player.level().isClientSide) player.level().playSound(null, blockEntity.getBlockPos(), SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "craftfail")), SoundSource.BLOCKS, 0.33F, 1.0F);
		return started;
	}
	@Override public boolean stillValid(Player player) {return table.stillValid(player);}
	/**
	 * Routing: the focus slot goes back into the inventory, focus items go into slot 0, and other
	 * items move between the main inventory (1..27) and the hotbar (28..36).
	 */
	@Override public ItemStack quickMoveStack(Player player, int index) {
		if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
		Slot slot = slots.get(index); if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem(); ItemStack copy = stack.copy();
		if (index == 0) {if (!moveItemStackTo(stack, 1, 37, false)) return ItemStack.EMPTY;}
		else if (stack.getItem() instanceof TCFunctionalItems.FocusItem) {if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;}
		else if (index < 28) {if (!moveItemStackTo(stack, 28, 37, false)) return ItemStack.EMPTY;}
		else if (!moveItemStackTo(stack, 1, 28, false)) return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
		// An unchanged count means nothing moved, so EMPTY is returned.
		if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
		slot.onTake(player, stack); return copy;
	}
	/**
	 * Ends the viewing started in the constructor.
	 */
	@Override public void removed(Player player) {super.removed(player); table.stopOpen(player);}
}
