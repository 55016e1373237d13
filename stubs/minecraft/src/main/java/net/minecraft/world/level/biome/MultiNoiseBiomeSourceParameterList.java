// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList: a named climate preset and its biome points.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class MultiNoiseBiomeSourceParameterList {
    private Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSourceParameterList(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    public Climate.ParameterList<Holder<Biome>> parameters() {
        return parameters;
    }
}
