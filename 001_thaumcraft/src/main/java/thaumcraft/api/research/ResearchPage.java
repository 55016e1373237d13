/*
 * Describes one page for display. Each constructor picks the page type and fills only the fields
 * that type uses, leaving the rest null. The recipe field holds whatever the constructor was
 * given, so readers must test its runtime type along with the page type.
 */
package thaumcraft.api.research;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.api.crafting.InfusionRecipe;

/** One page of an add-on research entry: text, an image, an aspect list or a recipe (or several). */
public class ResearchPage {
    public enum PageType {
        TEXT, TEXT_CONCEALED, NORMAL_CRAFTING, COMPOUND_CRAFTING, IMAGE, ASPECTS, ARCANE_CRAFTING,
        CRUCIBLE_CRAFTING, INFUSION_CRAFTING, INFUSION_ENCHANTMENT, SMELTING
    }

    /**
     * TEXT unless a constructor sets otherwise; normalCrafting overwrites it after building the
     * page.
     */
    public PageType type = PageType.TEXT;
    public String text;
    /** For a concealed text page, the research that reveals it. */
    public String research;
    public ResourceLocation image;
    public AspectList aspects;
    /**
     * Depending on the constructor, this holds an ItemStack, a ResourceLocation[], a List, a
     * single recipe or a recipe array.
     */
    public Object recipe;
    public ItemStack recipeOutput;

    public ResearchPage(String text) {
        this.text = text;
    }

    /** A text page shown only once {@code research} is complete. */
    public ResearchPage(String research, String text) {
        this.type = PageType.TEXT_CONCEALED;
        this.research = research;
        this.text = text;
    }

    public ResearchPage(ResourceLocation image, String caption) {
        this.type = PageType.IMAGE;
        this.image = image;
        this.text = caption;
    }

    public ResearchPage(AspectList aspects) {
        this.type = PageType.ASPECTS;
        this.aspects = aspects;
    }

    /** A normal crafting page for the recipe(s) making this item. */
    public ResearchPage(ItemStack output) {
        this.type = PageType.NORMAL_CRAFTING;
        this.recipeOutput = output;
        // The output and the recipe are the same stack object.
        this.recipe = output;
    }

    /** A normal crafting page showing the crafting recipes with these ids. */
    public static ResearchPage normalCrafting(ResourceLocation[] recipeIds) {
        // The cast picks the String constructor; a bare null would be ambiguous among the
        // single-argument constructors.
        ResearchPage page = new ResearchPage((String) null);
        // More than one id makes a compound page. One id, or an empty array, gives a normal
        // crafting page, and recipeOutput stays null either way.
        page.type = recipeIds.length > 1 ? PageType.COMPOUND_CRAFTING : PageType.NORMAL_CRAFTING;
        page.recipe = recipeIds;
        return page;
    }

    public ResearchPage(List<?> recipes) {
        this.type = PageType.COMPOUND_CRAFTING;
        this.recipe = recipes;
    }

    public ResearchPage(IArcaneRecipe recipe) {
        this.type = PageType.ARCANE_CRAFTING;
        this.recipe = recipe;
        // Reads the output at construction, so the recipe must not be null.
        this.recipeOutput = recipe.getRecipeOutput();
    }

    public ResearchPage(IArcaneRecipe[] recipes) {
        this.type = PageType.ARCANE_CRAFTING;
        // The array constructors leave recipeOutput null.
        this.recipe = recipes;
    }

    public ResearchPage(CrucibleRecipe recipe) {
        this.type = PageType.CRUCIBLE_CRAFTING;
        this.recipe = recipe;
        this.recipeOutput = recipe.getRecipeOutput();
    }

    public ResearchPage(CrucibleRecipe[] recipes) {
        this.type = PageType.CRUCIBLE_CRAFTING;
        this.recipe = recipes;
    }

    public ResearchPage(InfusionRecipe recipe) {
        // An enchantment infusion gets its own page type. The array constructor below makes no
        // such check and always uses INFUSION_CRAFTING.
        this.type = recipe instanceof InfusionEnchantmentRecipe ? PageType.INFUSION_ENCHANTMENT : PageType.INFUSION_CRAFTING;
        this.recipe = recipe;
        this.recipeOutput = recipe.getRecipeOutput();
    }

    public ResearchPage(InfusionRecipe[] recipes) {
        this.type = PageType.INFUSION_CRAFTING;
        this.recipe = recipes;
    }
}
