/*
 * Server and client menu of the knowledge inscriber. It has 47 slots (the player inventory, one
 * core slot, a 3x3 ghost grid and a display-only result) and one synced data slot holding the
 * ordinal of a CoreSaveState. updateState finds the arcane recipe matching the grid for the
 * player, shows its result and picks the state from the core. It runs after slot changes, before
 * each broadcast, and before and after a button click. Button 0 then saves the grid as a pattern
 * into the core or removes the core's pattern for that result. On the server, closing the menu
 * hands the core back.
 */
package garlebex.common.container;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.common.lib.crafting.ThaumcraftCraftingManager;

import garlebex.common.integration.tc.ArcaneCraftingPattern;
import garlebex.common.inventory.HandlerKnowledgeCore;
import garlebex.init.ModItems;
import garlebex.init.ModMenuTypes;

/**
 * Knowledge inscriber: an arcane recipe laid out in ghost slots is saved into the knowledge core
 * as a pattern, or deleted from it when the core already holds one for that result (button 0).
 */
public class ContainerKnowledgeInscriber extends AbstractContainerMenu {

    /**
     * The constant order matters. The ordinal is what gets synced, and getCurrentSaveState indexes
     * values() with it, so reordering changes how each state is read.
     */
    public enum CoreSaveState {
        Disabled_MissingCore, Disabled_InvalidRecipe, Disabled_CoreFull, Enabled_Save, Enabled_Delete
    }

    /** Menu slots 0-35 player inventory, 36 knowledge core, 37-45 recipe grid (ghost), 46 result (display). */
    public static final int CORE_SLOT = 36;
    /**
     * Grid index i sits at menu slot 37 + i. For example, menu slot 41 is grid index 4, the centre
     * cell.
     */
    public static final int GRID_START = 37;
    public static final int RESULT_SLOT = 46;

    private final Player player;
    /**
     * The core lives only in this menu. removed must empty it back to the player, or the item
     * would be lost when the menu closes.
     */
    private final SimpleContainer core = new SimpleContainer(1);
    private final SimpleContainer grid = new SimpleContainer(9);
    private final SimpleContainer result = new SimpleContainer(1);
    /**
     * One int sent to the client through addDataSlots. It starts at 0, which reads as
     * Disabled_MissingCore until updateState writes a value.
     */
    private final SimpleContainerData state = new SimpleContainerData(1);
    /**
     * The match found by the last updateState, or null when the grid matches no recipe. The save
     * branch reads its research.
     */
    private IArcaneRecipe recipe;

