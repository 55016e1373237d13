/*
 * Fixed, immutable table of construct entries. Each entry gives a key, a research key, an output
 * item id, width, height and depth, a vis cost per aspect, and ingredient ids. entries exposes the
 * whole list and byKey finds one entry by key. The entry helper builds every record, so each map
 * and list inside is an immutable copy.
 */
package thaumcraft.common.lib.crafting;

import java.util.List;
import java.util.Map;

import thaumcraft.api.aspects.Aspect;

public final class TCConstructRecipes {
    /**
     * Order matters to byKey, which returns the first entry with a given key. Four entries have an
     * empty research key and an empty vis map. Most ingredient strings are namespaced ids, but one
     * uses a "#" tag prefix and "casting_wand" has no namespace.
     */
    private static final List<Entry> ENTRIES = List.of(
            entry("Thaumonomicon", "", "thaumcraft:thaumonomicon", 1, 2, 1, Map.of(), "casting_wand", "minecraft:bookshelf"),
            entry("ArcTable", "", "thaumcraft:arcane_workbench", 1, 2, 1, Map.of(), "casting_wand", "thaumcraft:table"),
            entry("ResTable", "", "thaumcraft:research_table", 1, 2, 2, Map.of(), "thaumcraft:scribing_tools", "thaumcraft:table", "thaumcraft:table"),
            entry("Crucible", "", "thaumcraft:crucible", 1, 2, 1, Map.of(), "casting_wand", "minecraft:cauldron"),
            entry("InfernalFurnace", "INFERNALFURNACE", "thaumcraft:arcane_furnace", 3, 3, 3, Map.of(Aspect.FIRE, 50, Aspect.EARTH, 50),
                    "minecraft:nether_bricks", "minecraft:obsidian", "minecraft:lava", "minecraft:iron_bars"),
            entry("InfusionAltar", "INFUSION", "thaumcraft:infusion_matrix", 3, 3, 3,
                    Map.of(Aspect.FIRE, 25, Aspect.EARTH, 25, Aspect.ORDER, 25, Aspect.AIR, 25, Aspect.ENTROPY, 25, Aspect.WATER, 25),
                    "thaumcraft:infusion_matrix", "thaumcraft:pedestal", "thaumcraft:arcane_stone", "thaumcraft:arcane_stone_bricks"),
            entry("NodeJar", "NODEJAR", "thaumcraft:node_in_a_jar", 3, 4, 3,
                    Map.of(Aspect.FIRE, 70, Aspect.EARTH, 70, Aspect.ORDER, 70, Aspect.AIR, 70, Aspect.ENTROPY, 70, Aspect.WATER, 70),
                    "#minecraft:wooden_slabs", "minecraft:glass", "thaumcraft:aura_node"),
            entry("Thaumatorium", "THAUMATORIUM", "thaumcraft:thaumatorium", 1, 3, 1,
                    Map.of(Aspect.FIRE, 15, Aspect.ORDER, 30, Aspect.WATER, 30),
                    "thaumcraft:alchemical_construct", "thaumcraft:alchemical_construct", "thaumcraft:crucible"),
            entry("AdvAlchemyFurnace", "ADVALCHEMYFURNACE", "thaumcraft:advanced_alchemical_furnace", 3, 2, 3,
                    Map.of(Aspect.FIRE, 50, Aspect.WATER, 50, Aspect.ORDER, 50),
                    "thaumcraft:advanced_alchemical_construct", "thaumcraft:alchemical_construct", "thaumcraft:arcane_alembic",
                    "thaumcraft:alchemical_furnace")
    );

    private TCConstructRecipes() {
    }

    public static List<Entry> entries() {
        return ENTRIES;
    }

    public static Entry byKey(String key) {
        // Linear scan that returns null rather than throwing when no entry has the key.
        return ENTRIES.stream().filter(entry -> entry.key().equals(key)).findFirst().orElse(null);
    }

    private static Entry entry(
            String key,
            String research,
            String output,
            int width,
            int height,
            int depth,
            Map<Aspect, Integer> vis,
            String... ingredients
    ) {
        // Map.copyOf and List.of reject nulls, so a null ingredient or vis amount in the table
        // would fail during class initialisation.
        return new Entry(key, research, output, width, height, depth, Map.copyOf(vis), List.of(ingredients));
    }

    public record Entry(
            String key,
            String research,
            String output,
            int width,
            int height,
            int depth,
            Map<Aspect, Integer> vis,
            List<String> ingredients
    ) {
    }
}
