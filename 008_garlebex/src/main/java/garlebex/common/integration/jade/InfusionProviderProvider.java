/*
 * Supplies the network status line in Jade tooltips for any block entity that is a
 * TileProviderBase. appendServerData records whether the provider is active and whether its main
 * node has power. appendTooltip turns those two flags into one of three status lines, with the
 * same keys and colours as the assembler and monitor providers.
 */
package garlebex.common.integration.jade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

import garlebex.common.tiles.TileProviderBase;

/**
 * Jade tooltip provider for the Infusion and Essentia Providers.
 *
 * <p>Shows only network channel status.
 */
public enum InfusionProviderProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
	INSTANCE;

	private static final String
			TAG_ONLINE = "NetworkOnline",
			TAG_POWERED = "NodePowered";

	@Override
	public void appendServerData(CompoundTag data, BlockAccessor accessor) {
		if (accessor.getBlockEntity() instanceof TileProviderBase provider) {
			data.putBoolean(TAG_ONLINE, provider.isActive());
			// Power comes from the main node separately from isActive, so the tooltip can tell a
			// powered node without a channel from a fully offline one.
			data.putBoolean(TAG_POWERED, provider.getMainNode().isPowered());
		}
	}

	@Override
	public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
		// No status tag means nothing was written for this block, so the tooltip stays unchanged
		// rather than reading false as offline.
		if (!accessor.getServerData().contains(TAG_ONLINE)) return;

		var online = accessor.getServerData().getBoolean(TAG_ONLINE);
		var powered = accessor.getServerData().getBoolean(TAG_POWERED);

		String statusKey;
		int statusColor;
		if (online) {
			statusKey = "garlebex.jade.provider.online";
			statusColor = 0xFF55FF55;
		} else if (powered) {
			statusKey = "garlebex.jade.provider.no_channel";
			statusColor = 0xFFFFAA55;
		} else {
			statusKey = "garlebex.jade.provider.offline";
			statusColor = 0xFFFF5555;
		}
		tooltip.add(Component.translatable(
				"garlebex.jade.provider.network",
				Component.translatable(statusKey).withStyle(s -> s.withColor(statusColor))));
	}

	/**
	 * One identifier covers both block types this singleton is registered for.
	 */
	public ResourceLocation getUid() {
		return ResourceLocation.fromNamespaceAndPath("garlebex", "provider_network");
	}
}
