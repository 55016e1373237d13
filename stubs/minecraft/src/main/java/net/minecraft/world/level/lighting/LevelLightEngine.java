// Stand-in for Minecraft's LevelLightEngine: relights changed blocks. The stand-in level keeps light values set directly, so there is nothing to recompute.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public void checkBlock(BlockPos pos) {
    }
}
