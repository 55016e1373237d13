/*
 * Shaped arcane recipe that, on save, flattens its pattern rows and key map into the single
 * argument array Thaumcraft's shaped arcane registration takes, then registers it through
 * TCRecipeBridge.
 */
package fenvatia.kubejs;

import dev.latvian.mods.kubejs.util.TinyMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;

public class ShapedArcaneRecipeKJS extends TCRecipeKJS {
    @Override
    protected void bridgeToTC() {
        String research = getValue(TCKubeJSPlugin.ARCANE_RESEARCH);
        ItemStack result = getValue(TCKubeJSPlugin.RESULT);
        AspectList aspects = getValue(TCKubeJSPlugin.ASPECTS);
        List<String> pattern = getValue(TCKubeJSPlugin.PATTERN);
        TinyMap<Character, ItemStack> key = getValue(TCKubeJSPlugin.KEY);

        // Pattern rows come first, then character and item pairs in the order key.entries() gives:
        // rows "AB","BA" with A and B mapped gives ["AB", "BA", 'A', itemA, 'B', itemB].
        List<Object> args = new ArrayList<>();

        if (pattern != null) {
            args.addAll(pattern);
        }

        if (key != null) {
            for (TinyMap.Entry<Character, ItemStack> e : key.entries()) {
                args.add(e.key());
                args.add(e.value());
            }
        }

        TCRecipeBridge.registerArcane(research, result, aspects, args.toArray());
    }
}
