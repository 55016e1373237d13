/*
 * Builds the container menu for the arcane contemplator. It has two machine slots, then 27
 * inventory and 9 hotbar slots, plus a ContainerData whose values the getters read at indices 0 to
 * 8. On the server the block entity serves as both container and data source. On the client, a
 * block position read from the opening buffer picks the container, and menu syncing fills a local
 * SimpleContainerData. Shift-clicks go through quickMoveStack, which offers a stack to the two
 * machine slots first and otherwise moves it between inventory and hotbar.
 */
package thaumcraft.celestial.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumcraft.celestial.common.blockentity.ArcaneContemplatorBlockEntity;
import thaumcraft.celestial.common.registry.CelestialMenus;

/**
 * Menu layout:
 *
 *   0 research note   1 knowledge fragments
 *   2-28              player inventory
 *   29-37             hotbar
 */
public final class ArcaneContemplatorMenu extends AbstractContainerMenu {

    /**
     * These are menu slot indices used as exclusive ends for moveItemStackTo: PLAYER_END is 29,
     * the first hotbar slot, and HOTBAR_END is 38, one past the last.
     */
    private static final int PLAYER_START = 2;
    private static final int PLAYER_END = PLAYER_START + 27;
    private static final int HOTBAR_END = PLAYER_END + 9;

    private final Container contemplator;
    private final ContainerData data;

    public ArcaneContemplatorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        // Client side: the data slots are filled by sync.
        this(id, inventory, resolve(inventory, buffer), new SimpleContainerData(ArcaneContemplatorBlockEntity.DATA_COUNT));
    }

    /**
     * On the server side, dataAccess supplies the live values that addDataSlots syncs to the
     * viewing client.
     */
    public ArcaneContemplatorMenu(int id, Inventory inventory, ArcaneContemplatorBlockEntity contemplator) {
        this(id, inventory, contemplator, contemplator.dataAccess());
    }

    private ArcaneContemplatorMenu(int id, Inventory inventory, Container contemplator, ContainerData data) {
        super(CelestialMenus.ARCANE_CONTEMPLATOR.get(), id);
        // This requires at least two container slots, which is why resolve's fallback container
        // also has 2.
        checkContainerSize(contemplator, 2);
        checkContainerDataCount(data, ArcaneContemplatorBlockEntity.DATA_COUNT);
        this.contemplator = contemplator;
        this.data = data;

        // The container decides what each slot takes: unfinished notes, knowledge fragments.
        addSlot(new Slot(contemplator, ArcaneContemplatorBlockEntity.NOTE_SLOT, 36, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(getContainerSlot(), stack);
            }

            @Override
            public int getMaxStackSize() {
                // The note slot takes one item whatever the stack's own limit is.
                return 1;
            }
        });
        addSlot(new Slot(contemplator, ArcaneContemplatorBlockEntity.FRAGMENT_SLOT, 72, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return container.canPlaceItem(getContainerSlot(), stack);
            }
        });
        // Main inventory indices 9 to 35 are placed in rows 18 pixels apart. Row 1, column 2 is
        // inventory index 2 + 9 + 9 = 20, at x 44 and y 192.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 174 + row * 18));
            }
        }
        // Hotbar inventory indices 0 to 8 sit in one row at y 232, becoming menu slots 29 to 37.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 232));
        }
        // Registering the data makes changed values sync to the client, which is where the
        // client-side SimpleContainerData gets its contents.
        addDataSlots(data);
    }

    /**
     * Without a buffer, or when the position holds some other block entity, an empty two-slot
     * container lets the menu still be built.
     */
    private static Container resolve(Inventory inventory, RegistryFriendlyByteBuf buffer) {
        if (buffer != null && inventory.player.level().getBlockEntity(buffer.readBlockPos())
                instanceof ArcaneContemplatorBlockEntity contemplator) {
            return contemplator;
        }
        return new SimpleContainer(2);
    }

    /**
     * Each getter reads a fixed index, so these must follow the order of the block entity's data;
     * on the client they return the last synced values.
     */
    public int progress() { return data.get(0); }
    public int targetProgress() { return data.get(1); }
    public int mindEssentia() { return data.get(2); }
    public int mechanismEssentia() { return data.get(3); }
    public int waterVis() { return data.get(4); }
    public int earthVis() { return data.get(5); }
    public int orderVis() { return data.get(6); }
    public int boostTicks() { return data.get(7); }
    public int status() { return data.get(8); }

    @Override
    public boolean stillValid(Player player) {
        return contemplator.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // An out-of-range index or an empty slot returns EMPTY, which signals that nothing moved.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot source = slots.get(index);
        if (!source.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = source.getItem();
        ItemStack copy = stack.copy();
        // A stack from a machine slot goes to the player area, with reverse set so the hotbar end
        // is tried first.
        if (index < PLAYER_START) {
            if (!moveItemStackTo(stack, PLAYER_START, HOTBAR_END, true)) return ItemStack.EMPTY;
        } else if (slots.get(0).mayPlace(stack)) {
            if (!moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else if (slots.get(1).mayPlace(stack)) {
            if (!moveItemStackTo(stack, 1, PLAYER_START, false)) return ItemStack.EMPTY;
        } else if (index < PLAYER_END) {
            if (!moveItemStackTo(stack, PLAYER_END, HOTBAR_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, PLAYER_START, PLAYER_END, false)) {
            return ItemStack.EMPTY;
        }

        // An emptied source is cleared through setByPlayer, while a partial move only marks the
        // slot changed.
        if (stack.isEmpty()) source.setByPlayer(ItemStack.EMPTY);
        else source.setChanged();
        // When the count did not change, returning EMPTY stops the caller from repeating the
        // shift-click; otherwise the pre-move copy is returned.
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        source.onTake(player, stack);
        return copy;
    }
}
