/*
 * Derives magic-related values from a biome's tags. Each call rebuilds a list of matching
 * categories, each with an aura value, an aspect and a greatwood chance. The public methods
 * condense that list: aura is the mean of the aura values, the aspect is picked at random, and the
 * greatwood chance is the maximum. Wild silverwood support is decided directly from the tags.
 */
package thaumcraft.common.worldgen;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.common.Tags;

import thaumcraft.api.aspects.Aspect;

public final class ThaumcraftBiomeInfo {

    private ThaumcraftBiomeInfo() {
    }

    /**
     * Uses integer mean with truncation, and 100 when no tag matches. An eldritch biome with no
     * other tags yields MAGICAL 100, END 80 and SPOOKY 80, so 260 / 3 = 86.
     */
    public static int aura(Holder<Biome> biome) {
        List<Entry> entries = entries(biome);
        if (entries.isEmpty()) {
            return 100;
        }
        int total = 0;
        for (Entry entry : entries) {
            total += entry.aura;
        }
        return total / entries.size();
    }

    @Nullable
    public static Aspect randomAspect(Holder<Biome> biome, RandomSource random) {
        List<Entry> entries = entries(biome);
        return entries.isEmpty() ? null : entries.get(random.nextInt(entries.size())).aspect;
    }

    /**
     * The highest chance among matching categories wins, not a sum. It is 0 when nothing matches.
     */
    public static float greatwoodChance(Holder<Biome> biome) {
        float chance = 0.0F;
        for (Entry entry : entries(biome)) {
            chance = Math.max(chance, entry.greatwoodChance);
        }
        return chance;
    }

    public static boolean supportsWildSilverwood(Holder<Biome> biome) {
        // Because && binds tighter than ||, the forest-and-hill test is one alternative among the
        // others. The Thaumcraft magical forest and tainted land are excluded regardless.
        return !biome.is(TCBiomes.MAGICAL_FOREST) && !biome.is(TCBiomes.TAINTED_LAND)
                && (biome.is(Biomes.WINDSWEPT_FOREST)
                || biome.is(Biomes.OLD_GROWTH_BIRCH_FOREST)
                || biome.is(BiomeTags.IS_FOREST) && biome.is(BiomeTags.IS_HILL)
                || biome.is(Tags.Biomes.IS_MAGICAL));
    }

