/*
 * Moves a Thaumcraft arcane recipe shown in JEI into the arcane crafting terminal's grid.
 * transferRecipe first maps up to nine recipe inputs to ingredients and asks the container which
 * ones are missing. If every one is missing, it returns a user error listing them. In preview
 * (doTransfer false) it returns a missing-slots error for highlighting, or null when nothing is
 * lacking. On a real transfer it picks one concrete template per slot from snapshots of stored and
 * craftable keys, then sends AE2's fill-grid packet to the server.
 */
package garlebex.integration.jei;

import appeng.api.stacks.AEItemKey;
import appeng.core.localization.ItemModText;
import appeng.core.network.serverbound.FillCraftingGridFromRecipePacket;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.integration.jei.JeiArcaneRecipe;
import thaumcraft.integration.jei.ThaumcraftJeiPlugin;

import garlebex.common.container.ContainerArcaneCraftingTerminal;
import garlebex.init.ModMenuTypes;

/**
 * {@link IRecipeTransferHandler} that wires Thaumcraft's own JEI Arcane
 * Workbench recipe category into {@link ContainerArcaneCraftingTerminal}.
 *
 * <p>Targets the Thaumcraft {@link JeiArcaneRecipe} format and reuses
 * {@link ThEUseCraftingRecipeTransfer}'s missing-slots error for the preview.
 */
public class ThEUseArcaneRecipeTransfer implements IRecipeTransferHandler<ContainerArcaneCraftingTerminal, JeiArcaneRecipe> {

    /**
     * Supplied by JEI at registration; used only to build the error for a fully missing recipe.
     */
    private final IRecipeTransferHandlerHelper helper;

    public ThEUseArcaneRecipeTransfer(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends ContainerArcaneCraftingTerminal> getContainerClass() {
        return ContainerArcaneCraftingTerminal.class;
    }

    @Override
    public Optional<MenuType<ContainerArcaneCraftingTerminal>> getMenuType() {
        return Optional.of(ModMenuTypes.ARCANE_CRAFTING_TERMINAL.get());
    }

    @Override
    public RecipeType<JeiArcaneRecipe> getRecipeType() {
        return ThaumcraftJeiPlugin.ARCANE;
    }

    @Override
    public IRecipeTransferError transferRecipe(ContainerArcaneCraftingTerminal container,
                                                JeiArcaneRecipe recipe, IRecipeSlotsView recipeSlots,
                                                Player player, boolean maxTransfer, boolean doTransfer) {
        // Holding Ctrl asks the server to craft missing ingredients
        boolean craftMissing = AbstractContainerScreen.hasControlDown();

        Map<Integer, Ingredient> slotToIngredientMap = buildSlotToIngredientMap(recipe);
        ContainerArcaneCraftingTerminal.MissingIngredientSlots missingSlots = container.findMissingIngredients(slotToIngredientMap);

        // The transfer is refused outright when the missing count equals the filled-slot count.
        // For example, 5 inputs with all 5 missing gives 5 == 5. A recipe with no inputs also
        // lands here, since 0 == 0.
        if (missingSlots.missingSlots().size() == slotToIngredientMap.size()) {
            List<IRecipeSlotView> inputSlotViews = recipeSlots.getSlotViews(RecipeIngredientRole.INPUT);
            // Missing positions are used as indices into JEI's input slot views, and positions
            // past the end of that list are dropped rather than throwing.
            List<IRecipeSlotView> missingSlotViews = missingSlots.missingSlots().stream()
                    .map(i -> i < inputSlotViews.size() ? inputSlotViews.get(i) : null)
                    .filter(Objects::nonNull)
                    .toList();
            return helper.createUserErrorForMissingSlots(ItemModText.NO_ITEMS.text(), missingSlotViews);
        }

        if (!doTransfer) {
            if (missingSlots.totalSize() != 0) {
                // ARGB colours with 0x80 alpha: orange when anyMissing is true, blue when entries
                // are reported but anyMissing is false.
                int outlineColor = missingSlots.anyMissing() ? 0x80_FF_A5_00 : 0x80_45_45_FF;
                return new ThEUseCraftingRecipeTransfer.MissingSlotsError(
                        missingSlots, craftMissing, outlineColor, missingSlots.anyMissing(), container);
            }
            // Returning null lets JEI treat the recipe as transferable with no warning.
            return null;
        }

        // The grid is fixed at nine cells. Inputs beyond the ninth are ignored, matching the cap
        // in buildSlotToIngredientMap.
        NonNullList<ItemStack> templateItems = NonNullList.withSize(9, ItemStack.EMPTY);
        List<List<ItemStack>> inputs = recipe.inputs();

        // The snapshots are taken once, before the loop. The same reservation map is passed for
        // every slot, so choices made for earlier slots are visible when later slots pick their
        // templates.
        Map<AEItemKey, Long> storedSnapshot = container.snapshotStoredAmounts();
        Set<AEItemKey> craftableSnapshot = container.snapshotCraftableKeys();
        Object2IntOpenHashMap<AEItemKey> intraReservations = new Object2IntOpenHashMap<>();

        for (int slot = 0; slot < templateItems.size() && slot < inputs.size(); ++slot) {
            List<ItemStack> alternatives = inputs.get(slot);
            // Slots with no alternatives keep ItemStack.EMPTY in the template list.
            if (alternatives == null || alternatives.isEmpty()) {
                continue;
            }
            Ingredient ingredient = Ingredient.of(alternatives.stream());
            ItemStack template = container.pickAvailableTemplate(ingredient, storedSnapshot, craftableSnapshot, intraReservations);
            templateItems.set(slot, template);
        }

        // Only the nine chosen templates and the Ctrl flag are sent; the client moves no items
        // itself.
        FillCraftingGridFromRecipePacket c2s = new FillCraftingGridFromRecipePacket(
                null, templateItems, craftMissing);

        PacketDistributor.sendToServer(c2s, new CustomPacketPayload[0]);
        // null tells JEI the transfer went ahead.
        return null;
    }

    /**
     * Keys are grid positions 0 to 8, and only non-empty inputs get an entry. For example, inputs
     * [[a], [], [b, c]] give {0: a, 2: b-or-c}, so the map's size counts filled slots rather than
     * grid size.
     */
    private static Map<Integer, Ingredient> buildSlotToIngredientMap(JeiArcaneRecipe recipe) {
        Map<Integer, Ingredient> map = new HashMap<>();
        List<List<ItemStack>> inputs = recipe.inputs();
        for (int i = 0; i < inputs.size() && i < 9; ++i) {
            List<ItemStack> alternatives = inputs.get(i);
            if (alternatives != null && !alternatives.isEmpty()) {
                map.put(i, Ingredient.of(alternatives.stream()));
            }
        }
        return map;
    }

}
