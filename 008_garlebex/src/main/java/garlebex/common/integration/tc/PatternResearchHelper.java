package garlebex.common.integration.tc;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

import garlebex.common.tiles.TileArcaneAssembler;

/**
 * Extracts Thaumcraft research requirements from pattern definitions.
 *
 * <p>The research is read from the "research" string tag stored in the pattern item's
 * {@link net.minecraft.world.item.component.CustomData}.</p>
 */
public final class PatternResearchHelper {

    public static final String NBTKEY_RESEARCH = "research";

    private PatternResearchHelper() {
    }

    /**
     * Returns the Thaumcraft research key required for this pattern, or null if none.
     * Supports {@link TileArcaneAssembler.ArcaneAssemblerPattern} directly.
     *
     * <p>For other IPatternDetails types, attempts to read the "research" string tag
     * from the pattern stack's CustomData.</p>
     */
    @Nullable
    public static String getResearch(IPatternDetails pattern) {
        // Assembler patterns carry their research directly, so the stack's custom data is not
        // consulted for them.
        if (pattern instanceof TileArcaneAssembler.ArcaneAssemblerPattern arcanePattern) {
            return arcanePattern.getResearch();
        }

        AEItemKey definition = pattern.getDefinition();
        if (definition != null) {
            ItemStack patternStack = definition.toStack();
            CustomData customData = patternStack.get(DataComponents.CUSTOM_DATA);
            if (customData != null) {
                // Works on a copy of the tag, so the pattern stack is never changed.
                CompoundTag tag = customData.copyTag();
                if (tag.contains(NBTKEY_RESEARCH)) {
                    String research = tag.getString(NBTKEY_RESEARCH);
                    // A research tag holding an empty string counts as no research.
                    return research.isEmpty() ? null : research;
                }
            }
        }

        return null;
    }
}
