// Stand-in for Minecraft's BiomeSource: chooses the biome of each cell and lists the biomes it can choose.
package net.minecraft.world.level.biome;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

public abstract class BiomeSource implements BiomeResolver {
    private Supplier<Set<Holder<Biome>>> possibleBiomes = () -> collectPossibleBiomes().collect(Collectors.toUnmodifiableSet());

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        return possibleBiomes.get();
    }
}
