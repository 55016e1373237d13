/*
 * Lets JEI move a vanilla crafting recipe into the Arcane Crafting Terminal's grid. JEI first
 * calls transferRecipe with doTransfer false to preview it. The menu's findMissingIngredients
 * sorts the recipe slots, which leads to no error, a blocking error when every slot is missing, or
 * a MissingSlotsError that tints the button and highlights slots. With doTransfer true, the
 * handler builds a 3x3 template stack by stack from snapshots of the stored amounts and craftable
 * keys, passing one reservation map through every pick. It then sends the template to the server
 * with the recipe id, if the client knows that id.
 */
package garlebex.integration.jei;

import appeng.api.stacks.AEItemKey;
import appeng.core.localization.ItemModText;
import appeng.core.network.serverbound.FillCraftingGridFromRecipePacket;
import appeng.util.CraftingRecipeUtil;

import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import garlebex.GarleBex;
import garlebex.common.container.ContainerArcaneCraftingTerminal;
import garlebex.init.ModMenuTypes;

/**
 * JEI recipe transfer handler for the Arcane Crafting Terminal. Registered for
 * {@link RecipeTypes#CRAFTING}.
 * <p>
 * Behaviour:
 * <ul>
 * <li>Validates the recipe is a normal 3x3-compatible crafting recipe.</li>
 * <li>Asks the container which slots are missing or craftable ({@link ContainerArcaneCraftingTerminal#findMissingIngredients(Map)}).</li>
 * <li>On transfer, sends a {@link FillCraftingGridFromRecipePacket} to the server.</li>
 * </ul>
 */
