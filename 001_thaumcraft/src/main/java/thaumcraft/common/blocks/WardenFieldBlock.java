package thaumcraft.common.blocks;

import net.minecraft.world.level.block.Block;

/**
 * The glowing field an eldritch warden leaves at its feet and spreads in rings while frenzied.
 */
public final class WardenFieldBlock extends Block {
    public WardenFieldBlock(Properties properties) {
        super(properties);
    }
}
