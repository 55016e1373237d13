/*
 * Mixin accessor that lets other code replace the climate parameter list of a multi-noise biome
 * source preset, which maps climate points to biomes.
 */
package thaumcraft.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MultiNoiseBiomeSourceParameterList.class)
public interface MultiNoiseBiomeSourceParameterListAccessor {
    @Accessor("parameters")
    @Mutable
    void thaumcraft$setParameters(Climate.ParameterList<Holder<Biome>> parameters);
}
