// Stand-in for Jade's registries of plug-in providers: tooltip components by block class, server data providers by
// block entity class.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;

/**
 * Providers are only stored under the exact class given and counted; nothing calls them, unlike
 * Jade, which asks them for the looked-at block's tooltip.
 */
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

    /** The counts the last plug-in added; the counters start again for the next plug-in. */
    public String describe() {
        String text = components + " block components, " + dataProviders + " server data providers";
        components = 0;
        dataProviders = 0;
        return text;
    }
}
