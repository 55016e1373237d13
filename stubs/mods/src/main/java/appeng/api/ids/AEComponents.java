// Stand-in for AE2's AEComponents: the item data components AE2 items carry (kept on the stack only).
package appeng.api.ids;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;

import appeng.api.stacks.GenericStack;

public final class AEComponents {
    /** The P2P frequency a memory card copied from a tunnel. */
    public static final DataComponentType<Short> EXPORTED_P2P_FREQUENCY = DataComponentType.<Short>builder().build();
    /** The id of the block or part a memory card copied its settings from. */
    public static final DataComponentType<ResourceLocation> EXPORTED_SETTINGS_SOURCE =
            DataComponentType.<ResourceLocation>builder().build();
    /** The access point a wireless item is linked to. */
    public static final DataComponentType<net.minecraft.core.GlobalPos> WIRELESS_LINK_TARGET =
            DataComponentType.<net.minecraft.core.GlobalPos>builder().build();
    /** A storage cell's contents: amount per key. */
    public static final DataComponentType<java.util.Map<appeng.api.stacks.AEKey, Long>> STORAGE_CELL_INV =
            DataComponentType.<java.util.Map<appeng.api.stacks.AEKey, Long>>builder().build();
    /** A cell's partition: the keys of its config slots (null for an empty slot). */
    public static final DataComponentType<java.util.List<appeng.api.stacks.GenericStack>> CONFIG_INV =
            DataComponentType.<java.util.List<appeng.api.stacks.GenericStack>>builder().build();
    /** The stack a wrapped-generic-stack item stands for. */
    public static final DataComponentType<GenericStack> WRAPPED_STACK = DataComponentType.<GenericStack>builder().build();

    /** A processing pattern's inputs and outputs. */
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN =
            DataComponentType.<EncodedProcessingPattern>builder().build();

    public record EncodedProcessingPattern(java.util.List<GenericStack> sparseInputs,
            java.util.List<GenericStack> sparseOutputs) {
    }

    private AEComponents() {
    }
}
