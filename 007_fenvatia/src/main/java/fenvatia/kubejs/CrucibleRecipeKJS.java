/*
 * Crucible recipe whose bridgeToTC, called from TCRecipeKJS on save, reads research, result,
 * catalyst and aspects from the plugin's keys and registers them through TCRecipeBridge.
 */
package fenvatia.kubejs;

import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;

public class CrucibleRecipeKJS extends TCRecipeKJS {
    @Override
    protected void bridgeToTC() {
        String research = getValue(TCKubeJSPlugin.RESEARCH);
        ItemStack result = getValue(TCKubeJSPlugin.RESULT);
        Object catalyst = getValue(TCKubeJSPlugin.CATALYST);
        AspectList aspects = getValue(TCKubeJSPlugin.ASPECTS);

        // The catalyst goes through as the raw script object.
        TCRecipeBridge.registerCrucible(research, result, catalyst, aspects);
    }
}
