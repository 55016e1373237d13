/*
 * Registers the addon's crucible recipes with the Thaumcraft API on first use, and stores each
 * returned recipe under a unique string name for lookup. bootstrap runs its body once, under the
 * class lock, and both public readers call it before they read the map. Most recipes are fixed
 * calls. A loop adds eight knowledge-fragment recipes, a tobacco group is added only if the config
 * allows it, and two helpers build per-element families from parallel lists read by the same
 * index. Costs are built by aspects() from alternating pairs; primals() then adds the same amount
 * of each of the six primal aspects to a list.
 */
package tb.common.crafting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredItem;

import tb.common.config.TBCommonConfig;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class TBGeneralThaumcraftRecipes {
    /**
     * Keyed by recipe name, so names must be unique: put would replace an earlier recipe that has
     * the same name. The crystal loops use different name prefixes for this reason.
     */
    private static final Map<String, CrucibleRecipe> CRUCIBLE = new LinkedHashMap<>();
    private static boolean bootstrapped;
    private TBGeneralThaumcraftRecipes() {}

    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        // The flag is set before registration, so a re-entrant call on the same thread returns
        // early rather than adding every recipe twice.
        bootstrapped = true;
        // The catalyst is passed to the API as an Object. It may be a tag, an item, a list of
        // stacks or a block item, as the calls below show.
        add("wool3", "TB.AdvancedEntropy", stack(Items.STRING, 3), ItemTags.WOOL, aspects(Aspect.ENTROPY, 1));
        add("sandstone3", "TB.AdvancedEntropy", stack(Items.SAND, 3), sandstone(), aspects(Aspect.ENTROPY, 1));
        add("blaze3", "TB.AdvancedEntropy", stack(Items.BLAZE_POWDER, 3), Items.BLAZE_ROD, aspects(Aspect.ENTROPY, 1));
        add("wool4", "TB.MasterEntropy", stack(Items.STRING, 4), ItemTags.WOOL, aspects(Aspect.ENTROPY, 1, Aspect.CRAFT, 1));
        add("sandstone4", "TB.MasterEntropy", stack(Items.SAND, 4), sandstone(), aspects(Aspect.ENTROPY, 1, Aspect.CRAFT, 1));
        add("blaze4", "TB.MasterEntropy", stack(Items.BLAZE_POWDER, 4), Items.BLAZE_ROD, aspects(Aspect.ENTROPY, 1, Aspect.CRAFT, 1));
        add("glass_sand", "TB.StrongEntropy", stack(Items.SAND), Items.GLASS, aspects(Aspect.ENTROPY, 1));
        add("gravel_sand", "TB.StrongEntropy", stack(Items.SAND), Items.GRAVEL, aspects(Aspect.ENTROPY, 1));
        add("bars_iron", "TB.StrongEntropy", stack(TCItems.IRON_NUGGET.get(), 3), Items.IRON_BARS, aspects(Aspect.ENTROPY, 1));
        // Duplication: one item plus a small aspect cost returns two of the same item.
        add("arrows", "TB.SimpleDublication", stack(Items.ARROW, 2), Items.ARROW, aspects(Aspect.WEAPON, 1));
        add("snowball", "TB.SimpleDublication", stack(Items.SNOWBALL, 2), Items.SNOWBALL, aspects(Aspect.COLD, 1));
        add("redstone", "TB.SimpleDublication", stack(Items.REDSTONE, 2), Items.REDSTONE, aspects(Aspect.MECHANISM, 1, Aspect.ENERGY, 1));
        add("amber", "TB.Amber", stack(TCItems.AMBER.get()), Items.BIRCH_SAPLING, aspects(Aspect.TRAP, 2));
        add("cinnabar", "TB.Quicksilver", stack(TCItems.QUICKSILVER.get(), 3), TCBlocks.SILVERWOOD_LOG.get(), aspects(Aspect.ORDER, 1, Aspect.POISON, 1));
        // The cost is MAGIC 3 plus 2 of each primal, and the recipe returns two salis mundus for
        // the one used as catalyst.
        add("salis_mundus", "TB.SM", stack(TCItems.SALIS_MUNDUS.get(), 2), TCItems.SALIS_MUNDUS.get(), primals(aspects(Aspect.MAGIC, 3), 2));
        add("chiseled_bricks", "TB.AlchemyRestoration", stack(Items.CHISELED_STONE_BRICKS), stoneBricks(), aspects(Aspect.ORDER, 1));
        add("gravel_cobble", "TB.AlchemyRestoration", stack(Items.COBBLESTONE), Items.GRAVEL, aspects(Aspect.ORDER, 1));
        add("packed_ice", "TB.AlchemyRestoration", stack(Items.PACKED_ICE), Items.ICE, aspects(Aspect.EARTH, 1));
        // Back-processing restores an item from its processed form. For example, blaze powder plus
        // ORDER 6, FIRE 3, MAGIC 2, CRAFT 8, EXCHANGE 6 and ENERGY 3 gives back one blaze rod.
        add("restore_blaze_rod", "TB.Backprocessing", stack(Items.BLAZE_ROD), Items.BLAZE_POWDER, aspects(Aspect.ORDER, 6, Aspect.FIRE, 3, Aspect.MAGIC, 2, Aspect.CRAFT, 8, Aspect.EXCHANGE, 6, Aspect.ENERGY, 3));
        add("restore_bone", "TB.Backprocessing", stack(Items.BONE), Items.BONE_MEAL, aspects(Aspect.ORDER, 2, Aspect.SENSES, 6, Aspect.CRAFT, 2, Aspect.EXCHANGE, 1, Aspect.DEATH, 4));
        add("restore_sugar_cane", "TB.Backprocessing", stack(Items.SUGAR_CANE), Items.SUGAR, aspects(Aspect.ORDER, 1, Aspect.LIFE, 2));
        add("restore_cactus", "TB.Backprocessing", stack(Items.CACTUS), Items.GREEN_DYE, aspects(Aspect.ORDER, 1, Aspect.LIFE, 2, Aspect.EARTH, 1));
        // The cost is CRYSTAL 8 and CRAFT 2 plus 1 of each primal, for 8 thauminite nuggets from
        // one thaumium ingot.
        add("thauminite", "TB.Thauminite", stack(TBItems.THAUMINITE_NUGGET.get(), 8), TCItems.THAUMIUM_INGOT.get(), primals(aspects(Aspect.CRYSTAL, 8, Aspect.CRAFT, 2), 1));
        add("pyrofluid", "TB.Pyrofluid", stack(TBItems.PYROFLUID_BUCKET.get()), Items.LAVA_BUCKET, aspects(Aspect.FIRE, 24, Aspect.MAGIC, 8));
        add("plax", "TB.Plax", stack(TBItems.PLAX_SEEDS.get()), Items.WHEAT_SEEDS, aspects(Aspect.CLOTH, 4));
        add("metalleat", "TB.Metalleat", stack(TBItems.METALLEAT_SEEDS.get()), Items.WHEAT_SEEDS, aspects(Aspect.ORDER, 4, Aspect.METAL, 12, Aspect.LIFE, 4));
        add("lucrite", "TB.Lucrite", stack(TBItems.LUCRITE_SEEDS.get()), Items.GOLDEN_CARROT, aspects(Aspect.HUNGER, 4, Aspect.GREED, 12, Aspect.LIFE, 4));
        add("aurelia", "TB.Aurelia", stack(TBBlocks.AURELIA_ITEM.get()), Items.PINK_TULIP, aspects(Aspect.PLANT, 8, Aspect.ELDRITCH, 2, Aspect.AURA, 2));
        add("knose", "TB.Knose", stack(TBItems.KNOSE_SEED.get()), Items.ROSE_BUSH, aspects(Aspect.MIND, 16, Aspect.LIFE, 8, Aspect.ENERGY, 2));
        // One recipe for each fragment index 0 to 7, each turning that fragment into a knowledge
        // fragment. The bound of 8 matches the size of knoseFragment's list, and names are made
        // unique by the index suffix.
        for (int index = 0; index < 8; index++) add("knowledge_fragment_" + index, "TB.Knose", stack(TCItems.KNOWLEDGE_FRAGMENT.get()), List.of(new ItemStack(knoseFragment(index))), aspects(Aspect.ORDER, 1, Aspect.EXCHANGE, 1));
        // Either short grass or fern works as the catalyst.
        add("sweed", "TB.BasicPlants", stack(TBItems.SWEED_SEEDS.get()), List.of(stack(Items.SHORT_GRASS), stack(Items.FERN)), aspects(Aspect.MOTION, 2, Aspect.LIFE, 1));
        add("lazullia", "TB.Lazullia", stack(TBItems.LAZULLIA_SEEDS.get()), Items.WHEAT_SEEDS, aspects(Aspect.SENSES, 12, Aspect.GREED, 3));
        add("rainbow_cactus", "TB.RainbowCacti", stack(TBBlocks.RAINBOW_CACTUS_ITEM.get()), Items.CACTUS, aspects(Aspect.EXCHANGE, 24, Aspect.SENSES, 6));
        add("redlon", "TB.Redlon", stack(TBItems.REDLON_SEEDS.get()), Items.MELON_SEEDS, aspects(Aspect.MECHANISM, 16, Aspect.ENERGY, 16));
        add("ashroom", "TB.Ashroom", stack(TBBlocks.ASHROOM_ITEM.get()), TCBlocks.MANASHROOM.get(), aspects(Aspect.ENTROPY, 4, Aspect.CROP, 2));
        add("flaxium", "TB.Flaxium", stack(TBBlocks.FLAXIUM_ITEM.get()), Items.ALLIUM, aspects(Aspect.ENTROPY, 1, Aspect.MAGIC, 2));
        add("glieonia", "TB.Glieonia", stack(TBItems.GLIEONIA_SEED.get()), Items.AZURE_BLUET, aspects(Aspect.LIGHT, 8, Aspect.MAGIC, 6, Aspect.LIFE, 4));
        add("briar", "TB.Briar", stack(TBBlocks.BRIAR_ITEM.get()), Items.ROSE_BUSH, aspects(Aspect.HEAL, 4, Aspect.LIFE, 4, Aspect.PLANT, 4));
        add("clean_enchanted_fabric", "TB.Spike.Iron", stack(TCItems.ENCHANTED_FABRIC.get()), TBItems.BLOODY_FABRIC.get(), aspects(Aspect.ORDER, 1));
        // The config is read only once, at bootstrap. A later change to the setting therefore
        // neither adds nor removes the tobacco recipes.
        if (TBCommonConfig.allowTobacco()) {
            add("tobacco_seed", "TB.Tobacco", stack(TBItems.TOBACCO_SEEDS.get()), Items.WHEAT_SEEDS, aspects(Aspect.MIND, 4, Aspect.WATER, 4, Aspect.MAN, 4, Aspect.CROP, 4));
            add("tobacco_angry", "TB.Tobacco.Angry", stack(TBItems.TOBACCO_FIGHTING.get()), TBItems.TOBACCO_PILE.get(), aspects(Aspect.WEAPON, 4, Aspect.HUNGER, 4));
            add("tobacco_mining", "TB.Tobacco.Mining", stack(TBItems.TOBACCO_MINING.get()), TBItems.TOBACCO_PILE.get(), aspects(Aspect.MINE, 4, Aspect.MOTION, 4));
            add("tobacco_wisdom", "TB.Tobacco.Wisdom", stack(TBItems.TOBACCO_KNOWLEDGE.get()), TBItems.TOBACCO_PILE.get(), aspects(Aspect.MIND, 4, Aspect.AIR, 4));
            add("tobacco_tainted", "TB.Tobacco.Tainted", stack(TBItems.TOBACCO_TAINTED.get()), TBItems.TOBACCO_PILE.get(), aspects(Aspect.TAINT, 4, Aspect.MIND, 4));
        }
        // Called after the fixed recipes, so the generated families follow them in the
        // insertion-ordered map.
        addOreDestructionRecipes();
        addCrystalBlockRecipes();
    }

    private static void addOreDestructionRecipes() {
        // These four lists are parallel: index i pairs a name, ore, shard and primal aspect, so
        // they must keep the same length and order.
        final List<String> names = List.of("air", "fire", "water", "earth", "order", "entropy");
        final List<Item> ores = List.of(TCItems.AIR_INFUSED_STONE.get(), TCItems.FIRE_INFUSED_STONE.get(), TCItems.WATER_INFUSED_STONE.get(), TCItems.EARTH_INFUSED_STONE.get(), TCItems.ORDER_INFUSED_STONE.get(), TCItems.ENTROPY_INFUSED_STONE.get());
        final List<Item> shards = List.of(TCItems.AIR_SHARD.get(), TCItems.FIRE_SHARD.get(), TCItems.WATER_SHARD.get(), TCItems.EARTH_SHARD.get(), TCItems.ORDER_SHARD.get(), TCItems.ENTROPY_SHARD.get());
        final List<Aspect> primals = List.of(Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY);
        // Each ore yields shardsFromOre() shards, a value read from the config once at bootstrap.
        // For example, the water entry costs ENTROPY 2, MAGIC 1 and WATER 3.
        for (int i = 0; i < names.size(); i++) add("ore_destruction_" + names.get(i), "TB.OreDestruction", stack(shards.get(i), TBCommonConfig.shardsFromOre()), ores.get(i), aspects(Aspect.ENTROPY, 2, Aspect.MAGIC, 1, primals.get(i), 3));
    }

    private static void addCrystalBlockRecipes() {
        // There are seven names but only six primal types. Indices 0 to 5 add their matching
        // primal; index 6, mixed, has no entry in primalTypes and takes the else branch.
        final List<String> names = List.of("air", "fire", "water", "earth", "order", "entropy", "mixed");
        final List<Item> sourceClusters = List.of(TCItems.AIR_CRYSTAL_CLUSTER.get(), TCItems.FIRE_CRYSTAL_CLUSTER.get(), TCItems.WATER_CRYSTAL_CLUSTER.get(), TCItems.EARTH_CRYSTAL_CLUSTER.get(), TCItems.ORDER_CRYSTAL_CLUSTER.get(), TCItems.ENTROPY_CRYSTAL_CLUSTER.get(), TCItems.MIXED_CRYSTAL_CLUSTER.get());
        final List<BlockItem> outputs = List.of(TBBlocks.AIR_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.FIRE_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.WATER_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.EARTH_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.ORDER_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.ENTROPY_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.MIXED_CRYSTAL_BLOCK_ITEM.get());
        final List<Aspect> primalTypes = List.of(Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY);
        for (int i = 0; i < names.size(); i++) {
            // A new list is built each iteration because later add and primals calls change it.
            // The base cost is CRAFT 2 plus 1 of each primal.
            AspectList cost = primals(aspects(Aspect.CRAFT, 2), 1);
            if (i < 6) {
                // For example, at i = 1 (fire) this adds FIRE 2 on top of the base cost.
                cost.add(primalTypes.get(i), 2);
            } else {
                primals(cost, 1);
            }
            // Each Thaumcraft cluster gets two recipes, this plain one and a tainted one, which
            // differ by name prefix.
            add("crystal_from_tc_" + names.get(i), "TB.CrystalBlocks", stack(outputs.get(i)), sourceClusters.get(i), cost);
            // Same shape of cost with TAINT 2 added. Every tainted variant, whatever its element,
            // outputs the single tainted crystal block.
            AspectList taintedCost = primals(aspects(Aspect.CRAFT, 2, Aspect.TAINT, 2), 1);
            if (i < 6) {
                taintedCost.add(primalTypes.get(i), 2);
            } else {
                primals(taintedCost, 1);
            }
            add("tainted_crystal_from_tc_" + names.get(i), "TB.CrystalBlocks", stack(TBBlocks.TAINTED_CRYSTAL_BLOCK_ITEM.get()), sourceClusters.get(i), taintedCost);
        }

        // Eight names here, because the addon's own clusters include a tainted one. primalTypes is
        // therefore indexed only when i < 6.
        final List<String> clusterNames = List.of("air", "fire", "water", "earth", "order", "entropy", "mixed", "tainted");
        final List<Item> addonClusters = List.of(TBItems.AIR_SHARD_CLUSTER.get(), TBItems.FIRE_SHARD_CLUSTER.get(), TBItems.WATER_SHARD_CLUSTER.get(), TBItems.EARTH_SHARD_CLUSTER.get(), TBItems.ORDER_SHARD_CLUSTER.get(), TBItems.ENTROPY_SHARD_CLUSTER.get(), TBItems.MIXED_SHARD_CLUSTER.get(), TBItems.TAINTED_SHARD_CLUSTER.get());
        final List<BlockItem> addonOutputs = List.of(TBBlocks.AIR_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.FIRE_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.WATER_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.EARTH_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.ORDER_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.ENTROPY_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.MIXED_CRYSTAL_BLOCK_ITEM.get(), TBBlocks.TAINTED_CRYSTAL_BLOCK_ITEM.get());
        for (int i = 0; i < clusterNames.size(); i++) {
            AspectList cost = primals(aspects(Aspect.CRAFT, 2), 1);
            if (i < 6) {
                cost.add(primalTypes.get(i), 2);
            } else if (i == 6) {
                // The mixed cluster, at index 6, takes TAINT 2 and a further 1 of each primal.
                // Index 7, tainted, takes only the extra primals.
                primals(cost.add(Aspect.TAINT, 2), 1);
            } else {
                primals(cost, 1);
            }
            // The crystal_from_cluster_ prefix keeps these names apart from the crystal_from_tc_
            // entries for the same element.
            add("crystal_from_cluster_" + clusterNames.get(i), "TB.CrystalBlocks", stack(addonOutputs.get(i)), addonClusters.get(i), cost);
        }
    }

    public static Map<String, CrucibleRecipe> crucibleRecipes() {
        // Always goes through bootstrap's lock, which checks the flag, so a reader waits until
        // filling has finished.
        bootstrap();
        // Map.copyOf gives an immutable copy that does not keep the insertion order of CRUCIBLE.
        return Map.copyOf(CRUCIBLE);
    }

    public static CrucibleRecipe crucible(final String name) {
        bootstrap();
        // Returns null for an unknown name, and also for a tobacco recipe name when the config
        // disabled those recipes at bootstrap.
        return CRUCIBLE.get(name);
    }

    private static void add(final String name, final String research, final ItemStack output, final Object catalyst, final AspectList aspects) {
        // The recipe stored is the one returned by addCrucibleRecipe, so crucible() hands back
        // that same object.
        CRUCIBLE.put(name, ThaumcraftApi.addCrucibleRecipe(research, output, catalyst, aspects));
    }

    private static List<ItemStack> sandstone() {
        // Any of the four sandstone variants works as the catalyst. The list is built anew on
        // every call.
        return List.of(stack(Items.SANDSTONE), stack(Items.CHISELED_SANDSTONE), stack(Items.CUT_SANDSTONE), stack(Items.SMOOTH_SANDSTONE));
    }

    private static List<ItemStack> stoneBricks() {
        return List.of(stack(Items.STONE_BRICKS), stack(Items.CRACKED_STONE_BRICKS), stack(Items.MOSSY_STONE_BRICKS), stack(Items.CHISELED_STONE_BRICKS));
    }

    private static Item knoseFragment(final int index) {
        // Index order is air, fire, water, earth, order, entropy, mixed, tainted. Only the chosen
        // entry's item is resolved, and an index outside 0 to 7 throws from List.get.
        return List.of(TBItems.AIR_KNOSE_FRAGMENT, TBItems.FIRE_KNOSE_FRAGMENT, TBItems.WATER_KNOSE_FRAGMENT, TBItems.EARTH_KNOSE_FRAGMENT, TBItems.ORDER_KNOSE_FRAGMENT, TBItems.ENTROPY_KNOSE_FRAGMENT, TBItems.MIXED_KNOSE_FRAGMENT, TBItems.TAINTED_KNOSE_FRAGMENT).get(index).get();
    }

    private static ItemStack stack(final ItemLike item) {
        return new ItemStack(item);
    }

    private static ItemStack stack(final ItemLike item, final int count) {
        return new ItemStack(item, count);
    }

    // Builds an aspect list from alternating aspect/amount pairs.
    private static AspectList aspects(final Object... values) {
        final AspectList result = new AspectList();
        // The values need an even count, with an Aspect at each even position and an Integer at
        // each odd one.
        for (int index = 0; index < values.length; index += 2) result.add((Aspect) values[index], (Integer) values[index + 1]);
        return result;
    }

    // Adds the given amount of each of the six primal aspects.
    private static AspectList primals(final AspectList result, final int amount) {
        // The crystal loops ignore this method's return value and rely on the passed list having
        // been changed.
        return result.add(Aspect.AIR, amount).add(Aspect.WATER, amount).add(Aspect.EARTH, amount).add(Aspect.FIRE, amount).add(Aspect.ORDER, amount).add(Aspect.ENTROPY, amount);
    }
}
