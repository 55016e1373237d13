/*
 * Result slot of an arcane crafting terminal that charges a casting wand vis for crafts and
 * refills shrunk grid slots from ME storage. Normal pickup is refused, so taking goes through
 * doClick. doClick first checks that the wand can pay. If the container reports a valid arcane
 * recipe, it runs its own Thaumcraft recipe loop; otherwise it defers to the AE2 crafting-terminal
 * handling and charges the wand afterwards. The owning container must push the aspect cost and
 * wand stack through the two setters before a click. onTake snapshots the grid, lets the parent
 * consume ingredients, charges vis, then pulls any shortfall from storage.
 */
package garlebex.common.container.slot;

import appeng.api.inventories.InternalInventory;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.helpers.InventoryAction;
import appeng.menu.slot.CraftingTermSlot;
import appeng.util.Platform;
import appeng.util.inv.CarriedItemInventory;
import appeng.util.inv.PlayerInternalInventory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.lib.crafting.ThaumcraftCraftingManager;

import garlebex.common.container.ContainerArcaneCraftingTerminal;

public class ArcaneCraftingResultSlot extends CraftingTermSlot {

    /**
     * Each recipe aspect amount is multiplied by this to get the wand cost, so an amount of 5
     * becomes 500.
     */
    private static final int CENTIVIS = 100;

    /**
     * When this is null or empty the recipe costs no vis, and every wand check and charge is
     * skipped.
     */
    private AspectList requiredAspects = null;
    /**
     * Only a WandCastingItem here can pay. Any other item, or an empty stack, makes a vis-costing
     * click return or the craft loop stop.
     */
    private ItemStack wandStack = ItemStack.EMPTY;
    /**
     * Kept as its concrete type so the code can read hasValidRecipe, call slotsChanged and toggle
     * the crafting-result-being-taken flag.
     */
    private ContainerArcaneCraftingTerminal container = null;
    private final MEStorage storage;
    private final IEnergySource energySrc;
    private final IActionSource mySrc;
    private final InternalInventory craftingGrid;

    public ArcaneCraftingResultSlot(
            Player player,
            ContainerArcaneCraftingTerminal container,
            InternalInventory craftingGridInv,
            InternalInventory secondMatrix,
            MEStorage storage,
            IEnergySource energySrc,
            IActionSource mySrc) {
        super(player, mySrc, energySrc, storage, craftingGridInv, secondMatrix, container);
        this.container = container;
        this.storage = storage;
        this.energySrc = energySrc;
        this.mySrc = mySrc;
        this.craftingGrid = craftingGridInv;
    }

    public void setRequiredAspects(AspectList aspects) {
        this.requiredAspects = aspects;
    }

    public void setWandStack(ItemStack wandStack) {
        this.wandStack = wandStack;
    }

    /**
     * Refusing pickup routes all taking through doClick and onTake, where vis is handled.
     */
    @Override
    public boolean mayPickup(Player player) {
        return false;
    }

    @Override
    public void doClick(InventoryAction action, Player who) {
        // This check runs before any crafting. When a cost is set, a missing wand, a non-wand item
        // or a failed cost check ends the click with nothing made.
        if (requiredAspects != null && !requiredAspects.isEmpty()) {
            ItemStack wand = wandStack;
            if (wand.isEmpty()) return;
            if (!(wand.getItem() instanceof TCFunctionalItems.WandCastingItem wandItem)) return;
            
            AspectList centivisCost = new AspectList();
            for (Aspect aspect : requiredAspects.aspects()) {
                centivisCost.add(aspect, requiredAspects.amount(aspect) * CENTIVIS);
            }
            // This call passes false as its fourth argument, unlike the charging calls later in
            // the class, which pass true.
            if (!wandItem.consumeVisCost(wand, who, centivisCost, false, true)) return;
        }

        // A valid arcane recipe takes the custom path, which charges vis for each craft itself, so
        // the charge after super.doClick below is not reached.
        if (this.container != null && this.container.hasValidRecipe) {
            doArcaneCraft(action, who);
            return;
        }

        // Otherwise the parent crafting-terminal handling runs, and the wand is charged once
        // afterwards.
        super.doClick(action, who);

        if (requiredAspects != null && !requiredAspects.isEmpty() && !wandStack.isEmpty()) {
            if (wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wandItem) {
                AspectList centivisCost = new AspectList();
                for (Aspect aspect : requiredAspects.aspects()) {
                    centivisCost.add(aspect, requiredAspects.amount(aspect) * CENTIVIS);
                }
                wandItem.consumeVisCost(wandStack, who, centivisCost, true, true);
            }
        }
    }

