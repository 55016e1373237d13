/*
 * Infusion recipe that, on save, gathers research, result, instability, aspects, central item and
 * surrounding components from the plugin's keys and registers them with Thaumcraft through
 * TCRecipeBridge.
 */
package fenvatia.kubejs;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;

public class InfusionRecipeKJS extends TCRecipeKJS {
    @Override
    protected void bridgeToTC() {
        String research = getValue(TCKubeJSPlugin.RESEARCH);
        ItemStack result = getValue(TCKubeJSPlugin.RESULT);
        int instability = getValue(TCKubeJSPlugin.INSTABILITY);
        AspectList aspects = getValue(TCKubeJSPlugin.ASPECTS);
        ItemStack central = getValue(TCKubeJSPlugin.CENTRAL);
        List<ItemStack> components = getValue(TCKubeJSPlugin.COMPONENTS);

        // A null components list becomes an empty array, so the varargs call never receives null.
        TCRecipeBridge.registerInfusion(research, result, instability, aspects, central,
                components == null ? new ItemStack[0] : components.toArray(new ItemStack[0]));
    }
}
