/*
 * An Applied Energistics terminal menu that joins the network item view with a 3x3 crafting grid,
 * a single wand slot and a result slot. It checks the grid against Thaumcraft arcane recipes first
 * and falls back to ordinary crafting recipes. updateCurrentRecipeAndOutput does the matching. It
 * runs at construction, on grid changes (except while a result is being taken) and on wand
 * changes. On the server it sets the shown output and the two synced fields that the client reads
 * back through getParsedAspects. broadcastChanges polls again while an arcane match is blocked by
 * vis. The ingredient helpers share reservation maps so that one stack is not counted for several
 * recipe slots.
 */
package garlebex.common.container;

import appeng.api.inventories.ISegmentedInventory;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.StorageHelper;
import appeng.helpers.ICraftingGridMenu;
import appeng.me.storage.LinkStatusRespectingInventory;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.me.common.GridInventoryEntry;
import appeng.menu.me.common.MEStorageMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;
import appeng.menu.slot.AppEngSlot;
import appeng.menu.slot.CraftingMatrixSlot;
import appeng.util.inv.PlayerInternalInventory;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.lib.crafting.ThaumcraftCraftingManager;

import garlebex.common.container.slot.ArcaneCraftingResultSlot;
import garlebex.common.network.ArcaneTerminalClearC2SPacket;
import garlebex.common.parts.ArcaneCraftingTerminalPart;
import garlebex.init.ModMenuTypes;

public class ContainerArcaneCraftingTerminal extends MEStorageMenu implements ICraftingGridMenu {

    /**
     * Synced to the client as comma-separated tag=cost pairs, where each cost has the wand
     * modifier applied. An empty string means there is no arcane cost to show. It is written only
     * on the server.
     */
    @GuiSync(20)
    public String requiredAspectsData = "";
    /**
     * True only while the grid matches an arcane recipe, even when the wand cannot pay for it. It
     * is set and cleared only on the server.
     */
    @GuiSync(21)
    public boolean hasValidRecipe = false;

    /**
     * While this is true, slotsChanged skips recomputing the output. Only
     * setCraftingResultBeingTaken changes it.
     */
    private boolean isCraftingResultBeingTaken = false;

    /**
     * The number of qualifying broadcastChanges calls between vis checks; with 10, the recipe is
     * re-queried on the 10th, 20th and later such calls.
     */
    private static final int VIS_RECOVERY_CHECK_INTERVAL = 10;
    private int visRecoveryTickCounter = 0;

    /**
     * Runs the normal sync first, then only on the server. In the state where an arcane recipe
     * matched but the output was left empty, it periodically asks the wand again. Once the wand
     * can pay, it publishes the output and aspects without waiting for a slot change.
     */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();

        Player player = getPlayerInventory().player;
        if (player.level().isClientSide()) {
            return;
        }

        // Polls only in the blocked state: an arcane match exists (hasValidRecipe) and the result
        // slot still shows nothing.
        if (!hasValidRecipe || !resultSlot.getItem().isEmpty()) {
            return;
        }

        // Pre-increment means the counter reaches 10 on the tenth qualifying call. The reset below
        // starts the next cycle from zero.
        if (++visRecoveryTickCounter < VIS_RECOVERY_CHECK_INTERVAL) {
            return;
        }
        visRecoveryTickCounter = 0;

