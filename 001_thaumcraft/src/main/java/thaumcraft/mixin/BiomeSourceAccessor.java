/*
 * Mixin accessor that lets other code replace the list of biomes a biome source reports as
 * possible, by swapping in a new supplier.
 */
package thaumcraft.mixin;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BiomeSource.class)
public interface BiomeSourceAccessor {
    @Accessor("possibleBiomes")
    @Mutable
    void thaumcraft$setPossibleBiomes(Supplier<Set<Holder<Biome>>> possibleBiomes);
}
