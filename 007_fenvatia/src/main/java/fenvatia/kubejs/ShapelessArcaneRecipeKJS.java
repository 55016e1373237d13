/*
 * Shapeless arcane recipe that, on save, reads research, result, aspects and ingredients and
 * registers them through TCRecipeBridge.
 */
package fenvatia.kubejs;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;

public class ShapelessArcaneRecipeKJS extends TCRecipeKJS {
    @Override
    protected void bridgeToTC() {
        String research = getValue(TCKubeJSPlugin.RESEARCH);
        ItemStack result = getValue(TCKubeJSPlugin.RESULT);
        AspectList aspects = getValue(TCKubeJSPlugin.ASPECTS);
        List<ItemStack> ingredients = getValue(TCKubeJSPlugin.INGREDIENTS);

        // A null ingredient list is passed as an empty array rather than null.
        TCRecipeBridge.registerArcaneShapeless(research, result, aspects,
                ingredients == null ? new ItemStack[0] : ingredients.toArray(new ItemStack[0]));
    }
}