    private static List<Entry> entries(Holder<Biome> biome) {
        // Entries follow the order of the tests below, and that order fixes which index
        // randomAspect maps to which aspect. The capacity of 6 is only an initial size.
        List<Entry> result = new ArrayList<>(6);
        if (biome.is(Tags.Biomes.IS_AQUATIC)) add(result, Category.WATER, 100, Aspect.WATER, 0.0F);
        if (biome.is(Tags.Biomes.IS_OCEAN)) add(result, Category.OCEAN, 120, Aspect.WATER, 0.0F);
        if (biome.is(Tags.Biomes.IS_RIVER)) add(result, Category.RIVER, 100, Aspect.WATER, 0.0F);
        if (biome.is(Tags.Biomes.IS_WET)) add(result, Category.WET, 80, Aspect.WATER, 0.0F);

        if (biome.is(Tags.Biomes.IS_HOT)) add(result, Category.HOT, 100, Aspect.FIRE, 0.0F);
        if (biome.is(Tags.Biomes.IS_DESERT)) add(result, Category.DESERT, 100, Aspect.FIRE, 0.0F);
        if (biome.is(BiomeTags.IS_NETHER)) add(result, Category.NETHER, 120, Aspect.FIRE, 0.0F);
        if (biome.is(Tags.Biomes.IS_BADLANDS)) add(result, Category.MESA, 80, Aspect.FIRE, 0.0F);

        if (biome.is(Tags.Biomes.IS_DENSE_VEGETATION)) add(result, Category.DENSE, 100, Aspect.ORDER, 0.0F);
        if (biome.is(Tags.Biomes.IS_SNOWY)) add(result, Category.SNOWY, 80, Aspect.ORDER, 0.0F);
        if (biome.is(Tags.Biomes.IS_COLD)) add(result, Category.COLD, 80, Aspect.ORDER, 0.0F);
        if (biome.is(Tags.Biomes.IS_ICY)) add(result, Category.FROZEN, 100, Aspect.ORDER, 0.0F);
        if (biome.is(Tags.Biomes.IS_MUSHROOM)) add(result, Category.MUSHROOM, 140, Aspect.ORDER, 0.0F);

        if (biome.is(Tags.Biomes.IS_CONIFEROUS_TREE)) add(result, Category.CONIFEROUS, 100, Aspect.EARTH, 0.2F);
        if (biome.is(Tags.Biomes.IS_FOREST)) add(result, Category.FOREST, 120, Aspect.EARTH, 1.0F);
        if (biome.is(Tags.Biomes.IS_SANDY)) add(result, Category.SANDY, 80, Aspect.EARTH, 0.0F);
        if (biome.is(Tags.Biomes.IS_BEACH)) add(result, Category.BEACH, 80, Aspect.EARTH, 0.0F);

        if (biome.is(Tags.Biomes.IS_SAVANNA)) add(result, Category.SAVANNA, 80, Aspect.AIR, 0.2F);
        if (biome.is(Tags.Biomes.IS_MOUNTAIN)) add(result, Category.MOUNTAIN, 100, Aspect.AIR, 0.0F);
        if (biome.is(Tags.Biomes.IS_HILL)) add(result, Category.HILLS, 120, Aspect.AIR, 0.0F);
        if (biome.is(Tags.Biomes.IS_PLAINS)) add(result, Category.PLAINS, 80, Aspect.AIR, 0.2F);

        if (biome.is(Tags.Biomes.IS_DRY)) add(result, Category.DRY, 80, Aspect.ENTROPY, 0.0F);
        if (biome.is(Tags.Biomes.IS_SPARSE_VEGETATION)) add(result, Category.SPARSE, 80, Aspect.ENTROPY, 0.0F);
        if (biome.is(Tags.Biomes.IS_SWAMP)) add(result, Category.SWAMP, 120, Aspect.ENTROPY, 0.2F);
        // Tainted land counts as wasteland here and as magical below. With no other tags, its aura
        // is (80 + 100) / 2 = 90.
        if (biome.is(Tags.Biomes.IS_WASTELAND) || biome.is(TCBiomes.TAINTED_LAND)) {
            add(result, Category.WASTELAND, 80, Aspect.ENTROPY, 0.0F);
        }

        if (biome.is(Tags.Biomes.IS_JUNGLE)) add(result, Category.JUNGLE, 100, Aspect.PLANT, 0.0F);
        if (biome.is(Tags.Biomes.IS_LUSH)) add(result, Category.LUSH, 100, Aspect.PLANT, 0.5F);

        // Here the entry carries no aspect and the top greatwood chance of 1.0, matching FOREST.
        if (biome.is(Tags.Biomes.IS_MAGICAL)
                || biome.is(TCBiomes.MAGICAL_FOREST)
                || biome.is(TCBiomes.EERIE)
                || biome.is(TCBiomes.TAINTED_LAND)
                || biome.is(TCBiomes.ELDRITCH)) {
            add(result, Category.MAGICAL, 100, null, 1.0F);
        }
        if (biome.is(BiomeTags.IS_END) || biome.is(TCBiomes.ELDRITCH)) {
            add(result, Category.END, 80, Aspect.VOID, 0.0F);
        }
        if (biome.is(Tags.Biomes.IS_SPOOKY) || biome.is(TCBiomes.EERIE) || biome.is(TCBiomes.ELDRITCH)) {
            add(result, Category.SPOOKY, 80, Aspect.SOUL, 0.0F);
        }
        if (biome.is(Tags.Biomes.IS_DEAD)) add(result, Category.DEAD, 50, Aspect.DEATH, 0.0F);
        return result;
    }

    /**
     * Keeps at most one entry per category. A repeated category is ignored and the first values
     * added for it are kept.
     */
    private static void add(List<Entry> entries, Category category, int aura, @Nullable Aspect aspect, float greatwoodChance) {
        for (Entry entry : entries) {
            if (entry.category == category) {
                return;
            }
        }
        entries.add(new Entry(category, aura, aspect, greatwoodChance));
    }

    private enum Category {
        WATER,
        OCEAN,
        RIVER,
        WET,
        HOT,
        DESERT,
        NETHER,
        MESA,
        DENSE,
        SNOWY,
        COLD,
        FROZEN,
        MUSHROOM,
        CONIFEROUS,
        FOREST,
        SANDY,
        BEACH,
        SAVANNA,
        MOUNTAIN,
        HILLS,
        PLAINS,
        DRY,
        SPARSE,
        SWAMP,
        WASTELAND,
        JUNGLE,
        LUSH,
        MAGICAL,
        END,
        SPOOKY,
        DEAD
    }

    /**
     * One matched category with its aura weight, optional aspect and greatwood chance, read by the
     * three aggregate methods.
     */
    private record Entry(Category category, int aura, @Nullable Aspect aspect, float greatwoodChance) {
    }
}
