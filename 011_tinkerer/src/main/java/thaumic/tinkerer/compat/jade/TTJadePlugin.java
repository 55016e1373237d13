/*
 * Registers tooltip support for five block types with Jade. Each TTJadeProvider constant is
 * registered twice under one uid. On the common side it is a data provider keyed by block entity
 * class, and on the client side it is a tooltip component keyed by the matching block class. The
 * server fills the data and the client shows it.
 */
package thaumic.tinkerer.compat.jade;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

import thaumic.tinkerer.common.block.AnimationTabletBlock;
import thaumic.tinkerer.common.block.AttractorBlock;
import thaumic.tinkerer.common.block.ThaumicRestorerBlock;
import thaumic.tinkerer.common.block.TransvectorBlock;
import thaumic.tinkerer.common.block.WarpGateBlock;
import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;
import thaumic.tinkerer.common.blockentity.ThaumicRestorerBlockEntity;
import thaumic.tinkerer.common.blockentity.TransvectorBlockEntity;
import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;

@WailaPlugin
public final class TTJadePlugin implements IWailaPlugin {
	/**
	 * These registrations key server-side data collection on the block entity class. Every class
	 * listed must line up with the block class that the client registration pairs with the same
	 * constant.
	 */
	@Override
	public void register(IWailaCommonRegistration registration) {
		registration.registerBlockDataProvider(TTJadeProvider.ANIMATION_TABLET, AnimationTabletBlockEntity.class);
		registration.registerBlockDataProvider(TTJadeProvider.TRANSVECTOR_INTERFACE, TransvectorBlockEntity.class);
		registration.registerBlockDataProvider(TTJadeProvider.THAUMIC_RESTORER, ThaumicRestorerBlockEntity.class);
		registration.registerBlockDataProvider(TTJadeProvider.WARP_GATE, WarpGateBlockEntity.class);
		registration.registerBlockDataProvider(TTJadeProvider.ATTRACTOR, AttractorBlockEntity.class);
	}

	/**
	 * The client-side components are keyed on block classes and read back the data that the common
	 * providers wrote.
	 */
	@Override
	public void registerClient(IWailaClientRegistration registration) {
		registration.registerBlockComponent(TTJadeProvider.ANIMATION_TABLET, AnimationTabletBlock.class);
		registration.registerBlockComponent(TTJadeProvider.TRANSVECTOR_INTERFACE, TransvectorBlock.class);
		registration.registerBlockComponent(TTJadeProvider.THAUMIC_RESTORER, ThaumicRestorerBlock.class);
		registration.registerBlockComponent(TTJadeProvider.WARP_GATE, WarpGateBlock.class);
		registration.registerBlockComponent(TTJadeProvider.ATTRACTOR, AttractorBlock.class);
	}
}
