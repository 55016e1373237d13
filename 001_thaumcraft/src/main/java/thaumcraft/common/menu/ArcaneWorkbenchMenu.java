/*
 * Runs the Arcane Workbench crafting screen on both sides: a 20-slot workbench container (grid
 * 0–8, result 9, wand 10, charging 11–19) is laid out beside the player inventory, and every
 * change to the grid or wand recomputes the result on the server. A matching vanilla crafting
 * recipe is tried first; otherwise the arcane recipe's primal costs are scaled to centivis,
 * checked against the wand and published through seven data slots (six costs plus the result kind)
 * for the client to read. Taking the result goes through ResultSlot.onTake into onResultTaken,
 * which drains vis, shrinks the grid, places remainders and recomputes.
 */
package thaumcraft.common.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.EventHooks;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.common.blockentities.ArcaneWorkbenchBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.lib.crafting.TCArcaneRecipes;
import thaumcraft.common.lib.crafting.ThaumcraftCraftingManager;
import thaumcraft.common.registry.TCMenuTypes;

/**
 * Server/client menu for the Arcane Workbench.
 *
 * Vanilla crafting takes priority. If no vanilla recipe exists, we pull an
 * arcane recipe from ThaumcraftCraftingManager and drain vis from the wand in
 * the wand slot. If the wand does not have enough vis, the result slot stays
 * empty so a player cannot pull out an item that was not actually paid for.
 */
public class ArcaneWorkbenchMenu extends AbstractContainerMenu {
    /**
     * Recipe costs are whole vis and wands are charged in hundredths, so each aspect amount is
     * multiplied by this; a cost of 5 becomes 500.
     */
    private static final int CENTIVIS = 100;
    /**
     * Data slots 0–5 hold the per-primal costs in PRIMALS order and slot 6 holds the result kind,
     * so the count must stay at PRIMALS.length + 1.
     */
    private static final int DATA_COUNT = 7;
    private static final int RESULT_KIND_DATA = 6;
    /**
     * Menu slot indices: 0 result, 1 wand, 2–10 grid, 11–19 charging, 20–46 main inventory, 47–55
     * hotbar; the END values are exclusive bounds for moveItemStackTo.
     */
    private static final int PLAYER_INVENTORY_START = 20;
    private static final int PLAYER_INVENTORY_END = 47;
    private static final int HOTBAR_END = 56;
    /**
     * Order fixes which data slot carries which aspect's cost; cost(index) and canAffordAspect
     * index into the same array.
     */
    private static final Aspect[] PRIMALS = {
            Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY
    };

    private final Container workbench;

    private final ContainerData data;

    private final Player player;

    private final boolean upgraded;

    /**
     * Snapshot of grid slots 0–8 plus the wand at index 9 (container slot 10), compared in
     * broadcastChanges to catch edits that bypass slotsChanged.
     */
    private final NonNullList<ItemStack> observedInputs = NonNullList.withSize(10, ItemStack.EMPTY);

    /**
     * Set while the server recomputes, so setResult writing into the container cannot re-enter
     * refreshResultAndTrack from broadcastChanges.
     */
    private boolean refreshing;
    /**
     * Server-side record of what the result slot holds; the client only sees the copy in data slot
     * 6, read through syncedResultKind.
     */
    private IKind resultKind = IKind.EMPTY;

    /**
     * Kept from the last refresh so craftingRemainders can ask the same recipe for its leftovers
     * without another lookup.
     */
    private Optional<RecipeHolder<CraftingRecipe>> vanillaRecipe = Optional.empty();