        var craftContainer = craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_CRAFTING).toContainer();
        ItemStack arcaneResult = ThaumcraftCraftingManager.findMatchingArcaneRecipe(craftContainer, player);
        if (arcaneResult.isEmpty()) {
            return;
        }

        AspectList aspects = ThaumcraftCraftingManager.findMatchingArcaneRecipeAspects(craftContainer, player);
        // The wand check receives the raw recipe cost; hasEnoughVis scales it to centivis itself.
        if (aspects == null || !hasEnoughVis(aspects)) {
            return;
        }

        resultSlot.setRequiredAspects(aspects);
        resultSlot.setDisplayedCraftingOutput(arcaneResult);
    }

    /**
     * Obtained by casting the terminal host, so the constructor needs a host that is also an
     * ISegmentedInventory, or the cast throws.
     */
    private final ISegmentedInventory craftingInventoryHost;
    /**
     * Nine slots for the 3x3 CraftingInput built in updateCurrentRecipeAndOutput; index i is grid
     * inventory slot i.
     */
    private final CraftingMatrixSlot[] craftingSlots = new CraftingMatrixSlot[9];
    private final ArcaneCraftingResultSlot resultSlot;

    /**
     * Uses the registered arcane terminal menu type and always binds the player inventory.
     */
    public ContainerArcaneCraftingTerminal(int id, Inventory ip, ITerminalHost host) {
        this(ModMenuTypes.ARCANE_CRAFTING_TERMINAL.get(), id, ip, host, true);
    }

    public ContainerArcaneCraftingTerminal(MenuType<?> menuType, int id, Inventory ip, ITerminalHost host, boolean bindInventory) {
        super(menuType, id, ip, host, bindInventory);

        this.craftingInventoryHost = (ISegmentedInventory) host;

        // Register the crafting matrix slots
        final InternalInventory craftingGridInv = this.craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_CRAFTING);
        for (int i = 0; i < 9; i++) {
            this.craftingSlots[i] = new CraftingMatrixSlot(this, craftingGridInv, i);
            this.addSlot(this.craftingSlots[i], SlotSemantics.CRAFTING_GRID);
        }

        // Output
        var linkStatusInventory = new LinkStatusRespectingInventory(host.getInventory(), this::getLinkStatus);
        // The grid inventory is given twice. The network side goes through a
        // LinkStatusRespectingInventory tied to this menu's getLinkStatus, together with its
        // energy and action sources.
        this.resultSlot = new ArcaneCraftingResultSlot(getPlayerInventory().player, this, craftingGridInv, craftingGridInv,
                linkStatusInventory, getEnergySource(), getActionSource());
        this.addSlot(this.resultSlot, SlotSemantics.CRAFTING_RESULT);

        // Wand slot
        InternalInventory wandInv = craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_WAND);
        // The wand slot is slot 0 of the host's wand sub-inventory. Every wand lookup in this menu
        // reads that same slot.
        this.addSlot(new AppEngSlot(wandInv, 0) {
            @Override
            public int getMaxStackSize() {
                // Holds one wand at a time.
                return 1;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only wand casting items fit. Other code still checks the item type before using
                // it.
                return stack.getItem() instanceof TCFunctionalItems.WandCastingItem;
            }

            @Override
            public void setChanged() {
                super.setChanged();
                // A new or removed wand changes both whether the cost can be paid and the
                // discounted costs, so the output and synced data are rebuilt.
                updateCurrentRecipeAndOutput(false);
            }
        }, SlotSemantics.STORAGE);

        // Compute the initial output
        this.updateCurrentRecipeAndOutput(true);

        // Register client actions
        this.registerClientAction(ACTION_CLEAR_TO_PLAYER, this::clearToPlayerInventory);
    }

    /**
     * Looked up from the host on each call instead of being cached.
     */
    public InternalInventory getCraftingMatrix() {
        return this.craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_CRAFTING);
    }

    /**
     * Casts the player to ServerPlayer, so it must only be called on the server side.
     */
    public void startAutoCrafting(List<AutoCraftEntry> toCraft) {
        CraftConfirmMenu.openWithCraftingList(getActionHost(), (ServerPlayer) getPlayer(), getLocator(),
                toCraft);
    }

    public IEnergySource getEnergySource() {
        return this.energySource;
    }

    /**
     * Client-side trigger: it sends a clear packet for this container id to the server. Called on
     * the server, it does nothing.
     */
    public void clearCraftingGrid() {
        if (!isClientSide()) {
            return;
        }
        PacketDistributor.sendToServer(new ArcaneTerminalClearC2SPacket(this.containerId, 0, false));
    }

    /**
     * For each non-empty grid slot, it first tries a powered insert of the whole stack into
     * network storage. Whatever the network does not take goes to the player inventory, and what
     * still does not fit stays in the grid slot. Example: 64 items of which 40 are inserted leaves
     * 24 for the player; if 20 of those fit, the slot keeps 4.
     */
    public void clearGridToNetworkOnServer() {
        InternalInventory grid = craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_CRAFTING);
        PlayerInternalInventory playerInv = new PlayerInternalInventory(getPlayerInventory());

        boolean changed = false;
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.getStackInSlot(i);
            if (stack.isEmpty()) {
                continue;
            }
            changed = true;

            long inserted = 0;
            AEItemKey key = AEItemKey.of(stack);
            // With no item key, or when the grid cannot be reached, inserted stays 0 and the whole
            // stack goes to the player.
            if (key != null && canInteractWithGrid()) {
                inserted = StorageHelper.poweredInsert(this.energySource, this.storage, key, stack.getCount(),
                        getActionSource());
            }

            if (inserted >= stack.getCount()) {
                grid.setItemDirect(i, ItemStack.EMPTY);
            } else {
                ItemStack remaining = stack.copy();
                // In this branch inserted is below the stack count, so the int cast keeps its
                // value.
                remaining.shrink((int) inserted);
                ItemStack left = playerInv.addItems(remaining);
                grid.setItemDirect(i, left.isEmpty() ? ItemStack.EMPTY : left);
            }
        }

        if (changed) {
            // setItemDirect is used inside the loop, and the recipe is recomputed once here, only
            // if at least one slot held items.
            slotsChanged(grid.toContainer());
        }
    }

    private boolean clearOnClose = false;

    /**
     * When true, closing the menu on the server empties the grid into the network and player as
     * clearGridToNetworkOnServer does.
     */
    public void setClearOnClose(boolean clearOnClose) {
        this.clearOnClose = clearOnClose;
    }

    @Override
    public void removed(Player player) {
        // The grid is moved out before the parent cleanup runs.
        if (!isClientSide() && this.clearOnClose) {
            clearGridToNetworkOnServer();
        }
        super.removed(player);
    }

    private static final String ACTION_CLEAR_TO_PLAYER = "clearToPlayer";

    /**
     * On the client it only sends the action, and the server then runs this same method. On the
     * server, each grid slot is merged into the player inventory in two passes. The first pass
     * goes only into occupied slots, topping up matching stacks. The second pass goes into empty
     * slots. Leftovers stay in the grid.
     */
    public void clearToPlayerInventory() {
        if (isClientSide()) {
            sendClientAction(ACTION_CLEAR_TO_PLAYER);
            return;
        }

        final InternalInventory craftingGridInv = this.craftingInventoryHost
                .getSubInventory(ArcaneCraftingTerminalPart.INV_CRAFTING);
        final PlayerInternalInventory playerInv = new PlayerInternalInventory(getPlayerInventory());

        for (int i = 0; i < craftingGridInv.size(); ++i) {
            for (int emptyLoop = 0; emptyLoop < 2; ++emptyLoop) {
                // Pass 0 (allowEmpty false) visits occupied player slots; pass 1 visits empty
                // ones. This way partial stacks fill before new slots are used.
                var allowEmpty = emptyLoop == 1;

                // Add to hotbar first, then the rest of the player's inventory
                final int HOTBAR_SIZE = 9;
                // Counts down from hotbar slot 8 to slot 0.
                for (int j = HOTBAR_SIZE; j-- > 0;) {
                    if (playerInv.getStackInSlot(j).isEmpty() == allowEmpty) {
                        craftingGridInv.setItemDirect(i, playerInv.getSlotInv(j)
                                .addItems(craftingGridInv.getStackInSlot(i)));
                    }
                }
                // Main inventory slots 9 to 35 come after the hotbar.
                for (int k = HOTBAR_SIZE; k < 36; k++) {
                    if (playerInv.getStackInSlot(k).isEmpty() == allowEmpty) {
                        craftingGridInv.setItemDirect(i, playerInv.getSlotInv(k)
                                .addItems(craftingGridInv.getStackInSlot(i)));
                    }
                }
            }
        }
    }

    @Override
    public void slotsChanged(Container inventory) {
        if (!isCraftingResultBeingTaken) {
            updateCurrentRecipeAndOutput(false);
        }
    }

    /**
     * While set to true, grid changes made during a result take leave the output alone until it is
     * set back to false.
     */
    public void setCraftingResultBeingTaken(boolean beingTaken) {
        this.isCraftingResultBeingTaken = beingTaken;
    }

    /**
     * Recipe aspect amounts are in whole vis, and the wand is asked in hundredths. A cost of 3
     * becomes 300.
     */
    private static final int CENTIVIS = 100;

    // Returns the wand's vis consumption modifier for the given aspect
    private float getConsumptionModifier(Aspect aspect, boolean crafting) {
        // Reads the same wand slot as every other wand lookup. With no wand, or a non-wand item,
        // the modifier is 1, so costs stay unchanged.
        InternalInventory wandInv = craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_WAND);
        ItemStack wandStack = wandInv.getStackInSlot(0);
        if (!wandStack.isEmpty()
                && wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            return wand.consumptionModifier(wandStack, getPlayerInventory().player, aspect, crafting);
        } else {
            // No modifier applies
            return 1f;
        }
    }

    // Returns the given vis cost with the wand's discount applied
    private int getDiscountedVisCost(Aspect aspect, int rawCost) {
        // Zero or negative costs and a null aspect both count as free.
        if (rawCost <= 0 || aspect == null) {
            return 0;
        } else {
            // Always in crafting context here
            return Math.max(0, Math.round(rawCost * getConsumptionModifier(aspect, true)));
        }
    }

    /**
     * Null or empty cost passes without a wand. Otherwise a wand must be present, and the answer
     * is whatever consumeVisCost returns for the cost scaled by CENTIVIS, called with its flags
     * set to false and true. The list handed over holds raw costs, not the discounted figures
     * shown in requiredAspectsData.
     */
    private boolean hasEnoughVis(AspectList cost) {
        if (cost == null || cost.isEmpty()) {
            return true;
        }
        InternalInventory wandInv = craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_WAND);
        ItemStack wandStack = wandInv.getStackInSlot(0);
        if (wandStack.isEmpty()) {
            return false;
        }
        if (wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            AspectList centivisCost = new AspectList();
            for (Aspect aspect : cost.aspects()) {
                centivisCost.add(aspect, cost.amount(aspect) * CENTIVIS);
            }
            return wand.consumeVisCost(wandStack, getPlayerInventory().player, centivisCost, false, true);
        }
        return false;
    }

    /**
     * Arcane matching runs only where the level has a server. A match sets foundArcane even when
     * vis is short, which stops the ordinary recipe fallback. The synced fields and the result
     * slot's aspects and wand are written only on the server. forceUpdate is not read here.
     */
    private void updateCurrentRecipeAndOutput(boolean forceUpdate) {
        Player player = getPlayerInventory().player;
        Level level = player.level();

        boolean foundArcane = false;
        AspectList requiredAspects = null;
        // A client-side level has no server, so the client never matches arcane recipes and only
        // ever shows an ordinary recipe result or keeps its current output.
        if (level.getServer() != null) {
            var craftContainer = craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_CRAFTING).toContainer();
            ItemStack arcaneResult = ThaumcraftCraftingManager.findMatchingArcaneRecipe(craftContainer, player);
            if (!arcaneResult.isEmpty()) {
                requiredAspects = ThaumcraftCraftingManager.findMatchingArcaneRecipeAspects(craftContainer, player);
                foundArcane = true;
                // If not enough vis, show empty output instead
                if (hasEnoughVis(requiredAspects)) {
                    resultSlot.setDisplayedCraftingOutput(arcaneResult);
                } else {
                    // Blocked by vis: the output is emptied, but foundArcane stays true.
                    // hasValidRecipe is then set below, which is the state broadcastChanges polls.
                    resultSlot.setDisplayedCraftingOutput(ItemStack.EMPTY);
                }
            }
        }
        if (!foundArcane) {
            // Arcane crafting failed, check for non-arcane recipes
            ArrayList<ItemStack> testItems = new ArrayList<>(craftingSlots.length);
            // Copies are passed so that building the CraftingInput and assembling the result work
            // on copies instead of the slots' own stacks.
            for (CraftingMatrixSlot craftingSlot : craftingSlots) {
                testItems.add(craftingSlot.getItem().copy());
            }
            // Assumes the nine craftingSlots form a 3x3 grid in row order.
            CraftingInput testInput = CraftingInput.of(3, 3, testItems);
            Optional<RecipeHolder<CraftingRecipe>> recipeHolder = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, testInput, level);
            if (recipeHolder.isPresent()) {
                var result = recipeHolder.get().value().assemble(testInput,
                        level.registryAccess());
                resultSlot.setDisplayedCraftingOutput(result);
            } else {
                // With no ordinary match, only the server empties the output; the client keeps
                // what it shows until the server sync arrives.
                if (!level.isClientSide()) {
                    resultSlot.setDisplayedCraftingOutput(ItemStack.EMPTY);
                }
            }
        }

        if (foundArcane) {
            //this should never!! happen
            if (level.isClientSide()) {
                return;
            }
            this.hasValidRecipe = true;
            resultSlot.setRequiredAspects(requiredAspects);
            InternalInventory wandInv = craftingInventoryHost.getSubInventory(ArcaneCraftingTerminalPart.INV_WAND);
            ItemStack ws = wandInv.getStackInSlot(0);
            // The result slot keeps the wand stack found at recompute time, along with the
            // undiscounted aspect list.
            resultSlot.setWandStack(ws);
            if (requiredAspects != null && requiredAspects.size() > 0) {
                StringBuilder sb = new StringBuilder();
                // Example: aspects with tags X and Y at raw costs 10 and 5, with a wand modifier
                // of 0.9, give "X=9,Y=5" (10 × 0.9 = 9; 5 × 0.9 = 4.5, rounded to 5).
                for (var entry : requiredAspects.aspects.entrySet()) {
                    if (!sb.isEmpty()) {
                        sb.append(",");
                    }
                    sb.append(entry.getKey().getTag())
                            .append("=")
                            .append(getDiscountedVisCost(entry.getKey(), entry.getValue()));
                }
                this.requiredAspectsData = sb.toString();
            } else {
                this.requiredAspectsData = "";
            }
        } else {
            // Synced state is only updated on the server
            if (level.isClientSide()) {
                return;
            }
            // No arcane match: both synced fields are cleared and the result slot loses its
            // aspects and wand.
            this.requiredAspectsData = "";
            this.hasValidRecipe = false;
            resultSlot.setRequiredAspects(null);
            resultSlot.setWandStack(ItemStack.EMPTY);
        }


    }

    /** Parses requiredAspectsData into a tag→cost map. */
    public Map<String, Integer> getParsedAspects() {
        // A LinkedHashMap keeps the aspects in the order they were written. Pairs without exactly
        // one "=" or with a non-integer cost are skipped. Example: "X=9,Y,Z=abc" yields only X
        // mapped to 9.
        Map<String, Integer> map = new LinkedHashMap<>();
        if (requiredAspectsData.isEmpty()) {
            return map;
        }
        for (String part : requiredAspectsData.split(",")) {
            String[] kv = part.split("=");
            if (kv.length == 2) {
                try {
                    map.put(kv[0], Integer.parseInt(kv[1]));
                } catch (NumberFormatException ignored) {}
            }
        }
        return map;
    }

    public record MissingIngredientSlots(Set<Integer> missingSlots,
            Set<Integer> craftableSlots) {
        /**
         * Each recipe slot key ends up in at most one of the two sets, so this is the number of
         * slots that player, grid and network stock cannot fill directly.
         */
        public int totalSize() {
            return missingSlots.size() + craftableSlots.size();
        }

        public boolean anyMissingOrCraftable() {
            return anyMissing() || anyCraftable();
        }

        public boolean anyMissing() {
            return !missingSlots.isEmpty();
        }

        public boolean anyCraftable() {
            return !craftableSlots.isEmpty();
        }
    }

    /**
     * Checks each recipe slot for one unit, in this order: unlocked player inventory slots, then
     * the grid and network through hasIngredient, then network craftability. Slots still unfilled
     * go in the missing set. Reservations persist across slots. Example: two slots needing the
     * same item while the player holds one reserve it for the first slot, so the second must find
     * stock elsewhere.
     */
    public MissingIngredientSlots findMissingIngredients(Map<Integer, Ingredient> ingredients) {
        Set<Integer> missingSlots = new java.util.HashSet<>();
        Set<Integer> craftableSlots = new java.util.HashSet<>();
        // Keyed by Object because hasIngredient reserves by grid slot object and by repository
        // entry in the same map.
        Object2IntOpenHashMap<Object> reservedGridAmounts = new Object2IntOpenHashMap<>();
        NonNullList<ItemStack> playerItems = getPlayerInventory().items;
        int[] reservedPlayerItems = new int[playerItems.size()];

        for (var entry : ingredients.entrySet()) {
            Ingredient ingredient = entry.getValue();
            boolean found = false;

            for (int i = 0; i < playerItems.size(); i++) {
                if (isPlayerInventorySlotLocked(i)) {
                    continue;
                }
                ItemStack stack = playerItems.get(i);
                // A player slot is usable only while its count exceeds the units already reserved
                // from it in this call.
                if (stack.getCount() - reservedPlayerItems[i] > 0 && ingredient.test(stack)) {
                    reservedPlayerItems[i]++;
                    found = true;
                    break;
                }
            }
            if (!found && hasIngredient(ingredient, reservedGridAmounts)) {
                reservedGridAmounts.merge(ingredient, 1, Integer::sum);
                found = true;
            }

            if (!found) {
                // Check if any item that satisfies this ingredient is craftable via AE2
                for (ItemStack stack : ingredient.getItems()) {
                    if (isCraftable(stack)) {
                        craftableSlots.add(entry.getKey());
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                missingSlots.add(entry.getKey());
            }
        }
        return new MissingIngredientSlots(missingSlots, craftableSlots);
    }

    /** Returns a concrete ItemStack to use as default template for an ingredient — prefers available stock. */
    public ItemStack pickAvailableTemplate(net.minecraft.world.item.crafting.Ingredient ingredient,
            java.util.Map<appeng.api.stacks.AEItemKey, Long> stored,
            java.util.Set<appeng.api.stacks.AEItemKey> craftable,
            Object2IntOpenHashMap<AEItemKey> reservedAmounts) {
        // Order of preference: network stock not yet reserved, then unlocked player stacks, then a
        // craftable variant not yet reserved, then the first variant. An ingredient with no
        // variants yields an empty stack.
        ItemStack[] items = ingredient.getItems();
        if (items.length == 0) {
            return ItemStack.EMPTY;
        }

        for (ItemStack variant : items) {
            AEItemKey key = AEItemKey.of(variant);
            if (key == null) {
                continue;
            }
            // Stored amount minus units already handed out through the shared reservedAmounts map.
            // Example: stored 3 with 3 reserved gives 0, so the next variant is tried.
            long avail = stored.getOrDefault(key, 0L) - reservedAmounts.getOrDefault(key, 0);
            if (avail >= 1) {
                reservedAmounts.merge(key, 1, Integer::sum);
                return variant.copyWithCount(1);
            }
        }

        // Player stacks share reservation counts with network stock because both use the same item
        // key. A stack of 2 that is already reserved twice through the network is skipped.
        NonNullList<ItemStack> playerItems = getPlayerInventory().items;
        for (int i = 0; i < playerItems.size(); i++) {
            if (isPlayerInventorySlotLocked(i)) {
                continue;
            }
            ItemStack stack = playerItems.get(i);
            if (stack.isEmpty() || !ingredient.test(stack)) {
                continue;
            }
            AEItemKey key = AEItemKey.of(stack);
            // A stack without an item key is never reserved, so it can be picked again on a later
            // call.
            int used = key != null ? reservedAmounts.getOrDefault(key, 0) : 0;
            if (stack.getCount() - used >= 1) {
                if (key != null) {
                    reservedAmounts.merge(key, 1, Integer::sum);
                }
                return stack.copyWithCount(1);
            }
        }

        // Fall back to first craftable option
        for (ItemStack variant : items) {
            AEItemKey key = AEItemKey.of(variant);
            // A craftable key is chosen only while it has no reservations at all, so each
            // craftable key is picked at most once per reservation map.
            if (key != null && craftable.contains(key) && reservedAmounts.getOrDefault(key, 0) == 0) {
                reservedAmounts.merge(key, 1, Integer::sum);
                return variant.copyWithCount(1);
            }
        }
        // Last resort: first variant
        return items[0].copyWithCount(1);
    }

    /** Build a map of AE item stack → stored amount for snapshotting. */
    public java.util.Map<appeng.api.stacks.AEItemKey, Long> snapshotStoredAmounts() {
        // Copies item amounts from the client repository, leaving out non-item keys and zero
        // amounts. It returns an empty map when getClientRepo returns null.
        java.util.Map<appeng.api.stacks.AEItemKey, Long> map = new java.util.HashMap<>();
        var clientRepo = getClientRepo();
        if (clientRepo != null) {
            for (var entry : clientRepo.getAllEntries()) {
                if (entry.getWhat() instanceof appeng.api.stacks.AEItemKey key && entry.getStoredAmount() > 0) {
                    map.put(key, entry.getStoredAmount());
                }
            }
        }
        return map;
    }

    public java.util.Set<appeng.api.stacks.AEItemKey> snapshotCraftableKeys() {
        // Collects item keys the client repository marks as craftable, whatever their stored
        // amount. It is empty when there is no repository.
        java.util.Set<appeng.api.stacks.AEItemKey> set = new java.util.HashSet<>();
        var clientRepo = getClientRepo();
        if (clientRepo != null) {
            for (var entry : clientRepo.getAllEntries()) {
                if (entry.getWhat() instanceof appeng.api.stacks.AEItemKey key && entry.isCraftable()) {
                    set.add(key);
                }
            }
        }
        return set;
    }

    public boolean hasIngredient(Ingredient ingredient, Object2IntOpenHashMap<Object> reservedAmounts) {
        // Grid slots are tried first, with reservations counted per slot object. Example: a slot
        // holding 2 matching items satisfies two calls, and a third call moves on. Network entries
        // come next, with reservations counted per repository entry. Each call reserves at most
        // one unit.
        for (var slot : this.getSlots(SlotSemantics.CRAFTING_GRID)) {
            var stackInSlot = slot.getItem();

            if (!stackInSlot.isEmpty() && ingredient.test(stackInSlot)) {
                int reservedAmount = reservedAmounts.getOrDefault(slot, 0);

                // this item matches but is it a limited amount, and have we run over the amount?
                if (!stackInSlot.isEmpty() && stackInSlot.getCount() > reservedAmount) {
                    reservedAmounts.merge(slot, 1, Integer::sum);
                    return true;
                }
            }
        }

        var clientRepo = getClientRepo();
        if (clientRepo != null) {
            for (var entry : clientRepo.getAllEntries()) {
                if (entry.getWhat() instanceof AEItemKey itemKey
                        && (entry.getStoredAmount() > 0 && ingredient.test(itemKey.toStack()))) {
                    // Reserved per repository entry object, so separate calls sharing one map draw
                    // down the same entry.
                    int reservedAmount = reservedAmounts.getOrDefault(entry, 0);
                    if (entry.getStoredAmount() - reservedAmount >= 1) {
                        reservedAmounts.merge(entry, 1, Integer::sum);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks if the given item is available for crafting in AE2.
     * This method checks if the item stack key is marked as craftable
     * in the AE2 item repository.
     */
    private boolean isCraftable(ItemStack itemStack) {
        // Scans every repository entry and returns true on the first entry whose key matches this
        // stack and is marked craftable. It returns false when the repository is absent.
        var clientRepo = getClientRepo();
        if (clientRepo != null) {
            // Search through all items in the repository to find a matching craftable item
            for (GridInventoryEntry stack : clientRepo.getAllEntries()) {
                if (AEItemKey.matches(stack.getWhat(), itemStack)) {
                    // Check if this item is marked as craftable
                    if (stack.isCraftable()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
