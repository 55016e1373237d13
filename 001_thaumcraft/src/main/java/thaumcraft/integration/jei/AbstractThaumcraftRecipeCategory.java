/*
 * Holds the fixed metadata JEI asks of every recipe category: recipe type, translated title, an
 * icon made from an item, and a fixed width and height. Subclasses pass these once to the
 * constructor and add only layout, drawing and tooltips. The final getters keep them from changing
 * these values.
 */
package thaumcraft.integration.jei;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

abstract class AbstractThaumcraftRecipeCategory<T> implements IRecipeCategory<T> {
    private final RecipeType<T> recipeType;
    private final Component title;
    private final IDrawable icon;
    /**
     * Created once from JEI's standard recipe arrow so subclasses can draw it without their own
     * helper.
     */
    protected final IDrawable arrow;
    private final int width;
    private final int height;

    protected AbstractThaumcraftRecipeCategory(IGuiHelper guiHelper, RecipeType<T> recipeType, String titleKey,
            ItemLike icon, int width, int height) {
        this.recipeType = recipeType;
        // Built from the translation key, so the text follows the client's language.
        this.title = Component.translatable(titleKey);
        this.icon = guiHelper.createDrawableItemLike(icon);
        this.arrow = guiHelper.getRecipeArrow();
        this.width = width;
        this.height = height;
    }

    @Override
    public final RecipeType<T> getRecipeType() {
        return this.recipeType;
    }

    @Override
    public final Component getTitle() {
        return this.title;
    }

    @Override
    public final IDrawable getIcon() {
        return this.icon;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }
}
