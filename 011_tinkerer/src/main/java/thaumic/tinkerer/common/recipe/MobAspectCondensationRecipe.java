/*
 * Matches a 3x3 grid filled entirely with mob aspect items that all carry the same aspect from
 * MobAspectItem.LEGACY_ASPECTS. It crafts one condensed mob aspect tagged with that aspect. Both
 * matches and assemble work it out afresh through commonAspect, so no state is kept between the
 * two calls.
 */
package thaumic.tinkerer.common.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.registry.TTItems;

/// <summary>Condenses nine mob aspects of the same legacy aspect into a condensed mob aspect.
/// Keywords: mob aspect condensation recipe matching assembly.</summary>
public final class MobAspectCondensationRecipe extends CustomRecipe {
    public MobAspectCondensationRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override public boolean matches(CraftingInput input, Level level) {
        return commonAspect(input) != null;
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        Aspect aspect = commonAspect(input);
        // If the grid no longer matches, the result is an empty stack rather than an untagged
        // item.
        return aspect == null ? ItemStack.EMPTY : MobAspectItem.withAspect(TTItems.CONDENSED_MOB_ASPECT.get(), aspect);
    }

    @Override public boolean canCraftInDimensions(int width, int height) { return width >= 3 && height >= 3; }
    @Override public RecipeSerializer<?> getSerializer() { return TTRecipeSerializers.MOB_ASPECT_CONDENSATION; }

    @Nullable
    private static Aspect commonAspect(CraftingInput input) {
        // Every one of the nine slots must hold a mob aspect, so any empty slot fails the item
        // check below.
        if (input.size() != 9) return null;
        Aspect common = null;
        for (int slot = 0; slot < input.size(); slot++) {
            ItemStack stack = input.getItem(slot);
            if (!stack.is(TTItems.MOB_ASPECT.get())) return null;
            Aspect aspect = MobAspectItem.aspect(stack);
            // common is null only before the first slot, so the first valid aspect sets it. For
            // example, eight slots of one aspect and one slot of another return null at the odd
            // slot, because aspects are compared by reference.
            if (aspect == null || !MobAspectItem.LEGACY_ASPECTS.contains(aspect) || common != null && common != aspect) return null;
            common = aspect;
        }
        // Non-null whenever this line is reached, because each of the nine passing slots sets
        // common.
        return common;
    }
}