    public ContainerKnowledgeInscriber(int id, Inventory inv) {
        super(ModMenuTypes.KNOWLEDGE_INSCRIBER.get(), id);
        this.player = inv.player;
        for (int r = 0; r < 3; ++r) {
            for (int c = 0; c < 9; ++c) {
                // Inventory indices 9-35 are the three main rows, 18 pixels apart from y 162. For
                // example, r 1, c 2 is inventory index 20, placed at x 44, y 180.
                this.addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 162 + r * 18));
            }
        }
        for (int c = 0; c < 9; ++c) {
            // Hotbar indices 0-8 sit at y 220 and become menu slots 27-35, completing the 0-35
            // range that quickMoveStack sends the core back to.
            this.addSlot(new Slot(inv, c, 8 + c * 18, 220));
        }
        this.addSlot(new Slot(this.core, 0, 134, 122) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.KNOWLEDGE_CORE.get());
            }
        });
        for (int i = 0; i < 9; ++i) {
            // Cell i is placed at column i % 3 and row i / 3; for example, i 4 lands at x 48, y
            // 53. mayPickup is false, so ghost items can't be taken out.
            this.addSlot(new Slot(this.grid, i, 30 + (i % 3) * 18, 35 + (i / 3) * 18) {
                @Override
                public boolean mayPickup(Player p) {
                    return false;
                }
            });
        }
        // Neither placing nor taking is allowed here. Only updateState writes this slot, with the
        // recipe's result or an empty stack.
        this.addSlot(new Slot(this.result, 0, 124, 53) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player p) {
                return false;
            }
        });
        this.addDataSlots(this.state);
    }

    public ContainerKnowledgeInscriber(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv);
    }

    public CoreSaveState getCurrentSaveState() {
        // Reads the synced ordinal as a state. It depends on the data slot holding only ordinals
        // written by updateState.
        return CoreSaveState.values()[this.state.get(0)];
    }

    /** Sets a recipe grid slot (menu slot index) to one of the item, without taking it from anyone. */
    public void setGhostSlotOnServer(int slotIndex, ItemStack stack) {
        // Indices outside 37-45 are ignored and change nothing.
        if (slotIndex < GRID_START || slotIndex >= GRID_START + 9) return;
        // Stores a one-item copy, so the caller's stack is untouched and a stack of 64 shows as
        // one. An empty stack clears the cell.
        this.grid.setItem(slotIndex - GRID_START, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        this.updateState();
    }

    /** Finds the recipe of the grid and works out what button 0 would do. */
    private void updateState() {
        this.recipe = ThaumcraftCraftingManager.findMatchingArcaneRecipeEntry(this.grid, this.player);
        // With no matching recipe the output is empty. That empty output is what later yields
        // Disabled_InvalidRecipe.
        ItemStack output = this.recipe == null ? ItemStack.EMPTY : this.recipe.getCraftingResult(this.grid);
        this.result.setItem(0, output);
        HandlerKnowledgeCore handler = new HandlerKnowledgeCore(this.core.getItem(0));
        CoreSaveState s;
        // The checks run in this order. A missing core wins over everything, and a pattern already
        // held for the output gives Delete even when the core is full. For example, a full core
        // holding that pattern gives Enabled_Delete, while a full core without it gives
        // Disabled_CoreFull.
        if (!handler.hasCore()) s = CoreSaveState.Disabled_MissingCore;
        else if (output.isEmpty()) s = CoreSaveState.Disabled_InvalidRecipe;
        else if (handler.hasPatternFor(output)) s = CoreSaveState.Enabled_Delete;
        else if (handler.isFull()) s = CoreSaveState.Disabled_CoreFull;
        else s = CoreSaveState.Enabled_Save;
        this.state.set(0, s.ordinal());
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        this.updateState();
    }

    @Override
    public void broadcastChanges() {
        // Recomputing before the parent sends changes keeps the synced state current with the grid
        // and core each time data goes to the client.
        this.updateState();
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player p, int id) {
        // Only button 0 has an action; any other id is refused.
        if (id != 0) return false;
        // Refreshing first makes the branch follow the current grid and core rather than the last
        // synced value.
        this.updateState();
        HandlerKnowledgeCore handler = new HandlerKnowledgeCore(this.core.getItem(0));
        ItemStack output = this.result.getItem(0);
        boolean done = switch (this.getCurrentSaveState()) {
            case Enabled_Save -> {
                // The grid stacks go in as they stand, beside the aspects the crafting manager
                // works out for this grid and player.
                ItemStack[] inputs = new ItemStack[9];
                for (int i = 0; i < 9; i++) inputs[i] = this.grid.getItem(i);
                yield handler.addPattern(new ArcaneCraftingPattern(
                        ThaumcraftCraftingManager.findMatchingArcaneRecipeAspects(this.grid, p), output, inputs,
                        this.recipe.getResearch()));
            }
            case Enabled_Delete -> handler.removePattern(output);
            // Disabled states change nothing and report false.
            default -> false;
        };
        // Recomputed after the change, so the synced state reflects the core as it now is.
        this.updateState();
        return done;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = this.slots.get(index);
        // Shift-click moves only from the player inventory or the core. The grid and result (slot
        // 37 and up) return EMPTY.
        if (!slot.hasItem() || index >= GRID_START) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // From the core, the stack goes to player slots 0-35, filling from the end. From the
        // player inventory, only a knowledge core moves, and only into slot 36.
        boolean moved = index == CORE_SLOT ? this.moveItemStackTo(stack, 0, 36, true)
                : stack.is(ModItems.KNOWLEDGE_CORE.get()) && this.moveItemStackTo(stack, CORE_SLOT, CORE_SLOT + 1, false);
        // Returning EMPTY tells the shift-click loop to stop when nothing moved.
        if (!moved) return ItemStack.EMPTY;
        slot.setChanged();
        return original;
    }

    /** The core goes back to the player when the menu closes. */
    @Override
    public void removed(Player p) {
        super.removed(p);
        // Only the server hands the core back, so it is returned once. removeItemNoUpdate empties
        // the slot, and whatever the inventory won't take is dropped by the player.
        if (!p.level().isClientSide()) {
            ItemStack stack = this.core.removeItemNoUpdate(0);
            if (!stack.isEmpty() && !p.getInventory().add(stack)) {
                p.drop(stack, false);
            }
        }
    }

    @Override
    public boolean stillValid(Player p) {
        return true;
    }
}
