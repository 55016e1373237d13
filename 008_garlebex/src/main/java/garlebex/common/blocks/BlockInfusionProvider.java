package garlebex.common.blocks;

import garlebex.init.ModBlockEntities;

/**
 * Infusion provider: offers the ME network's essentia to a nearby infusion matrix.
 */
public class BlockInfusionProvider extends ThEBlockBase {

    public BlockInfusionProvider(Properties properties) {
        super(properties, ModBlockEntities.INFUSION_PROVIDER);
    }
}
