/*
 * Backs a deconstruction table screen with one table slot, 36 player slots and one synced progress
 * value. The server builds it from the block entity and that entity's data. The client reads the
 * block position from the open packet and gets progress through addDataSlots. Button 1, handled on
 * the server, moves the table's current aspect into the player's research pool.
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

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.DeconstructionTableBlockEntity;
import thaumcraft.common.registry.TCMenuTypes;
import thaumcraft.common.research.TCResearchManager;

/**
 * Deconstruction table menu: one input slot and the break progress. Button 1 gives the broken-out
 * aspect to the player's research pool.
 */
public class DeconstructionTableMenu extends AbstractContainerMenu {
    public static final int BUTTON_TAKE_ASPECT = 1;
    private static final int TABLE_SLOTS = 1;
    /**
     * Exclusive end of the player slots, which are menu slots 1 to 36, so the value is 37.
     */
    private static final int HOTBAR_END = TABLE_SLOTS + 36;

    private final Container container;
    private final ContainerData data;
    /**
     * Null when the client found no table at the sent position; getAspect and button presses then
     * do nothing.
     */
    @Nullable
    private final DeconstructionTableBlockEntity table;

    public DeconstructionTableMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The client's data starts at zero and is overwritten by progress updates from the server.
        this(containerId, inventory, resolve(inventory, extraData), new SimpleContainerData(1));
    }

    public DeconstructionTableMenu(int containerId, Inventory inventory, DeconstructionTableBlockEntity table) {
        this(containerId, inventory, table, table.dataAccess());
    }

    private DeconstructionTableMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(TCMenuTypes.DECONSTRUCTION_TABLE.get(), containerId);
        // Each check throws if the container or data is smaller than the one slot and one value
        // used below.
        checkContainerSize(container, TABLE_SLOTS);
        checkContainerDataCount(data, 1);
        this.container = container;
        this.data = data;
        this.table = container instanceof DeconstructionTableBlockEntity blockEntity ? blockEntity : null;
        // Menu slot 0 is the table, slots 1 to 27 are inventory 9 to 35, and slots 28 to 36 are
        // hotbar 0 to 8; the ranges in quickMoveStack rely on this order.
        this.addSlot(new Slot(container, 0, 64, 16));
        for (int row = 0; row < 3; ++row)
            for (int column = 0; column < 9; ++column)
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; ++column)
            this.addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        this.addDataSlots(data);
    }

    private static Container resolve(Inventory inventory, RegistryFriendlyByteBuf extraData) {
        if (extraData != null && inventory.player.level().getBlockEntity(extraData.readBlockPos())
                instanceof DeconstructionTableBlockEntity table) {
            return table;
        }
        return new SimpleContainer(TABLE_SLOTS);
    }

    @Nullable
    public Aspect getAspect() {
        return table == null ? null : table.getAspect();
    }

    public int getBreakTimeScaled(int pixels) {
        // Multiplies before dividing, so progress at half of BREAK_TIME with 24 pixels gives 12;
        // any remainder is dropped.
        return data.get(0) * pixels / DeconstructionTableBlockEntity.BREAK_TIME;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The aspect is checked before takeAspect, so an empty table adds nothing to the pool;
        // false means the press was not handled.
        if (id != BUTTON_TAKE_ASPECT || table == null || table.getAspect() == null || !stillValid(player)) {
            return false;
        }
        Aspect aspect = table.takeAspect();
        TCResearchManager.addAspectPool(player, aspect, 1);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < TABLE_SLOTS) {
            // Out of the table, items go to the player slots, filling from the hotbar end; from
            // the player, they go only to the table slot.
            if (!this.moveItemStackTo(stack, TABLE_SLOTS, HOTBAR_END, true)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, 0, TABLE_SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // Nothing moved, so EMPTY is returned and onTake is not fired.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }
}
