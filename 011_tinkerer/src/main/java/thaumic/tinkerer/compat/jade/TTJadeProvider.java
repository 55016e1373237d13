/*
 * Sends tooltip lines for five kinds of block from server to client through Jade. Each constant
 * uses TTJadeTooltipData to build the lines for its kind from the block entity. It encodes the
 * lines as a component list under one shared key. On the client it decodes that list and adds each
 * line to the tooltip.
 */
package thaumic.tinkerer.compat.jade;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

import thaumic.tinkerer.ThaumicTinkerer;

public enum TTJadeProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
	ANIMATION_TABLET("animation_tablet", TTJadeTooltipData.Kind.ANIMATION_TABLET),
	TRANSVECTOR_INTERFACE("transvector_interface", TTJadeTooltipData.Kind.TRANSVECTOR_INTERFACE),
	THAUMIC_RESTORER("thaumic_restorer", TTJadeTooltipData.Kind.THAUMIC_RESTORER),
	WARP_GATE("warp_gate", TTJadeTooltipData.Kind.WARP_GATE),
	ATTRACTOR("attractor", TTJadeTooltipData.Kind.ATTRACTOR);

	/**
	 * The encoder and the decoder both use this key, so changing it on one side alone empties
	 * every tooltip.
	 */
	static final String DATA_KEY = "ThaumicTinkererLegacyWailaLines";

	private final ResourceLocation uid;
	private final TTJadeTooltipData.Kind kind;

	TTJadeProvider(String path, TTJadeTooltipData.Kind kind) {
		// Each uid shares the "thaumic_tinkerer" namespace, with the constant's path as its own
		// part.
		uid = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", path);
		this.kind = kind;
	}

	@Override
	public void appendServerData(CompoundTag data, BlockAccessor accessor) {
		List<Component> lines = TTJadeTooltipData.lines(kind, accessor.getBlockEntity());
		ComponentSerialization.CODEC.listOf()
				.encodeStart(accessor.nbtOps(), lines)
				.resultOrPartial(error -> ThaumicTinkerer.LOGGER.warn(
						"Could not encode Jade tooltip {}: {}",
						uid,
						error
				))
				.ifPresent(encoded -> data.put(DATA_KEY, encoded));
	}

	@Override
	public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
		decodeLines(accessor.getServerData(), accessor)
				.forEach(tooltip::add);
	}

	/**
	 * A missing key gives an empty list. A parse error is logged and also gives an empty list,
	 * unless a partial result is available.
	 */
	static List<Component> decodeLines(CompoundTag data, BlockAccessor accessor) {
		Tag encoded = data.get(DATA_KEY);
		if (encoded == null) {
			return List.of();
		}
		return ComponentSerialization.CODEC.listOf()
				.parse(accessor.nbtOps(), encoded)
				.resultOrPartial(error -> ThaumicTinkerer.LOGGER.warn("Could not decode Jade tooltip data: {}", error))
				.orElse(List.of());
	}

	@Override
	public ResourceLocation getUid() {
		return uid;
	}
}
