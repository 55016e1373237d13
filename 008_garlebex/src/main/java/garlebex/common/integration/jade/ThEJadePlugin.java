/*
 * Connects the Jade providers to this mod's blocks. register binds each server data provider to a
 * block-entity class, and registerClient binds the matching tooltip component to a block class.
 * InfusionProviderProvider is registered twice on each side, so one singleton serves both the
 * infusion and the essentia provider.
 */
package garlebex.common.integration.jade;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

import garlebex.common.tiles.TileArcaneAssembler;
import garlebex.common.tiles.TileEssentiaProvider;
import garlebex.common.tiles.TileEssentiaVibrationChamber;
import garlebex.common.tiles.TileInfusionMonitor;
import garlebex.common.tiles.TileInfusionProvider;
import garlebex.init.ModBlocks;

/**
 * Jade integration plugin.
 *
 * <p>Registers the server data providers for the block entities and
 * the block component providers for the matching blocks.
 */
@WailaPlugin
public class ThEJadePlugin implements IWailaPlugin {

	@Override
	public void register(IWailaCommonRegistration registration) {
		// Each provider writes data only when the block entity passes its own instanceof check, so
		// each class listed here decides which tile feeds which tooltip.
		registration.registerBlockDataProvider(VibrationChamberProvider.INSTANCE, TileEssentiaVibrationChamber.class);
		registration.registerBlockDataProvider(InfusionMonitorProvider.INSTANCE, TileInfusionMonitor.class);
		registration.registerBlockDataProvider(InfusionProviderProvider.INSTANCE, TileInfusionProvider.class);
		registration.registerBlockDataProvider(InfusionProviderProvider.INSTANCE, TileEssentiaProvider.class);
		registration.registerBlockDataProvider(AssemblerProvider.INSTANCE, TileArcaneAssembler.class);
	}

	@Override
	public void registerClient(IWailaClientRegistration registration) {
		// Block classes come from the registered block instances through get() and getClass(), so
		// each ModBlocks entry has to resolve when Jade calls registerClient.
		registration.registerBlockComponent(VibrationChamberProvider.INSTANCE,
				ModBlocks.ESSENTIA_VIBRATION_CHAMBER.get().getClass());
		registration.registerBlockComponent(InfusionMonitorProvider.INSTANCE,
				ModBlocks.INFUSION_MONITOR.get().getClass());
		registration.registerBlockComponent(InfusionProviderProvider.INSTANCE,
				ModBlocks.INFUSION_PROVIDER.get().getClass());
		registration.registerBlockComponent(InfusionProviderProvider.INSTANCE,
				ModBlocks.ESSENTIA_PROVIDER.get().getClass());
		registration.registerBlockComponent(AssemblerProvider.INSTANCE,
				ModBlocks.ARCANE_ASSEMBLER.get().getClass());
	}
}
