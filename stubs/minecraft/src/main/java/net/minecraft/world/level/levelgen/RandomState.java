// Stand-in for Minecraft's RandomState: a level's noise; its climate sampler reads no noise here and samples the neutral climate.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler = Climate.empty();

    public Climate.Sampler sampler() {
        return sampler;
    }
}
