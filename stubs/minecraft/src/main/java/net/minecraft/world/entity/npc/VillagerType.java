// Stand-in for Minecraft's VillagerType: the biome look of a villager.
package net.minecraft.world.entity.npc;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public record VillagerType(String name) {
    public static final VillagerType DESERT = new VillagerType("desert");
    public static final VillagerType JUNGLE = new VillagerType("jungle");
    public static final VillagerType PLAINS = new VillagerType("plains");
    public static final VillagerType SAVANNA = new VillagerType("savanna");
    public static final VillagerType SNOW = new VillagerType("snow");
    public static final VillagerType SWAMP = new VillagerType("swamp");
    public static final VillagerType TAIGA = new VillagerType("taiga");
    private static final List<VillagerType> ALL = List.of(DESERT, JUNGLE, SAVANNA, SNOW, SWAMP, TAIGA);

    /** The type whose name the biome's id contains ("snowy" counts as snow); plains otherwise. */
    public static VillagerType byBiome(Holder<Biome> biome) {
        String path = biome.unwrapKey().map(key -> key.location().getPath()).orElse("");
        if (path.contains("snowy")) {
            return SNOW;
        }
        return ALL.stream().filter(type -> path.contains(type.name())).findFirst().orElse(PLAINS);
    }
}
