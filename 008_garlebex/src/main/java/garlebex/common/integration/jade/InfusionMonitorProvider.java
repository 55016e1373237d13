/*
 * Builds the Jade tooltip for the infusion monitor. The server writes two network flags and packs
 * the monitor's cached risk record into a nested tag under KEY. The client shows a title and
 * network status, then stops unless the monitor is online and a matrix was found. Past that point
 * it prints tier, instability, optional tier text, a crafting line and either shortages or an
 * all-present line. tierColor picks the tier line's colour.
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

import garlebex.common.tiles.TileInfusionMonitor;

/**
 * Jade tooltip provider for the Infusion Monitor.
 *
 * <p>Shows network status, tier, instability, and shortages.
 */
public enum InfusionMonitorProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
	INSTANCE;

	/**
	 * KEY names the nested risk compound; the two status keys use the same strings as the other
	 * providers in this package.
	 */
	private static final String
			KEY = "InfusionMonitorRisk",
			TAG_ONLINE = "NetworkOnline",
			TAG_POWERED = "NodePowered";

	@Override
	public void appendServerData(CompoundTag data, BlockAccessor accessor) {
		if (accessor.getBlockEntity() instanceof TileInfusionMonitor monitor) {
			data.putBoolean(TAG_ONLINE, monitor.isNetworkOnline());
			data.putBoolean(TAG_POWERED, monitor.isNodePowered());

			// The risk record is flattened field by field into its own tag so the client can read
			// each value back with the matching getter.
			var risk = monitor.getCachedRisk();
			var tag = new CompoundTag();
			tag.putBoolean("found", risk.found());
			tag.putBoolean("crafting", risk.crafting());
			tag.putInt("tier", risk.tier());
			tag.putInt("instability", risk.instability());
			tag.putInt("symmetry", risk.symmetry());
			tag.putInt("recipeInstability", risk.recipeInstability());
			tag.putString("tierText", risk.tierText());
			tag.putString("shortages", risk.shortages());
			tag.putInt("totalNeeded", risk.totalNeeded());
			data.put(KEY, tag);
		}
	}

	@Override
	public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
		// With no status written by the server, not even the title is added.
		if (!accessor.getServerData().contains(TAG_ONLINE)) return;

		tooltip.add(Component.translatable("garlebex.jade.monitor.title"));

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

		// An offline monitor shows only the title and status, even though the risk tag was still
		// sent.
		if (!online) return;

		if (!accessor.getServerData().contains(KEY)) return;
		var tag = accessor.getServerData().getCompound(KEY);

		var found = tag.getBoolean("found");

		// found=false ends the tooltip with the no-matrix line, so tier and instability never
		// appear with default zeros.
		if (!found) {
			tooltip.add(Component.translatable("garlebex.jade.monitor.no_matrix"));
			return;
		}

		var crafting = tag.getBoolean("crafting");
		var tier = tag.getInt("tier");
		var instability = tag.getInt("instability");
		var symmetry = tag.getInt("symmetry");
		var recipeInstability = tag.getInt("recipeInstability");
		var tierText = tag.getString("tierText");
		var shortages = tag.getString("shortages");
		var totalNeeded = tag.getInt("totalNeeded");

		// Tier + instability
		tooltip.add(Component.translatable(
				"garlebex.jade.monitor.tier",
				Component.translatable("garlebex.jade.tier." + tier),
				tier)
				.withStyle(s -> s.withColor(tierColor(tier))));
		// The three numbers are passed in the order total, recipe, symmetry, and the translation
		// decides how they are laid out.
		tooltip.add(Component.translatable(
				"garlebex.jade.monitor.instability",
				instability, recipeInstability, symmetry));

		// Tier text, crafting state and essentia shortages
		if (!tierText.isEmpty()) {
			// Tier text built on the server is shown literally, not translated.
			tooltip.add(Component.literal(tierText));
		}
		if (crafting) {
			tooltip.add(Component.translatable("garlebex.jade.monitor.crafting"));
		}
		// Shortages take priority. With an empty shortage string, the all-present line appears
		// only when totalNeeded is positive, so a recipe needing nothing adds neither line.
		if (!shortages.isEmpty()) {
			tooltip.add(Component.translatable(
					"garlebex.jade.monitor.shortages", shortages));
		} else if (totalNeeded > 0) {
			tooltip.add(Component.translatable("garlebex.jade.monitor.essence_ok"));
		}
	}

	/**
	 * Tiers 1 to 4 each get their own colour. Any other value, such as 0 or 5, falls to the
	 * default, which matches the offline status colour.
	 */
	private static int tierColor(int tier) {
		return switch (tier) {
			case 1 -> 0xFF55FF55;
			case 2 -> 0xFFAAFF55;
			case 3 -> 0xFFFFFF55;
			case 4 -> 0xFFFFAA55;
			default -> 0xFFFF5555;
		};
	}

	public ResourceLocation getUid() {
		return ResourceLocation.fromNamespaceAndPath("garlebex", "infusion_monitor");
	}
}