public class ThEUseCraftingRecipeTransfer
        implements IRecipeTransferHandler<ContainerArcaneCraftingTerminal, RecipeHolder<CraftingRecipe>> {

    /**
     * The 3x3 size drives the dimension check, the nine-cell template and the nine-slot highlight
     * loop below.
     */
    private static final int CRAFTING_GRID_WIDTH = 3;
    private static final int CRAFTING_GRID_HEIGHT = 3;

    /**
     * Supplied by JEI; used to build the returned errors and to map GUI slot indices to recipe
     * ingredients.
     */
    private final IRecipeTransferHandlerHelper helper;

    public ThEUseCraftingRecipeTransfer(IRecipeTransferHandlerHelper helper) {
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
    public RecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public IRecipeTransferError transferRecipe(ContainerArcaneCraftingTerminal menu,
            RecipeHolder<CraftingRecipe> recipeHolder,
            IRecipeSlotsView display,
            Player player,
            boolean maxTransfer,
            boolean doTransfer) {

        // -----------------------------------------------------------------
        // Validation: only normal crafting recipes are handled here.
        // -----------------------------------------------------------------

        CraftingRecipe recipe = recipeHolder.value();
        // A recipe stored under JEI's crafting category can still report another recipe type;
        // those are refused with an internal error and a log line rather than a message to the
        // player.
        if (recipe.getType() != net.minecraft.world.item.crafting.RecipeType.CRAFTING) {
            GarleBex.LOG.warn("[JEI] Not a crafting recipe, type={}", recipe.getType());
            return this.helper.createInternalError();
        }

        if (recipe.getIngredients().isEmpty()) {
            // Recipes without ingredients are not handled.
            return this.helper.createInternalError();
        }

        // A recipe needing a larger grid, such as 4 columns, fails here and is not transferable.
        if (!recipe.canCraftInDimensions(CRAFTING_GRID_WIDTH, CRAFTING_GRID_HEIGHT)) {
            return this.helper.createInternalError();
        }

        // Holding CTRL requests crafting of missing ingredients.
        final boolean craftMissing = AbstractContainerScreen.hasControlDown();

        // -----------------------------------------------------------------
        // Compute missing ingredients from JEI's slot-to-ingredient map.
        // -----------------------------------------------------------------

        Map<Integer, Ingredient> slotToIngredientMap = this.helper.getGuiSlotIndexToIngredientMap(recipeHolder);
        // The result holds separate index sets of missing slots and craftable slots. These indices
        // are JEI slot positions, which the overlay later uses to look up input slot views.
        ContainerArcaneCraftingTerminal.MissingIngredientSlots missingSlots = menu
                .findMissingIngredients(slotToIngredientMap);

        // Equal sizes mean no mapped slot can be supplied, for example 5 mapped ingredients and 5
        // reported missing, so transfer is refused with the slots listed.
        if (missingSlots.missingSlots().size() == slotToIngredientMap.size()) {
            // Every slot is missing => user-facing error.
            List<IRecipeSlotView> inputSlots = display.getSlotViews(RecipeIngredientRole.INPUT);
            // Indices are treated as positions in JEI's input slot list, and any index past its
            // end is dropped instead of throwing.
            List<IRecipeSlotView> missingSlotViews = missingSlots.missingSlots().stream()
                    .map(idx -> idx < inputSlots.size() ? inputSlots.get(idx) : null)
                    .filter(Objects::nonNull)
                    .toList();
            return this.helper.createUserErrorForMissingSlots(ItemModText.NO_ITEMS.text(), missingSlotViews);
        }

        // Preview pass: only the button state and overlay are decided here, and no packet is sent.
        if (!doTransfer) {
            if (missingSlots.totalSize() == 0) {
                // Everything in stock => no error.
                return null;
            }
            // Some slots are missing or craftable => show a highlight overlay.
            int color = missingSlots.anyMissing() ? 0x80FFA500 : 0x804545FF;
            // Orange with blockTransfer true when any slot is truly missing; blue and non-blocking
            // when the gaps can all be crafted.
            return new MissingSlotsError(missingSlots, craftMissing, color, missingSlots.anyMissing(), menu);
        }

        // -----------------------------------------------------------------
        // Build the fill-grid packet from the recipe id and template stacks.
        // -----------------------------------------------------------------

        NonNullList<ItemStack> templateItems = NonNullList.withSize(CRAFTING_GRID_WIDTH * CRAFTING_GRID_HEIGHT,
                ItemStack.EMPTY);
        // Index i of this matrix is matched to template cell i; the loop stops at the shorter of
        // the two lists, so neither can overrun.
        NonNullList<Ingredient> ingredients = CraftingRecipeUtil.ensure3by3CraftingMatrix(recipe);
        // Both snapshots are taken once, so every cell is chosen against the same stock and
        // craftable figures.
        Map<AEItemKey, Long> stored = menu.snapshotStoredAmounts();
        Set<AEItemKey> craftable = menu.snapshotCraftableKeys();
        // Shared by all pickAvailableTemplate calls in the loop, so choices made for earlier cells
        // are visible when later cells pick.
        Object2IntOpenHashMap<AEItemKey> reserved = new Object2IntOpenHashMap<>();

        for (int i = 0; i < ingredients.size() && i < templateItems.size(); ++i) {
            Ingredient ingredient = ingredients.get(i);
            // Empty ingredients leave ItemStack.EMPTY in that cell, so the template keeps the
            // recipe's shape.
            if (!ingredient.isEmpty()) {
                templateItems.set(i, menu.pickAvailableTemplate(ingredient, stored, craftable, reserved));
            }
        }

        @Nullable
        ResourceLocation recipeId = recipeHolder.id();

        // Drop ids unknown to the recipe manager so only the template items are used.
        if (recipeId != null && player.level().getRecipeManager().byKey(recipeId).isEmpty()) {
            // A null id with a full template still lets the server fill the grid from the template
            // items alone.
            recipeId = null;
        }

        FillCraftingGridFromRecipePacket packet = new FillCraftingGridFromRecipePacket(
                recipeId,
                templateItems,
                craftMissing);

        // craftMissing was read from the CTRL key when this call began, not when the server gets
        // the packet.
        PacketDistributor.sendToServer(packet);

        // Null tells JEI the transfer succeeded; the grid itself is filled once the server handles
        // the packet.
        return null;
    }

    /**
     * Rendered when some slots are missing or craftable.
     */
    public record MissingSlotsError(
            ContainerArcaneCraftingTerminal.MissingIngredientSlots indices,
            boolean craftMissing,
            int color,
            boolean blockTransfer,
            ContainerArcaneCraftingTerminal menu) implements IRecipeTransferError {

        @Override
        public Type getType() {
            // Missing slots make the error user-facing and block transfer; craftable-only gaps
            // stay cosmetic, so the button still works.
            return this.blockTransfer ? Type.USER_FACING : Type.COSMETIC;
        }

        @Override
        public int getButtonHighlightColor() {
            // Fixed at creation from the slot state; see the colour choice in transferRecipe.
            return this.color;
        }

        @Override
        public void showError(GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                IRecipeSlotsView slots,
                int recipeX,
                int recipeY) {
            PoseStack poseStack = guiGraphics.pose();
            // Push/pop keeps the recipe-origin translation from leaking into whatever JEI draws
            // afterwards.
            poseStack.pushPose();
            // Translate to the recipe origin before drawing slot highlights.
            poseStack.translate(recipeX, recipeY, 0);

            List<IRecipeSlotView> inputSlots = slots.getSlotViews(RecipeIngredientRole.INPUT);
            // Only the first nine input slots are checked, matching the 3x3 grid.
            for (int i = 0; i < CRAFTING_GRID_WIDTH * CRAFTING_GRID_HEIGHT; ++i) {
                // A slot in both sets is drawn red, because missing is tested first in the colour
                // choice.
                boolean missing = indices.missingSlots().contains(i);
                boolean craftable = indices.craftableSlots().contains(i);
                if (!missing && !craftable) {
                    continue;
                }
                // Skips indices the recipe view has no slot for, such as cells 5 to 8 when only 5
                // inputs are shown.
                if (i >= inputSlots.size()) {
                    continue;
                }
                IRecipeSlotView slotView = inputSlots.get(i);
                slotView.drawHighlight(guiGraphics, missing ? 0x66FF0000 : 0x400000FF);
            }

            poseStack.popPose();
        }

        @Override
        public int getMissingCountHint() {
            // Counts only missing slots; craftable slots add nothing to the hint.
            return indices.missingSlots().size();
        }

        @Override
        public void getTooltip(ITooltipBuilder tooltip) {
            // A count of 0 omits that line, so a fully craftable recipe shows only the craftable
            // line.
            int missing = indices.missingSlots().size();
            int craftable = indices.craftableSlots().size();
            if (missing > 0) {
                tooltip.add(Component.translatable("garlebex.jei.transfer.missing", missing));
            }
            if (craftable > 0) {
                tooltip.add(Component.translatable("garlebex.jei.transfer.craftable", craftable));
            }
            // Shown only when CTRL was held at the time the preview error was built.
            if (this.craftMissing) {
                tooltip.add(Component.translatable("garlebex.jei.transfer.ctrl_click"));
            }
        }
    }
}
