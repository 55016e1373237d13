// Stand-in for Jade's registries of plug-in providers: tooltip components by block class, server data providers by
// block entity class, and a plain tooltip (lines with optional ids) the providers write into.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.ui.IElement;

public final class WailaRegistrations implements IWailaCommonRegistration, IWailaClientRegistration {
    public final Map<Class<? extends Block>, List<IBlockComponentProvider>> blockComponents = new LinkedHashMap<>();
    public final Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> blockData = new LinkedHashMap<>();
    private int components;
    private int dataProviders;

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponents.computeIfAbsent(blockClass, c -> new ArrayList<>()).add(provider);
        components++;
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        blockData.computeIfAbsent(blockEntityClass, c -> new ArrayList<>()).add(provider);
        dataProviders++;
    }

    /** The counts the given plug-in has just added; the counters start again for the next plug-in. */
    public String describe(IWailaPlugin plugin) {
        String text = components + " block components, " + dataProviders + " server data providers";
        components = 0;
        dataProviders = 0;
        return text;
    }

    /** The tooltip of a looked-at block: the providers registered for its block's class or a superclass add their lines. */
    public Tooltip tooltip(BlockAccessor accessor, Component name) {
        Tooltip tooltip = new Tooltip();
        tooltip.add(0, name, snownee.jade.api.JadeIds.CORE_OBJECT_NAME);
        blockComponents.forEach((type, providers) -> {
            if (type.isInstance(accessor.getBlockState().getBlock())) {
                providers.forEach(provider -> provider.appendTooltip(tooltip, accessor, null));
            }
        });
        return tooltip;
    }

    /** Tooltip lines in order; a line added with an id can be found and replaced by it. */
    public static final class Tooltip implements ITooltip {
        public final List<Object> lines = new ArrayList<>();
        private final List<ResourceLocation> tags = new ArrayList<>();

        @Override
        public void add(Component component) {
            lines.add(component);
            tags.add(null);
        }

        @Override
        public void add(IElement element) {
            lines.add(element);
            tags.add(null);
        }

        @Override
        public void add(int index, Component component, ResourceLocation tag) {
            lines.add(index, component);
            tags.add(index, tag);
        }

        @Override
        public boolean replace(ResourceLocation tag, Component component) {
            int index = tags.indexOf(tag);
            if (index < 0) {
                return false;
            }
            lines.set(index, component);
            return true;
        }
    }
}
