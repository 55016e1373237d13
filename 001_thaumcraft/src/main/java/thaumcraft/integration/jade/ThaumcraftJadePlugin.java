/*
 * Registers a client-side Jade tooltip provider for taint blocks that replaces the shown block
 * name with the hover name of the block's pick-block stack. registerClient binds the provider to
 * TaintBlock. appendTooltip checks the state, builds the clone stack and swaps in its name,
 * inserting a title line if none exists.
 */
package thaumcraft.integration.jade;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.theme.IThemeHelper;

import thaumcraft.common.blocks.TaintBlock;
import thaumcraft.common.registry.TCBlocks;

@WailaPlugin
public final class ThaumcraftJadePlugin implements IWailaPlugin {
    private static final TaintVariantProvider TAINT_VARIANT_PROVIDER = new TaintVariantProvider();

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Binding is by block class, so any TaintBlock subclass reaches appendTooltip, which is
        // why it re-checks the exact block below.
        registration.registerBlockComponent(TAINT_VARIANT_PROVIDER, TaintBlock.class);
    }

    private static final class TaintVariantProvider implements IBlockComponentProvider {
        @Override
        public ResourceLocation getUid() {
            // Identifier under which Jade tracks this provider.
            return ResourceLocation.fromNamespaceAndPath("thaumcraft", "taint_variant_name");
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            BlockState state = accessor.getBlockState();
            if (!state.is(TCBlocks.TAINT_BLOCK.get())) {
                return;
            }

            // The clone stack for this exact state supplies the name; if it is empty, Jade's
            // default title stays as it is.
            ItemStack picked = state.getBlock().getCloneItemStack(accessor.getLevel(), accessor.getPosition(), state);
            if (picked.isEmpty()) {
                return;
            }

            Component title = IThemeHelper.get().title(picked.getHoverName());
            // replace returns false when no core name line is present, so the title is then added
            // at the top, tagged with the same id.
            if (!tooltip.replace(JadeIds.CORE_OBJECT_NAME, title)) {
                tooltip.add(0, title, JadeIds.CORE_OBJECT_NAME);
            }
        }
    }
}
