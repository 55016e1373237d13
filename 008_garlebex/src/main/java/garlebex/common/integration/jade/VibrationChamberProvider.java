/*
 * Builds the Jade tooltip for the essentia vibration chamber. appendServerData copies the
 * essentia, burn and energy figures and, when present, the selected aspect tag from the block
 * entity. appendTooltip reads them back to show the aspect, the essentia amount, energy totals
 * with a bar, the output rate and either burn progress or a full notice. formatFE shortens the
 * numbers shown on the bar.
 */
package garlebex.common.integration.jade;

import appeng.util.Platform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.BoxStyle;
import snownee.jade.api.ui.IElementHelper;

import garlebex.common.tiles.TileEssentiaVibrationChamber;

/**
 * Jade tooltip provider for the Essentia Vibration Chamber.
 *
 * <p>Displays the selected aspect, stored essentia quantity, energy storage
 * with a progress bar, generation rate, and burn progress.
 */
public enum VibrationChamberProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
	INSTANCE;

	private static final ResourceLocation UID =
			ResourceLocation.fromNamespaceAndPath("garlebex", "vibration_chamber");

	// NBT keys
	private static final String TAG_STORED = "StoredEssentia";
	private static final String TAG_MAX = "MaxEssentia";
	private static final String TAG_BURN_TICKS = "BurnTicks";
	private static final String TAG_TOTAL_BURN = "TotalBurnTicks";
	private static final String TAG_ASPECT = "AspectTag";
	private static final String TAG_AE_PER_TICK = "AEPerTick";
	private static final String TAG_ENERGY_STORED = "StoredEnergy";
	private static final String TAG_ENERGY_MAX = "MaxEnergy";
	private static final String TAG_ENERGY_OUTPUT = "MaxOutput";
	private static final String TAG_GENERATING = "Generating";

	@Override
	public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
		var data = accessor.getServerData();
		// An absent or empty tag means the server wrote nothing, so no lines are added; this
		// stands in for the single key check the other providers use.
		if (data == null || data.isEmpty()) return;

		// Selected aspect
		if (data.contains(TAG_ASPECT)) {
			var aspectTag = data.getString(TAG_ASPECT);
			var aspectKey = "garlebex.aspect." + aspectTag;
			tooltip.add(Component.translatable(
					"garlebex.jade.current_aspect",
					Component.translatable(aspectKey)));
		}

		// Essentia stored
		var stored = data.getInt(TAG_STORED);
		var max = data.getInt(TAG_MAX);
		tooltip.add(Component.translatable(
				"garlebex.jade.essentia_stored",
				stored, max));

		// Energy storage
		var energyStored = data.getDouble(TAG_ENERGY_STORED);
		var energyMax = data.getDouble(TAG_ENERGY_MAX);
		var maxOutput = data.getDouble(TAG_ENERGY_OUTPUT);
		tooltip.add(Component.translatable(
				"garlebex.jade.energy_stored",
				Platform.formatPower(energyStored, false),
				Platform.formatPower(energyMax, false)));

		// Progress bar showing energy storage level
		if (energyMax > 0) {
			var progress = (float) Math.min(1.0, Math.max(0.0, energyStored / energyMax));
			// The bar text shows both values doubled and formatted by formatFE, while the line
			// above passes the raw values to Platform.formatPower.
			var fedDisplay = formatFE(energyStored * 2.0) + " / " + formatFE(energyMax * 2.0);
			var helper = IElementHelper.get();
			tooltip.add(helper.progress(
					progress,
					Component.literal(fedDisplay),
					helper.progressStyle()
							.color(0xFFAA0000, 0xFF660000),
					BoxStyle.getNestedBox(),
					true));
		}

		// Generation rate
		tooltip.add(Component.translatable(
				"garlebex.jade.energy_output",
				String.format("%.0f", maxOutput)));

		// Burn progress
		var generating = data.getBoolean(TAG_GENERATING);
		// The 0.01 margin treats nearly full storage as full. Burn progress shows only while
		// generating below that mark; e.g. 30 of 120 ticks left gives 1 - 0.25 = 0.75, shown as
		// 75.
		if (generating && energyStored < energyMax - 0.01) {
			var burnTicks = data.getInt(TAG_BURN_TICKS);
			var totalTicks = data.getInt(TAG_TOTAL_BURN);
			double aePerTick = data.getDouble(TAG_AE_PER_TICK);
			// With no ticks left or no total nothing is added, which also keeps the division off
			// zero.
			if (burnTicks > 0 && totalTicks > 0) {
				var burnProgress = 1.0 - (double) burnTicks / (double) totalTicks;
				var percentage = (int) (burnProgress * 100);
				tooltip.add(Component.translatable(
						"garlebex.jade.burning",
						percentage, aePerTick));
			}
		} else if (energyStored >= energyMax - 0.01) {
			tooltip.add(Component.translatable("garlebex.jade.tank_full"));
		}
	}

	@Override
	public void appendServerData(CompoundTag data, BlockAccessor accessor) {
		if (accessor.getBlockEntity() instanceof TileEssentiaVibrationChamber chamber) {
			data.putInt(TAG_STORED, chamber.getStoredEssentia());
			data.putInt(TAG_MAX, chamber.getMaxEssentia());
			data.putInt(TAG_BURN_TICKS, chamber.getBurnTicksRemaining());
			data.putInt(TAG_TOTAL_BURN, chamber.getTotalBurnTicks());
			data.putDouble(TAG_AE_PER_TICK, chamber.getAePerTick());
			data.putDouble(TAG_ENERGY_STORED, chamber.getStoredEnergy());
			data.putDouble(TAG_ENERGY_MAX, chamber.getMaxEnergyStorage());
			data.putDouble(TAG_ENERGY_OUTPUT, chamber.getMaxOutputPerTick());
			data.putBoolean(TAG_GENERATING, chamber.isActive());
			// Only a non-null aspect is written, and its absence is what makes the client skip the
			// aspect line.
			if (chamber.getEssentiaType(null) != null) {
				data.putString(TAG_ASPECT, chamber.getEssentiaType(null).getTag());
			}
		}
	}

	@Override
	public ResourceLocation getUid() {
		return UID;
	}

	/**
	 * Format FE value with K/M/G/T/P suffix for compact display.
	 */
	private static String formatFE(double fe) {
		// Divides by 1000 per step up to P. For example, 2,500,000 becomes 2.5 with M, giving
		// 2.5MFE, while 4000 becomes 4KFE and values under 1000 get no suffix.
		String[] suffixes = {"", "K", "M", "G", "T", "P"};
		double value = fe;
		int idx = 0;
		while (value >= 1000 && idx < suffixes.length - 1) {
			value /= 1000;
			idx++;
		}
		// Whole numbers print without a decimal and others with one. The infinity check sends an
		// infinite value to String.format instead of the long cast.
		String num = value == Math.floor(value) && !Double.isInfinite(value)
				? String.valueOf((long) value)
				: String.format("%.1f", value);
		return num + suffixes[idx] + "FE";
	}
}
