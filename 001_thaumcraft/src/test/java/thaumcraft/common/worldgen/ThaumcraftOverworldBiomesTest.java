/*
 * Checks that after server start the overworld's biome source can produce the magical forest and
 * the tainted land, by reading the overworld level stem from the registry and searching its
 * possible biomes for either key.
 */
package thaumcraft.common.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.LevelStem;

import thaumcraft.common.items.TCLaunch;

class ThaumcraftOverworldBiomesTest {
    @Test
    void serverStartAddsMagicalForestAndTaintedLandToTheOverworldBiomeSource() throws ReflectiveOperationException {
        LevelStem overworld = TCLaunch.launcher().getServer().registryAccess()
                .registryOrThrow(Registries.LEVEL_STEM).getOrThrow(LevelStem.OVERWORLD);
        // possibleBiomes is the set of biomes the source can return; is(key) matches a holder by
        // its resource key.
        Set<Holder<Biome>> biomes = overworld.generator().getBiomeSource().possibleBiomes();
        assertTrue(biomes.stream().anyMatch(biome -> biome.is(TCBiomes.MAGICAL_FOREST)));
        assertTrue(biomes.stream().anyMatch(biome -> biome.is(TCBiomes.TAINTED_LAND)));
    }
}