    private void doArcaneCraft(InventoryAction action, Player who) {
        // Only the server side crafts; both isRemote and the level's client-side flag end the
        // call.
        if (getItem().isEmpty() || isRemote()) return;

        InternalInventory grid = this.craftingGrid;
        Level level = who.level();
        if (level.isClientSide()) return;

        Container craftContainer = grid.toContainer();
        // The recipe entry is looked up once, and its result stays fixed for the whole loop.
        IArcaneRecipe arcaneRecipe = ThaumcraftCraftingManager.findMatchingArcaneRecipeEntry(craftContainer, who);
        if (arcaneRecipe == null) return;

        ItemStack arcaneResult = arcaneRecipe.getCraftingResult(craftContainer);
        if (arcaneResult.isEmpty()) return;

        InternalInventory target;
        int maxTimesToCraft;

        // Shift-craft and craft-all send results to the player's inventory; every other action
        // goes to the carried stack, one craft at a time.
        if (action == InventoryAction.CRAFT_SHIFT || action == InventoryAction.CRAFT_ALL) {
            target = new PlayerInternalInventory(who.getInventory());
            // The limit is how many results fit in one stack: a result of 4 with a max stack of 64
            // gives floor(64 / 4) = 16, and craft-all multiplies that by 36 to give 576.
            maxTimesToCraft = (int) Math.floor((double) arcaneResult.getMaxStackSize() / arcaneResult.getCount());
            if (action == InventoryAction.CRAFT_ALL) {
                maxTimesToCraft *= 36;
            }
        } else {
            target = new CarriedItemInventory(getMenu());
            maxTimesToCraft = 1;
        }

        int crafted = 0;
        for (int x = 0; x < maxTimesToCraft; x++) {
            // The loop stops as soon as one full result would not fit in the target.
            if (!target.simulateAdd(arcaneResult).isEmpty()) break;

            // Re-matching the grid each round stops the loop once the ingredients run out.
            ItemStack currentResult = ThaumcraftCraftingManager.findMatchingArcaneRecipe(grid.toContainer(), who);
            if (currentResult.isEmpty()) break;
            // The grid must still match the same recipe, since its result and cost are used below.
            if (ThaumcraftCraftingManager.findMatchingArcaneRecipeEntry(grid.toContainer(), who) != arcaneRecipe) break;
            // Remainders are read before the grid shrinks and are indexed by grid slot.
            NonNullList<ItemStack> remainders = arcaneRecipe.getRemainingItems(grid.toContainer());

            if (requiredAspects != null && !requiredAspects.isEmpty()) {
                ItemStack wand = wandStack;

                if (wand.isEmpty()) break;

                if (!(wand.getItem() instanceof TCFunctionalItems.WandCastingItem wandItem)) break;

                AspectList centivisCost = new AspectList();
                for (Aspect aspect : requiredAspects.aspects()) {
                    centivisCost.add(aspect, requiredAspects.amount(aspect) * CENTIVIS);
                }

                // Vis is charged for each craft before any ingredients are taken, so if the wand
                // cannot pay, that round ends with the grid untouched.
                boolean ok = wandItem.consumeVisCost(wand, who, centivisCost, true, true);

                if (!ok) break;
            }

            // Snapshot of occupied slots, compared after consumption to decide how much of each
            // item to pull from storage.
            HashMap<Integer, ItemStack> beforeItems = new HashMap<>();
            for (int i = 0; i < grid.size(); i++) {
                ItemStack s = grid.getStackInSlot(i);
                if (!s.isEmpty()) {
                    beforeItems.put(i, s.copy());
                }
            }

            for (int i = 0; i < grid.size(); i++) {
                // Every occupied slot loses one; a non-empty recipe remainder goes back into the
                // slot if it emptied or holds the same item, otherwise to the player.
                if (!grid.getStackInSlot(i).isEmpty()) {
                    grid.extractItem(i, 1, false);
                    ItemStack rem = remainders.get(i);
                    if (!rem.isEmpty()) {
                        ItemStack inSlot = grid.getStackInSlot(i);
                        if (inSlot.isEmpty()) {
                            grid.setItemDirect(i, rem.copy());
                        } else if (ItemStack.isSameItemSameComponents(inSlot, rem)) {
                            grid.setItemDirect(i, inSlot.copyWithCount(inSlot.getCount() + rem.getCount()));
                        } else {
                            ItemStack left = new PlayerInternalInventory(who.getInventory()).addItems(rem.copy());
                            if (!left.isEmpty()) {
                                Platform.spawnDrops(who.level(), who.blockPosition(), List.of(left));
                            }
                        }
                    }
                }
            }

            // Refilling needs storage, an energy source and an action source; if any is missing,
            // the grid simply shrinks.
            if (storage != null && energySrc != null && mySrc != null) {
                for (var entry2 : beforeItems.entrySet()) {
                    int slot = entry2.getKey();
                    ItemStack beforeItem = entry2.getValue();
                    ItemStack currentItem = grid.getStackInSlot(slot);
                    // Example: a slot holding 3 that dropped to 2 asks storage for 1 more; if 1 is
                    // extracted, the slot is set back to the original item with a count of 3.
                    if (currentItem.getCount() < beforeItem.getCount()) {
                        long needed = beforeItem.getCount() - currentItem.getCount();
                        AEItemKey key = AEItemKey.of(beforeItem);
                        if (key != null) {
                            long extracted = StorageHelper.poweredExtraction(energySrc, storage, key, needed, mySrc);
                            if (extracted > 0) {
                                // The original item is written back with the new count, replacing
                                // whatever stack now sits in that slot.
                                grid.setItemDirect(slot, beforeItem.copyWithCount((int)(currentItem.getCount() + extracted)));
                            }
                        }
                    }
                }
            }

            // Any overflow from the target is dropped at the player's position, and the loop ends.
            ItemStack extra = target.addItems(arcaneResult.copy());
            if (!extra.isEmpty()) {
                Platform.spawnDrops(who.level(), who.blockPosition(), List.of(extra));
                break;
            }

            crafted++;
        }

        // Tells the container the grid changed so the shown result can be worked out again.
        this.container.slotsChanged(grid.toContainer());
    }

