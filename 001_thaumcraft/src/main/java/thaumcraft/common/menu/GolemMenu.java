/*
 * Lets a player edit a golem's item filters, behaviour toggles and filter colours. Filters are
 * ghost items: six visible slots mirror one page of the golem's filter list, copied into a local
 * container. Clicks on those slots rewrite the golem's filter through `setFilter` and never move
 * real items. On the server, `broadcastChanges` refreshes ten data values: core, toggle bitmask,
 * filter count, page, and a colour for each visible slot. The client reads its state from these
 * values. The server constructor begins configuration on the golem and `removed` ends it.
 */
package thaumcraft.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.registry.TCMenuTypes;

public final class GolemMenu extends AbstractContainerMenu {
	/**
	 * Button ids: 0..5 step the colour of a visible slot back, 32..37 step it forward, 64..71 flip
	 * toggle bits 0..7, and 80 and 81 turn the page.
	 */
	public static final int VISIBLE_FILTERS = 6, BUTTON_COLOR_PREVIOUS = 0, BUTTON_COLOR_NEXT = 32, BUTTON_TOGGLE = 64, BUTTON_PAGE_PREVIOUS = 80, BUTTON_PAGE_NEXT = 81;
	/**
	 * Four fixed values plus one colour per visible slot, so `DATA_COUNT` is 10.
	 */
	private static final int DATA_CORE = 0, DATA_TOGGLES = 1, DATA_FILTER_COUNT = 2, DATA_PAGE = 3, DATA_COLORS = 4, DATA_COUNT = DATA_COLORS + VISIBLE_FILTERS;
	private final ThaumcraftGolemEntity golem; private final SimpleContainer visibleFilters = new SimpleContainer(VISIBLE_FILTERS); private final ContainerData data;
	/**
	 * The page field only changes on the server; the client sees the page through `page()`.
	 */
	private int page; private boolean configurationStarted;
	/**
	 * Client constructor; `golem` is null when the id from the buffer does not resolve to a golem,
	 * and the accessors below check for that.
	 */
	public GolemMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {this(id, inventory, resolve(inventory, buffer));}
	/**
	 * Both constructors start with a blank data array; only the server fills it, through
	 * `refreshData`.
	 */
	public GolemMenu(int id, Inventory inventory, ThaumcraftGolemEntity golem) {this(id, inventory, golem, new SimpleContainerData(DATA_COUNT));}
	private GolemMenu(int id, Inventory inventory, ThaumcraftGolemEntity golem, ContainerData data) {
		super(TCMenuTypes.GOLEM.get(), id);
		this.golem = golem; this.data = data; checkContainerDataCount(data, DATA_COUNT);
		// Ghost slots are menu indices 0..5, laid out as three columns of two; for example i = 3
		// gives column 1, row 1, at x 128, y 47.
		for (int i = 0; i < VISIBLE_FILTERS; i++) addSlot(new GhostFilterSlot(visibleFilters, i, 100 + i / 2 * 28, 16 + i % 2 * 31));
		// Player slots follow as menu indices 6..32 (main) and 33..41 (hotbar).
		for (int row = 0; row < 3; row++) for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
		for (int column = 0; column < 9; column++) addSlot(new Slot(inventory, column, 8 + column * 18, 142));
		addDataSlots(data);
		// Only the server opens a configuration session, and `reloadVisibleFilters` also pushes
		// the first data sync through `broadcastChanges`.
		if (golem != null && !inventory.player.level().isClientSide) {golem.beginConfiguration(); configurationStarted = true; reloadVisibleFilters();}
	}
	private static ThaumcraftGolemEntity resolve(Inventory inventory, RegistryFriendlyByteBuf buffer) {
		// A missing buffer looks up id -1.
		int entityId = buffer == null ? -1 : buffer.readVarInt();
		Entity entity = inventory.player.level().getEntity(entityId);
		if (entity instanceof ThaumcraftGolemEntity golem) return golem;
		return null;
	}
	public ThaumcraftGolemEntity golem() {return golem;}
	public int core() {return data.get(DATA_CORE);}
	/**
	 * Bits outside 0..7 read as off.
	 */
	public boolean toggle(int bit) {return bit >= 0 && bit < 8 && (data.get(DATA_TOGGLES) & 1 << bit) != 0;}
	public int filterCount() {return data.get(DATA_FILTER_COUNT);}
	public int page() {return data.get(DATA_PAGE);}
	/**
	 * Ceiling division with a minimum of one page; for example 13 filters gives (13 + 5) / 6 = 3
	 * pages, and 0 filters gives 1.
	 */
	public int pageCount() {return Math.max(1, (filterCount() + VISIBLE_FILTERS - 1) / VISIBLE_FILTERS);}
	public int color(int visibleSlot) {return visibleSlot >= 0 && visibleSlot < VISIBLE_FILTERS ? data.get(DATA_COLORS + visibleSlot) : -1;}
	public boolean hasFilters() {return ThaumcraftGolemEntity.coreHasFilters(core()) && filterCount() > 0;}
	public boolean hasColorControls() {return golem != null && golem.getUpgradeAmount(4) > 0;}
	public boolean hasMatchingControls() {return ThaumcraftGolemEntity.coreCanSort(core()) && golem != null && golem.getUpgradeAmount(5) > 0;}
	public boolean hasOrderControls() {return golem != null && golem.getUpgradeAmount(4) > 0;}
	@Override public boolean clickMenuButton(Player player, int id) {
		if (golem == null || !golem.canConfigure(player)) return false;
		// The id is decoded by range; for example id 33 steps the colour of visible slot 1
		// forward.
		if (id >= BUTTON_COLOR_PREVIOUS && id < BUTTON_COLOR_PREVIOUS + VISIBLE_FILTERS) return changeColor(id - BUTTON_COLOR_PREVIOUS, -1);
		if (id >= BUTTON_COLOR_NEXT && id < BUTTON_COLOR_NEXT + VISIBLE_FILTERS) return changeColor(id - BUTTON_COLOR_NEXT, 1);
		if (id >= BUTTON_TOGGLE && id < BUTTON_TOGGLE + 8) {
			int bit = id - BUTTON_TOGGLE; if (!canToggle(bit)) return false;
			golem.setToggle(bit, !golem.getToggle(bit)); broadcastChanges(); return true;
		}
		// Turning the page reloads the ghost slots and resyncs the colours of the new page.
		if (id == BUTTON_PAGE_PREVIOUS && page > 0) {page--; reloadVisibleFilters(); return true;}
		if (id == BUTTON_PAGE_NEXT && page + 1 < serverPageCount()) {page++; reloadVisibleFilters(); return true;}
		return false;
	}
	// which toggle bits the current core exposes; bits 5+ need a sorting core with upgrade 5
	private boolean canToggle(int bit) {
		// Bits 5..7 need a sorting core and upgrade 5, whatever the core is.
		if (bit >= 5) return ThaumcraftGolemEntity.coreCanSort(golem.getCore()) && golem.getUpgradeAmount(5) > 0;
		// Core 0 only allows bit 0, core 4 allows bits 1..4 when it has upgrade 4, core 8 allows
		// bits 0..2, and any other core allows none.
		return switch (golem.getCore()) {
			case 0 -> bit == 0;
			case 4 -> hasOrderControls() && bit >= 1 && bit <= 4;
			case 8 -> bit <= 2;
			default -> false;
		};
	}
	/**
	 * Colours cycle through -1..15 and wrap: stepping back from -1 gives 15, and stepping forward
	 * from 15 gives -1.
	 */
	private boolean changeColor(int visibleSlot, int direction) {
		int actual = actualSlot(visibleSlot); if (actual < 0 || golem.getUpgradeAmount(4) <= 0) return false;
		int color = golem.getFilterColor(actual) + direction;
		if (color < -1) color = 15;
		if (color > 15) color = -1;
		// The filter item stays as it is; only its colour changes.
		golem.setFilter(actual, golem.getFilter(actual), color);
		broadcastChanges(); return true;
	}
	@Override public void clicked(int slotId, int button, ClickType clickType, Player player) {
		// Only ghost slots 0..5 leave the vanilla click path, so a client click on them changes
		// nothing locally and the server's edit arrives through the slot sync.
		if (slotId < 0 || slotId >= VISIBLE_FILTERS) {super.clicked(slotId, button, clickType, player); return;}
		if (!player.level().isClientSide && golem != null && golem.canConfigure(player)) editGhostFilter(slotId, button, clickType);
	}
	private void editGhostFilter(int visibleSlot, int button, ClickType clickType) {
		if (golem == null) return;
		int actual = actualSlot(visibleSlot); if (actual < 0) return;
		ItemStack cursor = getCarried(); ItemStack old = golem.getFilter(actual), replacement = old.copy();
		// Shift-click, middle-click and throw all clear the filter.
		if (clickType == ClickType.QUICK_MOVE || clickType == ClickType.CLONE || clickType == ClickType.THROW) replacement = ItemStack.EMPTY;
		else if (clickType == ClickType.PICKUP) {
			if (!cursor.isEmpty()) {
				if (!validFilter(cursor)) return;
				// Core 0 with a left click keeps the carried count, capped at the stack size; for
				// example 40 carried items give a filter of 40, while a right click or any other
				// core gives 1.
				int count = core() == 0 && button == 0 ? Math.min(cursor.getCount(), cursor.getMaxStackSize()) : 1;
				replacement = cursor.copyWithCount(Math.max(1, count));
			} else if (!old.isEmpty()) {
				// With an empty cursor, a right click adds one and a left click removes one; a
				// filter of 1 reduced to 0 is cleared.
				int count = old.getCount() + (button == 1 ? 1 : -1);
				replacement = count <= 0 ? ItemStack.EMPTY : old.copyWithCount(Math.min(old.getMaxStackSize(), count));
			}
		} else return;
		golem.setFilter(actual, replacement, golem.getFilterColor(actual));
		reloadVisibleFilters();
	}
	/**
	 * Core 5 only accepts items that expose the item fluid-handler capability; every other core
	 * accepts anything.
	 */
	private boolean validFilter(ItemStack stack) {return core() != 5 || stack.getCapability(Capabilities.FluidHandler.ITEM) != null;}
	private int actualSlot(int visibleSlot) {
		// For example page 1, visible slot 2 gives filter 8, or -1 when the golem has fewer filter
		// slots.
		int actual = page * VISIBLE_FILTERS + visibleSlot;
		return golem != null && actual >= 0 && actual < golem.filterSlots() ? actual : -1;
	}
	/**
	 * The server counts pages from the golem directly, because the data values are written from
	 * this state.
	 */
	private int serverPageCount() {return golem == null ? 1 : Math.max(1, (golem.filterSlots() + VISIBLE_FILTERS - 1) / VISIBLE_FILTERS);}
	/**
	 * Copies are shown, so the ghost container never holds the golem's own stored stacks.
	 */
	private void reloadVisibleFilters() {for (int i = 0; i < VISIBLE_FILTERS; i++) {int actual = actualSlot(i); visibleFilters.setItem(i, actual < 0 ? ItemStack.EMPTY : golem.getFilter(actual).copy());} broadcastChanges();}
	/**
	 * Data is only recomputed on the server side with a golem; otherwise this is the plain vanilla
	 * sync.
	 */
	@Override public void broadcastChanges() {if (golem != null && !golem.level().isClientSide) refreshData(); super.broadcastChanges();}
	private void refreshData() {
		data.set(DATA_CORE, golem.getCore());
		int toggles = 0;
		// Packs toggles 0..7 into one integer, bit n for toggle n, which `toggle(int)` unpacks.
		for (int bit = 0; bit < 8; bit++) if (golem.getToggle(bit)) toggles |= 1 << bit;
		data.set(DATA_TOGGLES, toggles);
		data.set(DATA_FILTER_COUNT, golem.filterSlots());
		data.set(DATA_PAGE, page);
		for (int i = 0; i < VISIBLE_FILTERS; i++) {int actual = actualSlot(i); data.set(DATA_COLORS + i, actual < 0 ? -1 : golem.getFilterColor(actual));}
	}
	/**
	 * A shift-click on a player slot places a ghost copy in the first empty filter slot, on any
	 * page; ghost slots and golemless menus do nothing.
	 */
	@Override public ItemStack quickMoveStack(Player player, int index) {
		if (index < VISIBLE_FILTERS || index >= slots.size()) return ItemStack.EMPTY;
		Slot source = slots.get(index);
		if (!source.hasItem() || golem == null || !golem.canConfigure(player)) return ItemStack.EMPTY;
		ItemStack stack = source.getItem();
		if (!validFilter(stack)) return ItemStack.EMPTY;
		// Each core uses the same count rule as a left-click placement, and the first empty slot
		// found takes the copy.
		for (int i = 0; i < golem.filterSlots(); i++) if (golem.getFilter(i).isEmpty()) {
			int count = core() == 0 ? Math.min(stack.getCount(), stack.getMaxStackSize()) : 1;
			// only a ghost copy is stored; the source stack stays, so nothing is reported as moved
			golem.setFilter(i, stack.copyWithCount(count), golem.getFilterColor(i)); reloadVisibleFilters(); return ItemStack.EMPTY;
		}
		// No empty filter slot means nothing changes.
		return ItemStack.EMPTY;
	}
	/**
	 * Drag-splitting skips ghost slots, so they can only be edited through `clicked`.
	 */
	@Override public boolean canDragTo(Slot slot) {return !(slot instanceof GhostFilterSlot) && super.canDragTo(slot);}
	@Override public boolean stillValid(Player player) {return golem != null && golem.canConfigure(player);}
	/**
	 * Only the server sets the flag, so configuration ends once, on the side that began it.
	 */
	@Override public void removed(Player player) {super.removed(player); if (configurationStarted && golem != null) {golem.endConfiguration(); configurationStarted = false;}}
	private static final class GhostFilterSlot extends Slot {
		private GhostFilterSlot(Container container, int slot, int x, int y) {super(container, slot, x, y);}
		/**
		 * Blocking pickup and placement keeps the vanilla slot logic from moving real items into
		 * or out of the ghost display.
		 */
		@Override public boolean mayPickup(Player player) {return false;}
		@Override public boolean mayPlace(ItemStack stack) {return false;}
	}
}
