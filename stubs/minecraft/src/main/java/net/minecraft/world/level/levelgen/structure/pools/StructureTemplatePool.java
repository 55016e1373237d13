// Stand-in for Minecraft's StructureTemplatePool: weighted pieces of a jigsaw pool, also kept flattened (one entry per weight) for random picks.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    private List<Pair<StructurePoolElement, Integer>> rawTemplates;
    private ObjectArrayList<StructurePoolElement> templates = new ObjectArrayList<>();

    /**
     * Takes no fallback pool, unlike Minecraft's constructor.
     */
    public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.rawTemplates = rawTemplates;
        for (Pair<StructurePoolElement, Integer> entry : rawTemplates) {
            for (int i = 0; i < entry.getSecond(); i++) {
                templates.add(entry.getFirst());
            }
        }
    }

    public StructurePoolElement getRandomTemplate(RandomSource random) {
        return templates.get(random.nextInt(templates.size()));
    }

    public int size() {
        return templates.size();
    }

    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"),
        RIGID("rigid");

        public static final Codec<Projection> CODEC = Codec.STRING.xmap(Projection::byName, Projection::getName);

        private final String name;

        Projection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        static Projection byName(String name) {
            // Any name but rigid gives TERRAIN_MATCHING here, while Minecraft's codec rejects
            // unknown names.
            return name.equals("rigid") ? RIGID : TERRAIN_MATCHING;
        }
    }
}
