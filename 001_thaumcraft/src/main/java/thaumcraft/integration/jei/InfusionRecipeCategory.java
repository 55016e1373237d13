/*
 * Shows infusion recipes in JEI for any recipe type, title, icon and accent colour given to the
 * constructor, so one class serves several infusion variants. setRecipe puts the output at the top
 * and the central input at the altar centre (80, 115). Up to 12 components go on a circle of
 * radius 48 around that centre, and any further ones are registered as invisible inputs. draw
 * paints the altar, the instability text in the accent colour, the experience when positive, and
 * the aspect row, whose hover areas getTooltip matches.
 */
package thaumcraft.integration.jei;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

final class InfusionRecipeCategory extends AbstractThaumcraftRecipeCategory<JeiInfusionRecipe> {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 224;
    private static final int CENTER_X = 80;
    private static final int CENTER_Y = 115;
    private static final int SLOT_HALF = 9;
    private static final int COMPONENT_RADIUS = 48;
    private static final int ASPECT_X = 12;
    private static final int ASPECT_Y = 195;
    private static final int ASPECT_WIDTH = 136;

    /**
     * Colour for the instability text, so the recipe types sharing this class can look different.
     */
    private final int accent;

    InfusionRecipeCategory(IGuiHelper guiHelper, RecipeType<JeiInfusionRecipe> recipeType, String titleKey,
            ItemLike icon, int accent) {
        super(guiHelper, recipeType, titleKey, icon, WIDTH, HEIGHT);
        this.accent = accent;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JeiInfusionRecipe recipe, IFocusGroup focuses) {
        builder.addOutputSlot(71, 4).addItemStack(recipe.output());
        // 71 and 106 are CENTER_X and CENTER_Y minus SLOT_HALF, so the 18-pixel slot is centred on
        // the altar.
        builder.addInputSlot(71, 106).addItemStacks(recipe.centralInputs());

        // At most 12 components get visible slots, the number laid out around the circle.
        int visible = Math.min(12, recipe.components().size());
        for (int index = 0; index < visible; index++) {
            // Starting at -pi/2 puts the first slot straight above the centre, because screen y
            // grows downward, and later slots step clockwise. With 4 components, index 0 lands at
            // (71, 58) and index 1, at angle 0, at (119, 106).
            double angle = -Math.PI / 2.0 + Math.PI * 2.0 * index / Math.max(1, visible);
            int x = CENTER_X + (int) Math.round(Math.cos(angle) * COMPONENT_RADIUS) - SLOT_HALF;
            int y = CENTER_Y + (int) Math.round(Math.sin(angle) * COMPONENT_RADIUS) - SLOT_HALF;
            builder.addInputSlot(x, y).addItemStacks(recipe.components().get(index));
        }
        // Components past the twelfth are flattened into one invisible input list, so JEI still
        // finds this recipe when those items are looked up, even though no slot shows them.
        if (recipe.components().size() > visible) {
            List<ItemStack> hidden = recipe.components().subList(visible, recipe.components().size()).stream()
                    .flatMap(Collection::stream)
                    .toList();
            builder.addInvisibleIngredients(RecipeIngredientRole.INPUT).addItemStacks(hidden);
        }
    }

    @Override
    public void draw(JeiInfusionRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        JeiCategoryDrawing.drawRitualPanel(graphics, WIDTH, HEIGHT);
        JeiCategoryDrawing.drawOutputHalo(graphics, 80, 13);
        JeiCategoryDrawing.drawInfusionAltarBody(graphics, 80, 115);
        Font font = Minecraft.getInstance().font;
        Component instability = Component.translatable("jei.thaumcraft.instability_short", recipe.instability());
        graphics.drawCenteredString(font, instability, 80, 143, accent);
        // The experience line is drawn only for positive values, in the bottom-left corner.
        if (recipe.experience() > 0) {
            Component experience = Component.translatable("jei.thaumcraft.experience_short", recipe.experience());
            graphics.drawString(font, experience, 4, 212, 0xFF9CC6E7, false);
        }
        JeiCategoryDrawing.drawAspects(graphics, recipe.aspects(), ASPECT_X, ASPECT_Y, ASPECT_WIDTH);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, JeiInfusionRecipe recipe, IRecipeSlotsView slots, double mouseX, double mouseY) {
        JeiCategoryDrawing.addAspectTooltip(tooltip, recipe.aspects(), ASPECT_X, ASPECT_Y, ASPECT_WIDTH, mouseX, mouseY);
        // ASPECT_Y + 21 = 216, so the research hint shows only below the aspect icons.
        if (mouseY >= ASPECT_Y + 21) {
            JeiCategoryDrawing.addResearchTooltip(tooltip, recipe.research());
        }
    }

    @Override
    public ResourceLocation getRegistryName(JeiInfusionRecipe recipe) {
        return recipe.id();
    }
}
