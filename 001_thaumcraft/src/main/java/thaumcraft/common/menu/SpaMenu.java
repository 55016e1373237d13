/*
 * Backs the spa screen: one slot that accepts only bath salts, the player inventory, and three
 * synced values from the spa block entity (fluid amount, mix flag and fluid registry id). When the
 * client cannot find the spa, it builds the same layout over a placeholder and still reads values
 * through the accessors after sync. The mix toggle is applied only when a real spa is present.
 */
package thaumcraft.common.menu;

import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import thaumcraft.common.blockentities.SpaBlockEntity;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMenuTypes;

/**
 * Spa menu with a single bath-salts slot and synced fluid amount,
 * mix mode and fluid.
 */
public final class SpaMenu extends AbstractContainerMenu {
    /**
     * Slot 0 is the spa, 1 to 27 are main inventory and 28 to 36 are the hotbar; PLAYER_END and
     * HOTBAR_END are exclusive bounds.
     */
    public static final int BUTTON_TOGGLE_MIX = 1;
    private static final int SPA_SLOTS = 1;
    private static final int PLAYER_START = SPA_SLOTS;
    private static final int PLAYER_END = PLAYER_START + 27;
    private static final int HOTBAR_END = PLAYER_END + 9;
    /**
     * Data indices: 0 is the fluid amount, 1 the mix flag (nonzero means on) and 2 the fluid
     * registry id.
     */
    private static final int DATA_COUNT = 3;

    private final Container spaContainer;
    private final ContainerData data;
    private final SpaBlockEntity spa;

    public SpaMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extra) {
        this(id, inventory, resolve(inventory, extra), new SimpleContainerData(DATA_COUNT));
    }

    public SpaMenu(int id, Inventory inventory, SpaBlockEntity spa) {
        this(id, inventory, spa, spa.dataAccess());
    }

    private SpaMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(TCMenuTypes.SPA.get(), id);
        checkContainerSize(container, SPA_SLOTS);
        checkContainerDataCount(data, DATA_COUNT);
        this.spaContainer = container;
        this.data = data;
        // Null for the placeholder, which disables the toggle and the local fluid lookup.
        this.spa = container instanceof SpaBlockEntity blockEntity ? blockEntity : null;
        container.startOpen(inventory.player);

        addSlot(new Slot(container, 0, 65, 31) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.is(TCItems.BATH_SALTS.get());
            }
        });

        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; ++col)
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));

        addDataSlots(data);
    }

    private static Container resolve(Inventory inventory, RegistryFriendlyByteBuf extra) {
        // Falls back to a one-slot placeholder when there is no buffer or no spa at the sent
        // position.
        return extra != null && inventory.player.level().getBlockEntity(extra.readBlockPos())
                instanceof SpaBlockEntity spa ? spa : new SimpleContainer(SPA_SLOTS);
    }

    @Override public boolean stillValid(Player player) { return this.spaContainer.stillValid(player); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Rejects any other id, a missing spa, or a player out of range.
        if (id != BUTTON_TOGGLE_MIX || this.spa == null || !stillValid(player)) return false;
        this.spa.toggleMix();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), original = stack.copy();
        if (index < SPA_SLOTS) {
            // Spa contents move into the player slots, filling from the hotbar end. From the
            // player side, only bath salts move, into the spa slot.
            if (!moveItemStackTo(stack, PLAYER_START, HOTBAR_END, true)) return ItemStack.EMPTY;
        } else if (stack.is(TCItems.BATH_SALTS.get())) {
            if (!moveItemStackTo(stack, 0, SPA_SLOTS, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        // onTake runs only when something actually moved; otherwise EMPTY is returned to stop the
        // repeat loop.
        slot.onTake(player, stack);
        return original;
    }

    @Override public void removed(Player player) { super.removed(player); this.spaContainer.stopOpen(player); }

    public int fluidAmount() { return this.data.get(0); }
    public boolean mixesIngredient() { return this.data.get(1) != 0; }

    public FluidStack fluidStack() {
        // No fluid at a zero or negative amount, whatever id is synced.
        if (fluidAmount() <= 0) return FluidStack.EMPTY;
        Fluid fluid = BuiltInRegistries.FLUID.byId(this.data.get(2));
        if (this.spa != null) {
            // If the local spa holds the same fluid, its stack is copied so its components are
            // kept, with the synced amount replacing its own.
            FluidStack local = this.spa.fluidStack();
            if (!local.isEmpty() && local.getFluid() == fluid) return local.copyWithAmount(fluidAmount());
        }
        // Otherwise a bare stack is built from the synced id, or EMPTY when that id resolves to no
        // fluid.
        return fluid == null || fluid == Fluids.EMPTY
                ? FluidStack.EMPTY : new FluidStack(fluid, fluidAmount());
    }
}
