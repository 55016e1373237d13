// Stand-in for AE2's PatternDetailsHelper: encodes processing patterns as pattern items.
package appeng.api.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    /** A processing pattern item turning the inputs into the outputs. */
    public static ItemStack encodeProcessingPattern(List<appeng.api.stacks.GenericStack> inputs,
            List<appeng.api.stacks.GenericStack> outputs) {
        ItemStack pattern = AEItems.PROCESSING_PATTERN.stack();
        pattern.set(AEComponents.ENCODED_PROCESSING_PATTERN,
                new AEComponents.EncodedProcessingPattern(List.copyOf(inputs), List.copyOf(outputs)));
        return pattern;
    }
}
