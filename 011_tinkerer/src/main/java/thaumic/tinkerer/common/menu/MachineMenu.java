/*
 * Lays out a machine menu: the machine's slots at pixel pairs the caller gives, then 27 main
 * inventory slots and 9 hotbar slots, then the machine's synced data. Subclasses pass the slot
 * coordinates and read the shared machine and data fields, and their client constructors use
 * blockEntity to find the block entity from the opening buffer. The constructor calls the
 * container's startOpen and removed calls stopOpen, so the two stay paired. Shift-click moves
 * stacks by slot index between the machine range and the player range.
 */
package thaumic.tinkerer.common.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Shared layout of the machine menus: the machine's slots first, at the given positions, then the
 * player inventory and hotbar at the standard places of a 176x166 screen, then the machine data.
 */
abstract class MachineMenu extends AbstractContainerMenu {
    protected final Container machine;
    protected final ContainerData data;
    private final int machineSlots;

    protected MachineMenu(MenuType<?> type, int id, Inventory inventory, Container machine, ContainerData data,
                          int... slotPositions) {
        super(type, id);
        this.machine = machine;
        this.data = data;
        // Coordinates come as x, y pairs, so 20 values give 10 slots; the integer division drops a
        // trailing odd value.
        this.machineSlots = slotPositions.length / 2;
        // Fails if the container has fewer slots than the layout asks for.
        checkContainerSize(machine, machineSlots);
        machine.startOpen(inventory.player);

        for (int slot = 0; slot < machineSlots; slot++) {
            addSlot(new Slot(machine, slot, slotPositions[slot * 2], slotPositions[slot * 2 + 1]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // A plain Slot accepts any stack; this slot defers to the container's own
                    // placement rule for its index.
                    return container.canPlaceItem(getContainerSlot(), stack);
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Covers inventory indices 9 to 35; for example row 1, column 2 is index 20, drawn
                // at x 44, y 102.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    /**
     * The block entity of the given class at the position the server wrote into the buffer, or
     * null on a client without it (the caller then uses a plain container).
     */
    @Nullable
    protected static <T extends BlockEntity> T blockEntity(Inventory inventory, @Nullable RegistryFriendlyByteBuf buf,
                                                           Class<T> type) {
        if (buf == null) {
            return null;
        }
        BlockPos pos = buf.readBlockPos();
        // The position the server wrote is looked up in the player's own level; a missing block
        // entity or one of another class gives null.
        BlockEntity found = inventory.player.level().getBlockEntity(pos);
        return type.isInstance(found) ? type.cast(found) : null;
    }

    @Override
    public boolean stillValid(Player player) {
        return machine.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot source = slots.get(index);
        if (!source.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = source.getItem();
        ItemStack copy = stack.copy();
        // Player slots follow the machine slots; with 10 machine slots they are indices 10 to 45
        // and playerEnd is 46.
        int playerEnd = machineSlots + 36;
        if (index < machineSlots) {
            // Machine stacks go to the player, and the hotbar end fills first because the search
            // runs backwards.
            if (!moveItemStackTo(stack, machineSlots, playerEnd, true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, 0, machineSlots, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) source.setByPlayer(ItemStack.EMPTY);
        else source.setChanged();
        // Returning empty when nothing moved tells the caller to stop repeating the move.
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        source.onTake(player, stack);
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        machine.stopOpen(player);
    }
}
