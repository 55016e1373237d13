/*
 * Mixin accessor interface onto the game's multi-noise biome source, applied to that class at load
 * time. It reads the source's parameters in two forms: the resolved climate parameter list, or the
 * raw Either the field holds. It can also replace that field.
 */
package thaumcraft.mixin;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(MultiNoiseBiomeSource.class)
public interface MultiNoiseBiomeSourceAccessor {
    /**
     * Calls the target's parameters() method rather than reading the field, so it returns a plain
     * parameter list instead of the Either.
     */
    @Invoker("parameters")
    Climate.ParameterList<Holder<Biome>> thaumcraft$getParameters();

    @Accessor("parameters")
    Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> thaumcraft$getParameterDefinition();

    @Accessor("parameters")
    @Mutable
    void thaumcraft$setParameters(
            Either<Climate.ParameterList<Holder<Biome>>, Holder<MultiNoiseBiomeSourceParameterList>> parameters);
}
