/*
 * Builds the arcane bore's menu with the same split as other menus: the server hands over the bore
 * and its live data, the client resolves the bore from a position in the buffer or falls back to
 * an empty two-slot container. The constructor calls startOpen on the container and removed calls
 * stopOpen, so each opening is paired with a close. The two bore slots accept only the excavation
 * focus and pickaxes, which also steers quickMoveStack.
 */
package thaumcraft.common.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.blockentities.ArcaneBoreBlockEntity;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMenuTypes;

/**
 * Arcane bore menu: the focus and pickaxe slots over the player's inventory, with the bore's
 * area, speed, fortune, wear and flag values synced as data.
 */
public final class ArcaneBoreMenu extends AbstractContainerMenu {
    private static final int BORE_SLOTS = 2;
    private static final int DATA_COUNT = 5;

    private final Container bore;

    public ArcaneBoreMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extra) {
        // Client side: the bore position comes first in the buffer.
        this(id, inventory, resolve(inventory, extra), new SimpleContainerData(DATA_COUNT));
    }

    public ArcaneBoreMenu(int id, Inventory inventory, ArcaneBoreBlockEntity bore) {
        this(id, inventory, bore, bore.dataAccess());
    }

    private ArcaneBoreMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(TCMenuTypes.ARCANE_BORE.get(), id);
        checkContainerSize(container, BORE_SLOTS);
        checkContainerDataCount(data, DATA_COUNT);
        this.bore = container;
        // Paired with the stopOpen call in removed; the two must stay matched.
        container.startOpen(inventory.player);
        // The slots take what the bore reads: the excavation focus and a pickaxe.
        addSlot(new Slot(container, ArcaneBoreBlockEntity.FOCUS_SLOT, 26, 18) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(TCItems.FOCUS_EXCAVATION.get());
            }
        });
        addSlot(new Slot(container, ArcaneBoreBlockEntity.PICKAXE_SLOT, 74, 18) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ItemTags.PICKAXES);
            }
        });
        // Player slots follow the two bore slots, so they occupy menu indices 2 to 37.
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; ++col)
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addDataSlots(data);
    }

    /**
     * The position must be the first thing read from the buffer; a null buffer or a missing bore
     * gives an empty container.
     */
    private static Container resolve(Inventory inventory, RegistryFriendlyByteBuf extra) {
        return extra != null && inventory.player.level().getBlockEntity(extra.readBlockPos())
                instanceof ArcaneBoreBlockEntity bore ? bore : new SimpleContainer(BORE_SLOTS);
    }

    @Override
    public boolean stillValid(Player player) {
        return bore.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), original = stack.copy();
        // Bore slots go back to the player; from the player a stack tries the bore slots.
        boolean moved = index < BORE_SLOTS
                ? moveItemStackTo(stack, BORE_SLOTS, slots.size(), true)
                : moveItemStackTo(stack, 0, BORE_SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // Returns the copy taken before the move.
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Runs after the base cleanup and ends the open started in the constructor.
        bore.stopOpen(player);
    }
}
