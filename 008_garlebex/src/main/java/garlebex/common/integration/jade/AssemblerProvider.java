/*
 * Feeds Jade tooltips for the arcane assembler block. On the server, appendServerData copies three
 * flags from the block entity into a tag. On the client, appendTooltip reads them back and prints
 * a network status line and a VIS source line. Both halves depend on the same key constants, and
 * getUid names this provider.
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

import garlebex.common.tiles.TileArcaneAssembler;

/**
 * Jade tooltip provider for the Arcane Assembler.
 *
 * <p>Displays network channel status and VIS configuration.
 */
public enum AssemblerProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
	INSTANCE;

	/**
	 * Keys shared by the server write and the client read; changing one side alone leaves the
	 * tooltip reading default false values.
	 */
	private static final String
			// Network
			TAG_ONLINE = "NetworkOnline",
			TAG_POWERED = "NodePowered",
			// VIS
			TAG_VIS = "VisConnected";

	@Override
	public void appendServerData(CompoundTag data, BlockAccessor accessor) {
		if (accessor.getBlockEntity() instanceof TileArcaneAssembler assembler) {
			data.putBoolean(TAG_ONLINE, assembler.isActive());
			data.putBoolean(TAG_POWERED, assembler.isNodePowered());
			// Any non-zero frequency counts as a connected VIS source, and zero is stored as
			// false.
			data.putBoolean(TAG_VIS, assembler.getVisSourceFreq() != 0);
		}
	}

	@Override
	public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
		// If the server wrote nothing, for example because the block entity is not an assembler,
		// every flag would read false and show offline, so the tooltip is left untouched instead.
		if (!accessor.getServerData().contains(TAG_ONLINE)) return;

		var online = accessor.getServerData().getBoolean(TAG_ONLINE);
		var powered = accessor.getServerData().getBoolean(TAG_POWERED);
		var visConnected = accessor.getServerData().getBoolean(TAG_VIS);

		String statusKey;
		int statusColor;
		// Online takes precedence: online=true shows online whatever powered is, powered alone
		// shows no channel, and neither flag shows offline.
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

		tooltip.add(Component.translatable(
				"garlebex.jade.assembler.vis_source",
				Component.translatable(visConnected
								? "garlebex.jade.assembler.vis_connected"
								: "garlebex.jade.assembler.vis_disconnected")
						.withStyle(s -> s.withColor(visConnected ? 0xFF55FF55 : 0xFFAAAAAA))));
	}

	public ResourceLocation getUid() {
		return ResourceLocation.fromNamespaceAndPath("garlebex", "assembler");
	}
}