    /**
     * Client-side constructor: the buffer carries the workbench position, and a plain 20-slot
     * container stands in if that position holds no workbench.
     */
    public ArcaneWorkbenchMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, resolveWorkbench(playerInventory, extraData), new SimpleContainerData(DATA_COUNT));
    }

    public ArcaneWorkbenchMenu(int containerId, Inventory playerInventory, ArcaneWorkbenchBlockEntity workbench) {
        this(containerId, playerInventory, workbench, new SimpleContainerData(DATA_COUNT));
    }

    /**
     * Both public constructors create a fresh SimpleContainerData; addDataSlots then keeps the
     * client copy in step with the server's values.
     */
    private ArcaneWorkbenchMenu(int containerId, Inventory playerInventory, Container workbench, ContainerData data) {
        super(TCMenuTypes.ARCANE_WORKBENCH.get(), containerId);
        checkContainerSize(workbench, 20);
        checkContainerDataCount(data, DATA_COUNT);
        this.workbench = workbench;
        this.data = data;
        this.player = playerInventory.player;
        // Fixed for the menu's lifetime: it decides every slot position, whether charging slots
        // are usable and the 5% vis discount.
        this.upgraded = workbench instanceof ArcaneWorkbenchBlockEntity be && be.isUpgraded();
        workbench.startOpen(playerInventory.player);

        addSlot(new ResultSlot(workbench, 9, this.upgraded ? 227 : 160, this.upgraded ? 69 : 64));
        addSlot(new WandSlot(workbench, 10, this.upgraded ? 227 : 160, this.upgraded ? 29 : 24));
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                addSlot(new Slot(workbench, x + y * 3, this.upgraded ? 108 + x * 24 : 40 + x * 24, this.upgraded ? 46 + y * 24 : 40 + y * 24));
            }
        }
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                // Charging slots always exist so indices 11–19 stay stable; on a plain workbench
                // they are parked at -10000 and inactive.
                addSlot(new ChargingSlot(workbench,
                        11 + x + y * 3,
                        this.upgraded ? 4 + x * 24 : -10000,
                        this.upgraded ? 14 + y * 24 : -10000));
            }
        }
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) {
                addSlot(new Slot(playerInventory, x + y * 9 + 9, (this.upgraded ? 83 : 16) + x * 18, (this.upgraded ? 156 : 151) + y * 18));
            }
        }
        for (int x = 0; x < 9; x++) {
            addSlot(new Slot(playerInventory, x, (this.upgraded ? 83 : 16) + x * 18, this.upgraded ? 214 : 209));
        }
        addDataSlots(data);
        // Computes the initial result and takes the first input snapshot, so broadcastChanges does
        // not see the opening state as a change.
        refreshResultAndTrack();
    }

    private static Container resolveWorkbench(Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (extraData == null) return new SimpleContainer(20);
        if (playerInventory.player.level().getBlockEntity(extraData.readBlockPos()) instanceof ArcaneWorkbenchBlockEntity workbench) {
            return workbench;
        }
        return new SimpleContainer(20);
    }

    @Override
    public void slotsChanged(Container container) {
        refreshResultAndTrack();
        super.slotsChanged(container);
    }

    @Override
    public void broadcastChanges() {
        if (!this.refreshing && this.inputsChanged()) {
            this.refreshResultAndTrack();
        }
        super.broadcastChanges();
    }

    /**
     * Only the server decides the result; the client just records inputs so its own
     * broadcastChanges check stays quiet.
     */
    private void refreshResultAndTrack() {
        if (this.player.level().isClientSide) {
            this.captureInputs();
            return;
        }

        this.refreshing = true;
        try {
            this.refreshResult();
            this.captureInputs();
        } finally {
            this.refreshing = false;
        }
    }

    private boolean inputsChanged() {
        for (int slot = 0; slot < 9; slot++) {
            if (!ItemStack.matches(this.observedInputs.get(slot), this.workbench.getItem(slot))) {
                return true;
            }
        }
        // The wand counts as an input because a different wand, or a change in its vis, can flip
        // an arcane result between ARCANE and INSUFFICIENT_VIS.
        return !ItemStack.matches(this.observedInputs.get(9), this.workbench.getItem(10));
    }

    private void captureInputs() {
        for (int slot = 0; slot < 9; slot++) {
            this.observedInputs.set(slot, this.workbench.getItem(slot).copy());
        }
        this.observedInputs.set(9, this.workbench.getItem(10).copy());
    }

    /**
     * Resets costs and kind before each lookup, so a grid that no longer matches leaves zero costs
     * and EMPTY rather than stale values.
     */
    private void refreshResult() {
        // Called before every lookup so the arcane recipe table is in place before
        // ThaumcraftCraftingManager is queried.
        TCArcaneRecipes.bootstrap();
        this.clearCosts();
        this.setResultKind(IKind.EMPTY);
        this.vanillaRecipe = this.findVanillaRecipe();
        if (this.vanillaRecipe.isPresent()) {
            ItemStack result = this.vanillaRecipe.get().value().assemble(this.craftingInput(), this.player.level().registryAccess());
            this.setResult(result);
            this.setResultKind(IKind.VANILLA);
            return;
        }

        AspectList cost = ThaumcraftCraftingManager.findMatchingArcaneRecipeAspects(this.workbench, this.player);
        ItemStack arcane = ThaumcraftCraftingManager.findMatchingArcaneRecipe(this.workbench, this.player);
        if (!arcane.isEmpty()) {
            // Costs are published even when the wand falls short, so the screen can show what the
            // recipe needs.
            this.setCosts(cost);
            if (this.hasEnoughVis(cost)) {
                this.setResult(arcane);
                this.setResultKind(IKind.ARCANE);
            } else {
                this.setResult(ItemStack.EMPTY);
                this.setResultKind(IKind.INSUFFICIENT_VIS);
            }
        } else {
            this.setResult(ItemStack.EMPTY);
        }
    }

    /**
     * A real workbench sets the result through its own method; the fallback container writes slot
     * 9 directly.
     */
    private void setResult(ItemStack stack) {
        if (this.workbench instanceof ArcaneWorkbenchBlockEntity be) {
            be.setResult(stack);
        } else {
            this.workbench.setItem(9, stack);
        }
    }

    private Optional<RecipeHolder<CraftingRecipe>> findVanillaRecipe() {
        return this.player.level().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, this.craftingInput(), this.player.level());
    }

    private CraftingInput craftingInput() {
        return this.positionedCraftingInput().input();
    }

    /**
     * The grid is copied so recipe matching and assembly cannot alter the live stacks; the
     * positioned form also records the offset used when mapping remainders back.
     */
    private CraftingInput.Positioned positionedCraftingInput() {
        List<ItemStack> stacks = new ArrayList<>(9);
        for (int slot = 0; slot < 9; slot++) {
            stacks.add(this.workbench.getItem(slot).copy());
        }
        return CraftingInput.ofPositioned(3, 3, stacks);
    }

    /**
     * Refuses when slot 10 holds no usable wand or when the cost is null or empty; otherwise asks
     * the wand about the full scaled cost, with the fourth argument false, whereas consumeVis
     * passes true.
     */
    private boolean hasEnoughVis(AspectList cost) {
        ItemStack wandStack = this.workbench.getItem(10);
        if (!ArcaneWorkbenchBlockEntity.isValidWand(wandStack)
                || !(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return false;
        }
        if (cost == null || cost.isEmpty()) {
            return false;
        }
        return wand.consumeVisCost(wandStack, this.player, this.craftingVisCost(cost), false, true);
    }

    /**
     * An empty cost succeeds without touching the wand; a successful drain marks the container
     * changed so the reduced charge is saved and synced.
     */
    private boolean consumeVis(AspectList cost) {
        if (cost == null || cost.isEmpty()) return true;
        ItemStack wandStack = this.workbench.getItem(10);
        if (!ArcaneWorkbenchBlockEntity.isValidWand(wandStack)
                || !(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return false;
        }
        boolean consumed = wand.consumeVisCost(wandStack, this.player, this.craftingVisCost(cost), true, true);
        if (consumed) {
            if (this.workbench instanceof ArcaneWorkbenchBlockEntity be) {
                be.setChangedAndSync();
            } else {
                this.workbench.setChanged();
            }
        }
        return consumed;
    }

    /**
     * Each aspect is scaled to centivis with an overflow-checked multiply; an upgraded bench takes
     * 95% rounded up with a floor of 1, e.g. 5 vis → 500 → (47500 + 99) / 100 = 475.
     */
    private AspectList craftingVisCost(AspectList cost) {
        AspectList centivis = new AspectList();
        for (Aspect aspect : cost.aspects()) {
            int amount = Math.multiplyExact(cost.amount(aspect), CENTIVIS);
            if (this.upgraded) {
                amount = Math.max(1, ((amount * 95) + 99) / 100);
            }
            centivis.add(aspect, amount);
        }
        return centivis;
    }

    /**
     * Returns one entry per grid slot. Arcane recipes supply their own list, clipped to nine.
     * Vanilla recipes report leftovers for the trimmed input, which are mapped back to grid slots.
     * Other kinds, and arcane slots left empty, fall back to each ingredient's own crafting
     * remainder.
     */
    private NonNullList<ItemStack> craftingRemainders(IKind kind) {
        NonNullList<ItemStack> remainders = NonNullList.withSize(9, ItemStack.EMPTY);
        if (kind == IKind.ARCANE) {
            IArcaneRecipe recipe = ThaumcraftCraftingManager.findMatchingArcaneRecipeEntry(this.workbench, this.player);
            if (recipe != null) {
                NonNullList<ItemStack> arcaneRemainders = recipe.getRemainingItems(this.workbench);
                for (int slot = 0; slot < Math.min(9, arcaneRemainders.size()); slot++) {
                    remainders.set(slot, arcaneRemainders.get(slot).copy());
                }
            }
        }
        if (kind == IKind.VANILLA && this.vanillaRecipe.isPresent()) {
            CraftingInput.Positioned positioned = this.positionedCraftingInput();
            CraftingInput input = positioned.input();
            // With nothing in the grid there is nothing to map back, so the empty list is
            // returned.
            if (input.isEmpty()) return remainders;

            // Sets the crafting player around getRemainingItems and clears it in finally, so it
            // does not carry over after an exception.
            CommonHooks.setCraftingPlayer(this.player);
            NonNullList<ItemStack> compact;
            try {
                compact = this.vanillaRecipe.get().value().getRemainingItems(input);
            } finally {
                CommonHooks.setCraftingPlayer(null);
            }
            for (int row = 0; row < input.height(); row++) {
                for (int column = 0; column < input.width(); column++) {
                    int compactSlot = column + row * input.width();
                    if (compactSlot < compact.size()) {
                        // Undoes the trim: a 2×2 recipe at columns 1–2, rows 1–2 has left = 1 and
                        // top = 1, so compact slot 3 (column 1, row 1) lands on grid slot (1 + 1)
                        // + (1 + 1) * 3 = 8.
                        int gridSlot = (column + positioned.left()) + ((row + positioned.top()) * 3);
                        remainders.set(gridSlot, compact.get(compactSlot).copy());
                    }
                }
            }
            // Returns early so the ingredient fallback below cannot overwrite slots the vanilla
            // recipe left empty.
            return remainders;
        }
        for (int slot = 0; slot < 9; slot++) {
            if (!remainders.get(slot).isEmpty()) continue;
            ItemStack ingredient = this.workbench.getItem(slot);
            if (!ingredient.isEmpty() && ingredient.hasCraftingRemainingItem()) {
                remainders.set(slot, ingredient.getCraftingRemainingItem().copy());
            }
        }
        return remainders;
    }

    /**
     * Takes one item from every occupied slot, then places that slot's remainder: into an empty
     * slot, merged with a matching stack, or else into the player's inventory and dropped when
     * that is full.
     */
    private void consumeCraftingGrid(NonNullList<ItemStack> remainders) {
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = this.workbench.getItem(slot);
            if (!stack.isEmpty()) {
                stack.shrink(1);
                this.workbench.setItem(slot, stack);
            }
            ItemStack remainder = remainders.get(slot);
            if (!remainder.isEmpty()) {
                ItemStack current = this.workbench.getItem(slot);
                if (current.isEmpty()) {
                    this.workbench.setItem(slot, remainder);
                } else if (ItemStack.isSameItemSameComponents(current, remainder)) {
                    remainder.grow(current.getCount());
                    this.workbench.setItem(slot, remainder);
                } else if (!this.player.getInventory().add(remainder)) {
                    this.player.drop(remainder, false);
                }
            }
        }
    }

    /**
     * Remainders are computed before vis is drained and the grid is shrunk, because the arcane
     * lookup inside needs the grid still intact. If draining fails, the grid is left as it is and
     * the result is recomputed.
     */
    private void onResultTaken(Player player, ItemStack stack) {
        IKind craftedKind = this.resultKind;
        if (craftedKind == IKind.EMPTY || craftedKind == IKind.INSUFFICIENT_VIS) return;

        NonNullList<ItemStack> remainders = this.craftingRemainders(craftedKind);
        if (craftedKind == IKind.ARCANE && !this.consumeVis(ThaumcraftCraftingManager.findMatchingArcaneRecipeAspects(this.workbench, player))) {
            this.refreshResultAndTrack();
            return;
        }

        this.consumeCraftingGrid(remainders);
        // Sound is played only on the server, with a null source player, so every nearby client
        // hears it once.
        if (!player.level().isClientSide) {
            player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.35F, 1.2F);
        }
        this.refreshResultAndTrack();
    }

    private void clearCosts() {
        for (int index = 0; index < PRIMALS.length; index++) {
            this.data.set(index, 0);
        }
    }

    private void setResultKind(IKind kind) {
        this.resultKind = kind;
        this.data.set(RESULT_KIND_DATA, kind.ordinal());
    }

    /**
     * Reads the synced ordinal, falling back to EMPTY when the value is out of range, as an
     * unsynced or malformed value might be.
     */
    private IKind syncedResultKind() {
        int value = this.data.get(RESULT_KIND_DATA);
        return value >= 0 && value < IKind.values().length ? IKind.values()[value] : IKind.EMPTY;
    }

    /**
     * Each published cost is the discounted centivis amount, further adjusted by the wand when one
     * is present; aspects the recipe does not use get the discounted value 0 before that
     * adjustment.
     */
    private void setCosts(AspectList cost) {
        ItemStack wandStack = this.workbench.getItem(10);
        TCFunctionalItems.WandCastingItem wand = ArcaneWorkbenchBlockEntity.isValidWand(wandStack)
                && wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem candidate
                ? candidate : null;
        AspectList discounted = this.craftingVisCost(cost);
        for (int index = 0; index < PRIMALS.length; index++) {
            Aspect aspect = PRIMALS[index];
            int amount = discounted.amount(aspect);
            if (wand != null) {
                amount = wand.adjustedVisCost(wandStack, this.player, aspect, amount, true);
            }
            this.data.set(index, amount);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return this.workbench.stillValid(player);
    }

    /**
     * Shift-click routing: the result goes to the inventory (filled from the end) and any overflow
     * is dropped; wands from the inventory go to the wand slot, then to charging slots on an
     * upgraded bench; other inventory items move between main inventory and hotbar; workbench
     * slots empty into the inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        ItemStack original = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        original = stack.copy();
        if (index == 0) {
            if (!this.moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
            // Calls onTake so a shift-clicked result is paid for and the grid consumed, just as
            // with a normal pickup.
            slot.onQuickCraft(stack, original);
            slot.onTake(player, stack);
            if (!stack.isEmpty()) {
                player.drop(stack, false);
            }
        } else if (index >= PLAYER_INVENTORY_START) {
            if (ArcaneWorkbenchBlockEntity.isValidWand(stack)) {
                // Wand slot first, then the charging slots on an upgraded workbench
                if (!this.moveItemStackTo(stack, 1, 2, false)) {
                    if (!this.upgraded
                            || !this.moveItemStackTo(stack, 11, 20, false)) {
                        return ItemStack.EMPTY;
                    }
                }
            } else if (index < PLAYER_INVENTORY_END) {
                if (!this.moveItemStackTo(stack, PLAYER_INVENTORY_END, HOTBAR_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, PLAYER_INVENTORY_START, HOTBAR_END, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved stops the caller from repeating the shift-click.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        this.refreshResultAndTrack();
        return original;
    }

    /**
     * Throwing from the result always uses button 1, and other right-button clicks on the result
     * or wand become button 0, so those slots are always handled as a whole stack.
     */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.THROW && slotId == 0) {
            super.clicked(slotId, 1, clickType, player);
            return;
        }
        if ((slotId == 0 || slotId == 1) && button > 0) {
            button = 0;
        }
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Drag-splitting may reach the grid and, on an upgraded bench, the charging slots; it never
     * reaches the result or wand slot. Slots of other containers are always allowed.
     */
    @Override
    public boolean canDragTo(Slot slot) {
        if (slot.container != this.workbench) return true;
        int workbenchSlot = slot.getContainerSlot();
        return (workbenchSlot >= 0 && workbenchSlot < 9)
                || (this.upgraded
                && workbenchSlot >= 11
                && workbenchSlot < 20);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.workbench.stopOpen(player);
    }

    /**
     * Returns the synced centivis cost for a primal index, or 0 outside 0–5.
     */
    public int cost(int index) {
        return index >= 0 && index < PRIMALS.length ? this.data.get(index) : 0;
    }

    /**
     * Compares the wand's current vis for that primal with the synced cost; false when slot 10
     * holds no wand.
     */
    public boolean canAffordAspect(int index) {
        if (index < 0 || index >= PRIMALS.length) return false;
        ItemStack wandStack = this.workbench.getItem(10);
        return wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand
                && wand.getVis(wandStack, PRIMALS[index]) >= this.cost(index);
    }

    /**
     * Looks the arcane result up again only while the synced kind says the wand is short, giving
     * the item the screen can show in place of the empty result.
     */
    public ItemStack insufficientResult() {
        return this.hasInsufficientVis() ? ThaumcraftCraftingManager.findMatchingArcaneRecipe(this.workbench, this.player) : ItemStack.EMPTY;
    }

    public boolean hasInsufficientVis() {
        return this.syncedResultKind() == IKind.INSUFFICIENT_VIS;
    }

    public boolean isUpgraded() {
        return this.upgraded;
    }

    /**
     * Its ordinal is what travels in data slot 6, so reordering the constants changes how the
     * client reads the value.
     */
    private enum IKind {
        EMPTY,
        VANILLA,
        ARCANE,
        INSUFFICIENT_VIS
    }

    /**
     * Result slot that accepts no placement and allows pickup only for a craftable kind,
     * re-checking the wand's vis for arcane results. removeCount totals the items taken, so
     * crafting triggers fire once with the full count and are then reset.
     */
    private final class ResultSlot extends Slot {
        private int removeCount;

        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            IKind kind = ArcaneWorkbenchMenu.this.syncedResultKind();
            return kind != IKind.INSUFFICIENT_VIS && kind != IKind.EMPTY
                    && (kind != IKind.ARCANE || ArcaneWorkbenchMenu.this.hasEnoughVis(
                    ThaumcraftCraftingManager.findMatchingArcaneRecipeAspects(ArcaneWorkbenchMenu.this.workbench, player)));
        }

        @Override
        public ItemStack remove(int amount) {
            if (this.hasItem()) {
                this.removeCount += Math.min(amount, this.getItem().getCount());
            }
            return super.remove(amount);
        }

        @Override
        protected void onQuickCraft(ItemStack stack, int amount) {
            this.removeCount += amount;
            this.checkTakeAchievements(stack);
        }

        @Override
        protected void onSwapCraft(int amount) {
            this.removeCount += amount;
        }

        @Override
        protected void checkTakeAchievements(ItemStack stack) {
            if (this.removeCount > 0) {
                stack.onCraftedBy(ArcaneWorkbenchMenu.this.player.level(), ArcaneWorkbenchMenu.this.player, this.removeCount);
                EventHooks.firePlayerCraftingEvent(ArcaneWorkbenchMenu.this.player, stack, ArcaneWorkbenchMenu.this.workbench);
            }
            this.removeCount = 0;
        }

        @Override
        public void onTake(Player player, ItemStack stack) {
            this.checkTakeAchievements(stack);
            ArcaneWorkbenchMenu.this.onResultTaken(player, stack);
        }

        @Override
        public boolean isFake() {
            return true;
        }
    }

    /**
     * Accepts only items the workbench counts as valid wands.
     */
    private static final class WandSlot extends Slot {
        private WandSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return ArcaneWorkbenchBlockEntity.isValidWand(stack);
        }
    }

    /**
     * Holds wands, and is active only on an upgraded workbench, so on a plain bench it neither
     * shows nor takes part in clicks.
     */
    private final class ChargingSlot extends Slot {
        private ChargingSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return ArcaneWorkbenchBlockEntity.isValidWand(stack);
        }

        @Override
        public boolean isActive() {
            return ArcaneWorkbenchMenu.this.upgraded;
        }
    }
}
