/*
 * Builds the furnace screen's menu on both sides. The server passes the block entity and its live
 * data, while the client reads a block position from the buffer and gets plain data slots that
 * sync fills in. Both paths meet in one private constructor that adds the two furnace slots, the
 * 27 main-inventory slots, the 9 hotbar slots and then the five data values. The scaled getters
 * turn those synced values into gauge lengths in pixels, and quickMoveStack moves shift-clicked
 * stacks between the furnace and the player.
 */
package thaumcraft.common.menu;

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

import thaumcraft.common.blockentities.AlchemicalFurnaceBlockEntity;
import thaumcraft.common.registry.TCMenuTypes;

/**
 * Alchemical furnace menu: the input and fuel slots, and the synced cook, burn and vis gauges
 * (indices 0 cook, 1 burn, 2 current burn, 3 vis, 4 smelt time).
 */
public class AlchemicalFurnaceMenu extends AbstractContainerMenu {
    private static final int FURNACE_SLOTS = 2;
    private static final int DATA_COUNT = 5;
    /**
     * Exclusive end of the player slot range: 2 furnace slots plus 36 player slots gives 38, so
     * player slots are menu indices 2 to 37.
     */
    private static final int HOTBAR_END = FURNACE_SLOTS + 36;

    private final Container furnace;
    private final ContainerData data;

    public AlchemicalFurnaceMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, resolve(inventory, extraData), new SimpleContainerData(DATA_COUNT));
    }

    public AlchemicalFurnaceMenu(int containerId, Inventory inventory, AlchemicalFurnaceBlockEntity furnace) {
        this(containerId, inventory, furnace, furnace.dataAccess());
    }

    private AlchemicalFurnaceMenu(int containerId, Inventory inventory, Container furnace, ContainerData data) {
        super(TCMenuTypes.ALCHEMICAL_FURNACE.get(), containerId);
        // Both checks run before any slot is added, so a container or data source that is too
        // small fails here.
        checkContainerSize(furnace, FURNACE_SLOTS);
        checkContainerDataCount(data, DATA_COUNT);
        this.furnace = furnace;
        this.data = data;
        // Placement defers to the furnace's own canPlaceItem, so slots and automation share one rule.
        this.addSlot(new Slot(furnace, AlchemicalFurnaceBlockEntity.INPUT_SLOT, 80, 8) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return this.container.canPlaceItem(AlchemicalFurnaceBlockEntity.INPUT_SLOT, stack);
            }
        });
        this.addSlot(new Slot(furnace, AlchemicalFurnaceBlockEntity.FUEL_SLOT, 80, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return this.container.canPlaceItem(AlchemicalFurnaceBlockEntity.FUEL_SLOT, stack);
            }
        });
        // Inventory indices 9 to 35 are the main grid, laid out in rows of nine on an 18-pixel
        // pitch.
        for (int row = 0; row < 3; ++row)
            for (int column = 0; column < 9; ++column)
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; ++column)
            this.addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        this.addDataSlots(data);
    }

    /**
     * A null buffer, or a position that no longer holds a furnace, yields an empty two-slot
     * container so the menu can still be built.
     */
    private static Container resolve(Inventory inventory, RegistryFriendlyByteBuf extraData) {
        if (extraData != null && inventory.player.level().getBlockEntity(extraData.readBlockPos())
                instanceof AlchemicalFurnaceBlockEntity furnace) {
            return furnace;
        }
        return new SimpleContainer(FURNACE_SLOTS);
    }

    public boolean isBurning() {
        return data.get(1) > 0;
    }

    /** Remaining burn time as a share of the current fuel's, in pixels. */
    public int getBurnTimeRemainingScaled(int pixels) {
        int current = data.get(2);
        // The share is remaining burn (index 1) over the current fuel's full burn (index 2); for
        // example 50 of 200 on a 14-pixel bar gives 50 * 14 / 200 = 3. A current burn of zero or
        // less returns 0 to avoid dividing by it.
        return current <= 0 ? 0 : data.get(1) * pixels / current;
    }

    public int getCookProgressScaled(int pixels) {
        // Clamping the smelt time to at least 1 avoids division by zero before it syncs; cook 100
        // of 200 on a 24-pixel arrow gives 12.
        int smeltTime = Math.max(1, data.get(4));
        return data.get(0) * pixels / smeltTime;
    }

    public int getContentsScaled(int pixels) {
        // Vis at index 3 is shown as a share of the furnace's MAX_VIS.
        return data.get(3) * pixels / AlchemicalFurnaceBlockEntity.MAX_VIS;
    }

    @Override
    public boolean stillValid(Player player) {
        return furnace.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Furnace slots empty into the player range, filled from the end, so the hotbar is tried
        // before the main grid.
        if (index < FURNACE_SLOTS) {
            if (!this.moveItemStackTo(stack, FURNACE_SLOTS, HOTBAR_END, true)) return ItemStack.EMPTY;
        } else if (furnace.canPlaceItem(AlchemicalFurnaceBlockEntity.FUEL_SLOT, stack)
                && this.moveItemStackTo(stack, 1, 2, false)) {
            // moved into the fuel slot
        } else if (!furnace.canPlaceItem(AlchemicalFurnaceBlockEntity.INPUT_SLOT, stack)
                || !this.moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // An unchanged count means nothing moved, so EMPTY is returned and onTake is not fired.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
