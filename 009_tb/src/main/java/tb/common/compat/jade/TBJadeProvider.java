/*
 * Supplies a Jade block tooltip line: for the looked-at block state it asks TBJadeTooltipData for
 * a growth percentage and, when one exists, adds a translated line that carries that number.
 */
package tb.common.compat.jade;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum TBJadeProvider implements IBlockComponentProvider {
    GROWTH;

    /**
     * Identifier Jade receives from getUid for this provider.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("thaumicbases", "growth");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        // Any other block yields an empty value, so no line is added.
        TBJadeTooltipData.growthPercent(accessor.getBlockState()).ifPresent(percent -> tooltip.add(
            Component.translatable("jade.thaumicbases.growth", percent)
        ));
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
