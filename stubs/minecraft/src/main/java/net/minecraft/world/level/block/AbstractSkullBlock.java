// Stand-in for Minecraft's AbstractSkullBlock: the base of mob head blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractSkullBlock extends Block {
    protected AbstractSkullBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