    @Override
    public void onTake(Player player, ItemStack removedStack) {
        // The flag stays raised for the whole take and is lowered in the finally block, even if
        // the parent's onTake throws.
        if (this.container != null) {
            this.container.setCraftingResultBeingTaken(true);
        }
        try {
            // Grid snapshot taken before the parent consumes ingredients, compared afterwards to
            // decide which slots to refill.
            Map<Integer, ItemStack> beforeItems = new HashMap<>();
            InternalInventory grid = this.craftingGrid;
            for (int i = 0; i < grid.size(); i++) {
                ItemStack s = grid.getStackInSlot(i);
                if (!s.isEmpty()) {
                    beforeItems.put(i, s.copy());
                }
            }

            super.onTake(player, removedStack);

            // Vis is charged once per take, after the parent has consumed the ingredients.
            if (requiredAspects != null && !requiredAspects.isEmpty() && !wandStack.isEmpty()) {
                if (wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wandItem) {
                    AspectList centivisCost = new AspectList();
                    for (Aspect aspect : requiredAspects.aspects()) {
                        centivisCost.add(aspect, requiredAspects.amount(aspect) * CENTIVIS);
                    }
                    wandItem.consumeVisCost(wandStack, player, centivisCost, true, true);
                }
            }

            // Uses the same refill rule as the arcane loop: each slot's shortfall is pulled from
            // storage through a powered extraction.
            if (!beforeItems.isEmpty() && storage != null && energySrc != null && mySrc != null) {
                for (var entry : beforeItems.entrySet()) {
                    int slot = entry.getKey();
                    ItemStack beforeItem = entry.getValue();
                    ItemStack currentItem = grid.getStackInSlot(slot);
                    if (currentItem.getCount() < beforeItem.getCount()) {
                        long needed = beforeItem.getCount() - currentItem.getCount();
                        AEItemKey key = AEItemKey.of(beforeItem);
                        if (key != null) {
                            long extracted = StorageHelper.poweredExtraction(energySrc, storage, key, needed, mySrc);
                            if (extracted > 0) {
                                grid.setItemDirect(slot, beforeItem.copyWithCount((int)(currentItem.getCount() + extracted)));
                            }
                        }
                    }
                }
            }
        } finally {
            if (this.container != null) {
                this.container.setCraftingResultBeingTaken(false);
            }
        }
    }
}
