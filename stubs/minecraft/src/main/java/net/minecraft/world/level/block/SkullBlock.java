// Stand-in for Minecraft's SkullBlock: a placed mob head (the skeleton skull the infusion matrix counts as a stabiliser).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SkullBlock extends AbstractSkullBlock {
    public SkullBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
