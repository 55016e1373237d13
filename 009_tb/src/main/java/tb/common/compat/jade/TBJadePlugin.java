/*
 * Registers the growth tooltip provider with Jade's client registration for both Thaumic sapling
 * and Thaumic crop blocks, so Jade shows a growth line for either block.
 */
package tb.common.compat.jade;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

import tb.common.block.ThaumicCropBlock;
import tb.common.block.ThaumicSaplingBlock;

@WailaPlugin
public final class TBJadePlugin implements IWailaPlugin {
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(TBJadeProvider.GROWTH, ThaumicSaplingBlock.class);
        registration.registerBlockComponent(TBJadeProvider.GROWTH, ThaumicCropBlock.class);
    }
}
