/*
 * Backs the thaumatorium screen: one input slot governed by the block entity's own canPlaceItem,
 * the player inventory, and five synced values. Button ids either cycle the selected recipe or
 * index into the recipes visible to the clicking player, a list the server computes itself. For an
 * index to reach the intended recipe, the client must number its buttons from the same
 * visibleRecipes list. When the client cannot find the block entity, the menu runs over a one-slot
 * placeholder, clicks fail and visibleRecipes is empty.
 */
package thaumcraft.common.menu;

import java.util.List;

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

import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.common.blockentities.ThaumatoriumBlockEntity;
import thaumcraft.common.registry.TCMenuTypes;

/**
 * Thaumatorium menu with one input slot. Syncs crafting progress,
 * the selected recipe index, the active recipe count and the recipe capacity.
 */
public class ThaumatoriumMenu extends AbstractContainerMenu {
    private static final int THAUMATORIUM_SLOT_COUNT = 1;
    /**
     * Indices read here: 0 is progress out of 100, 2 the selected recipe index, 3 the active
     * recipe count and 4 the recipe capacity.
     */
    private static final int DATA_COUNT = 5;
    /**
     * The arrows cycle the selected recipe; clickMenuButton treats any other id as an index into
     * the visible recipe list.
     */
    public static final int BUTTON_NEXT_RECIPE = 10000, BUTTON_PREVIOUS_RECIPE = 10001;
    /**
     * Menu slot 0 is the input, 1 to 27 are main inventory and 28 to 36 are the hotbar; the END
     * values are exclusive bounds.
     */
    private static final int PLAYER_INVENTORY_START = THAUMATORIUM_SLOT_COUNT;
    private static final int PLAYER_INVENTORY_END = PLAYER_INVENTORY_START + 27;
    private static final int HOTBAR_END = PLAYER_INVENTORY_END + 9;

    private final Container thaumatoriumContainer;
    private final ContainerData data;
    private final ThaumatoriumBlockEntity thaumatorium;
    /**
     * Kept so visibleRecipes can be called without an argument on the client.
     */
    private final Player player;

    public ThaumatoriumMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, resolveThaumatorium(playerInventory, extraData), new SimpleContainerData(DATA_COUNT));
    }

    public ThaumatoriumMenu(int containerId, Inventory playerInventory, ThaumatoriumBlockEntity thaumatorium) {
        this(containerId, playerInventory, thaumatorium, thaumatorium.dataAccess());
    }

    private ThaumatoriumMenu(int containerId, Inventory playerInventory, Container container, ContainerData data) {
        super(TCMenuTypes.THAUMATORIUM.get(), containerId);
        checkContainerSize(container, THAUMATORIUM_SLOT_COUNT);
        checkContainerDataCount(data, DATA_COUNT);
        this.thaumatoriumContainer = container;
        this.data = data;
        // Null for the placeholder, in which case clickMenuButton always returns false.
        this.thaumatorium = container instanceof ThaumatoriumBlockEntity blockEntity ? blockEntity : null;
        this.player = playerInventory.player;
        container.startOpen(playerInventory.player);

        this.addSlot(new Slot(container, 0, 48, 16) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Delegates to the container, so the slot accepts exactly what the block entity
                // accepts; the placeholder's default accepts anything.
                return this.container.canPlaceItem(0, stack);
            }
        });

        for (int row = 0; row < 3; ++row)
            for (int column = 0; column < 9; ++column)
                this.addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; ++column)
            this.addSlot(new Slot(playerInventory, column, 8 + column * 18, 142));
        this.addDataSlots(data);
    }

    private static Container resolveThaumatorium(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Without a buffer or a thaumatorium at the sent position, a one-slot placeholder stands
        // in.
        if (extraData == null) return new SimpleContainer(THAUMATORIUM_SLOT_COUNT);
        if (playerInventory.player.level().getBlockEntity(extraData.readBlockPos()) instanceof ThaumatoriumBlockEntity thaumatorium)
            return thaumatorium;
        return new SimpleContainer(THAUMATORIUM_SLOT_COUNT);
    }

    @Override
    public boolean stillValid(Player player) {
        return this.thaumatoriumContainer.stillValid(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (this.thaumatorium == null || !stillValid(player)) return false;
        if (id == BUTTON_NEXT_RECIPE || id == BUTTON_PREVIOUS_RECIPE) {
            // Next steps by +1 and previous by -1 through cycleRecipe.
            this.thaumatorium.cycleRecipe(id == BUTTON_NEXT_RECIPE ? 1 : -1);
            return true;
        }
        List<CrucibleRecipe> recipes = this.thaumatorium.visibleRecipes(player);
        // Ids outside the visible list, including negatives, are rejected before lookup.
        if (id < 0 || id >= recipes.size()) return false;
        return this.thaumatorium.toggleRecipe(recipes.get(id), player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        ItemStack original = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return original;

        ItemStack stack = slot.getItem();
        original = stack.copy();
        // Input moves to the player slots starting from main inventory. Player items go to the
        // input only if canPlaceItem allows them.
        if (index < THAUMATORIUM_SLOT_COUNT) {
            if (!this.moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, false)) return ItemStack.EMPTY;
        } else if (this.thaumatoriumContainer.canPlaceItem(0, stack)) {
            if (!this.moveItemStackTo(stack, 0, THAUMATORIUM_SLOT_COUNT, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;

        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        // onTake runs only when something moved; returning EMPTY otherwise ends the shift-click
        // repeat loop.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.thaumatoriumContainer.stopOpen(player);
    }

    public ThaumatoriumBlockEntity thaumatorium() { return this.thaumatorium; }

    /** Recipes visible to this menu's player; empty without a thaumatorium block entity. */
    public List<CrucibleRecipe> visibleRecipes() {
        return this.thaumatorium == null ? List.of() : this.thaumatorium.visibleRecipes(this.player);
    }

    /**
     * Scales progress of 0 to 100 to a bar width; for example, 50 with 24 pixels gives 12, since
     * integer division rounds down.
     */
    public int getProgressScaled(int pixels) { return this.data.get(0) * pixels / 100; }
    public int selectedRecipeIndex() { return this.data.get(2); }
    public int activeRecipeCount() { return this.data.get(3); }
    /**
     * Never below 1, so it reads 1 before the first sync.
     */
    public int maxRecipes() { return Math.max(1, this.data.get(4)); }
}
