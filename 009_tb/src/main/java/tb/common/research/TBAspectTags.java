/*
 * Builds a table of Thaumcraft aspect lists for the mod's woods, metals, plants and other items,
 * then registers each entry as an object tag. expected() builds a fresh table on every call, so it
 * can be read without registering anything. bootstrap() walks that table once, behind a
 * synchronized flag. The three nether tree entries take their extra aspect from the compat helper
 * at the moment the table is built.
 */
package tb.common.research;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import tb.common.compat.TBForbiddenMagicCompat;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * The aspects the Thaumonomicon shows for the mod's own items, registered with Thaumcraft once.
 * The nether tree's aspect is Infernus when that aspect's mod is present and Fire otherwise.
 */
public final class TBAspectTags {
    /**
     * Guards bootstrap(); it is only ever set, never cleared.
     */
    private static boolean bootstrapped;

    private TBAspectTags() {
    }

    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        // The flag is set before the loop, so every later call returns at once. Because the method
        // is synchronized, two threads cannot both pass the check.
        bootstrapped = true;
        // Each item is keyed by a new one-item ItemStack. The LinkedHashMap's insertion order
        // fixes the order of registration.
        expected().forEach((item, aspects) -> ThaumcraftApi.registerObjectTag(new ItemStack(item), aspects));
    }

    /** Every tagged item with its aspects, in declaration order. */
    public static Map<Item, AspectList> expected() {
        // Fetched once and shared by the nether log, leaves and sapling entries below.
        Aspect nether = TBForbiddenMagicCompat.netherAspect();
        Map<Item, AspectList> tags = new LinkedHashMap<>();
        tags.put(TBBlocks.GOLDEN_OAK_LOG_ITEM.get(), aspects(Aspect.TREE, 4, Aspect.GREED, 1));
        tags.put(TBBlocks.PEACEFUL_LOG_ITEM.get(), aspects(Aspect.TREE, 4, Aspect.LIFE, 1));
        // The log carries Fire and then the nether aspect, so it holds both aspects or Fire twice,
        // depending on what the compat helper returns.
        tags.put(TBBlocks.NETHER_LOG_ITEM.get(), aspects(Aspect.TREE, 4, Aspect.FIRE, 1).add(nether, 1));
        tags.put(TBBlocks.ENDER_LOG_ITEM.get(), aspects(Aspect.TREE, 4, Aspect.ELDRITCH, 1));
        tags.put(TBBlocks.GOLDEN_OAK_LEAVES_ITEM.get(), aspects(Aspect.PLANT, 1, Aspect.GREED, 1));
        tags.put(TBBlocks.PEACEFUL_LEAVES_ITEM.get(), aspects(Aspect.PLANT, 1, Aspect.LIFE, 1));
        tags.put(TBBlocks.NETHER_LEAVES_ITEM.get(), aspects(Aspect.PLANT, 1).add(nether, 1));
        tags.put(TBBlocks.ENDER_LEAVES_ITEM.get(), aspects(Aspect.PLANT, 1, Aspect.ELDRITCH, 1));
        tags.put(TBBlocks.GOLDEN_OAK_SAPLING_ITEM.get(), aspects(Aspect.PLANT, 2, Aspect.GREED, 2));
        tags.put(TBBlocks.PEACEFUL_SAPLING_ITEM.get(), aspects(Aspect.PLANT, 2, Aspect.LIFE, 2));
        tags.put(TBBlocks.NETHER_SAPLING_ITEM.get(), aspects(Aspect.PLANT, 2).add(nether, 1));
        tags.put(TBBlocks.ENDER_SAPLING_ITEM.get(), aspects(Aspect.PLANT, 2, Aspect.ELDRITCH, 2));
        tags.put(TBBlocks.GOLDEN_OAK_PLANKS_ITEM.get(), aspects(Aspect.TREE, 1, Aspect.GREED, 1));
        tags.put(TBBlocks.PEACEFUL_PLANKS_ITEM.get(), aspects(Aspect.TREE, 1, Aspect.LIFE, 1));
        // The planks use plain Fire, unlike the other nether entries, so they do not depend on the
        // compat helper.
        tags.put(TBBlocks.NETHER_PLANKS_ITEM.get(), aspects(Aspect.TREE, 1, Aspect.FIRE, 1));
        tags.put(TBBlocks.ENDER_PLANKS_ITEM.get(), aspects(Aspect.TREE, 1, Aspect.ELDRITCH, 1));
        tags.put(TBItems.THAUMINITE_INGOT.get(), aspects(Aspect.METAL, 3, Aspect.MAGIC, 2, Aspect.CRYSTAL, 1));
        tags.put(TBItems.THAUMINITE_NUGGET.get(), aspects(Aspect.METAL, 1));
        tags.put(TBItems.AURELIA_PETAL.get(), aspects(Aspect.PLANT, 1, Aspect.LIGHT, 1, Aspect.MAGIC, 1));
        tags.put(TBItems.BRIAR_SEED_BAG.get(), aspects(Aspect.PLANT, 2, Aspect.LIFE, 1));
        tags.put(TBItems.TOBACCO_LEAVES.get(), aspects(Aspect.PLANT, 1, Aspect.MIND, 1));
        tags.put(TBItems.BLOODY_FABRIC.get(), aspects(Aspect.CLOTH, 2, Aspect.LIFE, 1));
        tags.put(TBBlocks.QUICKSILVER_BLOCK_ITEM.get(), aspects(Aspect.METAL, 9, Aspect.POISON, 9));
        tags.put(TBBlocks.SALIS_MUNDUS_BLOCK_ITEM.get(), aspects(Aspect.MAGIC, 9, Aspect.CRYSTAL, 9));
        // Nine ingots' worth: the ingot's Metal 3, Magic 2 and Crystal 1, each times nine, give
        // 27, 18 and 9.
        tags.put(TBBlocks.THAUMINITE_BLOCK_ITEM.get(), aspects(Aspect.METAL, 27, Aspect.MAGIC, 18, Aspect.CRYSTAL, 9));
        tags.put(TBBlocks.VOID_METAL_BLOCK_ITEM.get(), aspects(Aspect.METAL, 27, Aspect.VOID, 18, Aspect.ELDRITCH, 9));
        tags.put(TBBlocks.CRYING_OBSIDIAN_ITEM.get(), aspects(Aspect.EARTH, 2, Aspect.FIRE, 2, Aspect.LIFE, 2));
        tags.put(TBItems.PYROFLUID_BUCKET.get(), aspects(Aspect.FIRE, 8, Aspect.METAL, 8, Aspect.ENERGY, 4));
        tags.put(TBBlocks.ASHROOM_ITEM.get(), aspects(Aspect.PLANT, 2, Aspect.MAGIC, 2, Aspect.DEATH, 1));
        tags.put(TBBlocks.FLAXIUM_ITEM.get(), aspects(Aspect.PLANT, 1, Aspect.TAINT, 1));
        return tags;
    }

    /**
     * Reads the arguments as aspect and amount pairs. For example, aspects(TREE, 4, GREED, 1) adds
     * TREE 4 and then GREED 1. An odd number of arguments makes values[i + 1] run past the end,
     * and a value of the wrong type fails its cast.
     */
    private static AspectList aspects(Object... values) {
        AspectList result = new AspectList();
        for (int i = 0; i < values.length; i += 2) {
            result.add((Aspect) values[i], (Integer) values[i + 1]);
        }
        return result;
    }
}
