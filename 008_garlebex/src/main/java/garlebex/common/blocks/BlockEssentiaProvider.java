package garlebex.common.blocks;

import garlebex.init.ModBlockEntities;

/**
 * Essentia provider: offers the ME network's essentia to tubes and to its linked receivers.
 */
public class BlockEssentiaProvider extends ThEBlockBase {

    public BlockEssentiaProvider(Properties properties) {
        super(properties, ModBlockEntities.ESSENTIA_PROVIDER);
    }
}
