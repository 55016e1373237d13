/*
 * Registers this mod's arcane crafting recipes with the Thaumcraft API once, and records each
 * returned recipe object under a short string key. bootstrap fills the shared map through the
 * shaped and shapeless helpers. Each helper passes a research key, an output stack, a vis cost and
 * the ingredient arguments to ThaumcraftApi. recipes() and recipe(name) run bootstrap lazily on
 * first use, and all three synchronize on the class, so the map and flag share one lock. Vis costs
 * come from aspects (Aspect/amount pairs) or primals (one amount for all six aspects).
 */
package tb.common.crafting;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import tb.common.config.TBCommonConfig;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class TBArcaneRecipes {
    /**
     * Keyed by recipe name in registration order; each value is whatever the Thaumcraft
     * registration call returned. A repeated name would overwrite the earlier map entry.
     */
    private static final Map<String, Object> RECIPES = new LinkedHashMap<>();

    /**
     * Guarded by the class lock. It is set before any recipe is registered, so a call that throws
     * partway leaves it true and later calls return the partly filled map without retrying.
     */
    private static boolean bootstrapped;

    /**
     * Never instantiated; all state and behaviour are static.
     */
    private TBArcaneRecipes() {
    }

    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;

        // Nine salis mundus in any arrangement, at a cost of 1 of each of the six aspects listed
        // in primals, so 6 vis in total.
        shapeless(
                "salis_mundus_block", "TB.SMB", stack(TBBlocks.SALIS_MUNDUS_BLOCK_ITEM.get()), primals(1),
                stack(TCItems.SALIS_MUNDUS.get()), stack(TCItems.SALIS_MUNDUS.get()), stack(TCItems.SALIS_MUNDUS.get()),
                stack(TCItems.SALIS_MUNDUS.get()), stack(TCItems.SALIS_MUNDUS.get()), stack(TCItems.SALIS_MUNDUS.get()),
                stack(TCItems.SALIS_MUNDUS.get()), stack(TCItems.SALIS_MUNDUS.get()), stack(TCItems.SALIS_MUNDUS.get())
        );
        shapeless(
                "rosehip_syrup", "TB.Briar", stack(TBItems.ROSEHIP_SYRUP.get()),
                aspects(Aspect.FIRE, 3, Aspect.WATER, 5), stack(TCItems.GLASS_PHIAL.get()),
                stack(TBItems.BRIAR_SEED_BAG.get()), stack(Items.SUGAR)
        );

        // Shaped arguments are pattern rows followed by symbol/ingredient pairs. Here "##", "#|",
        // " |" places three ingots and two sticks, with '#' mapped to the ingot and '|' to the
        // stick.
        shaped("thauminite_axe", "TB.Thauminite", stack(TBItems.THAUMINITE_AXE.get()), primals(15),
                "##", "#|", " |", '#', stack(TBItems.THAUMINITE_INGOT.get()), '|', Items.STICK);
        shaped("thauminite_hoe", "TB.Thauminite", stack(TBItems.THAUMINITE_HOE.get()), primals(15),
                "##", " |", " |", '#', stack(TBItems.THAUMINITE_INGOT.get()), '|', Items.STICK);
        shaped("thauminite_shovel", "TB.Thauminite", stack(TBItems.THAUMINITE_SHOVEL.get()), primals(15),
                "#", "|", "|", '#', stack(TBItems.THAUMINITE_INGOT.get()), '|', Items.STICK);
        shaped("thauminite_sword", "TB.Thauminite", stack(TBItems.THAUMINITE_SWORD.get()), primals(15),
                "#", "#", "|", '#', stack(TBItems.THAUMINITE_INGOT.get()), '|', Items.STICK);
        // Only two rows and one symbol, so no stick mapping is given.
        shaped("thauminite_shears", "TB.Thauminite", stack(TBItems.THAUMINITE_SHEARS.get()), primals(15),
                " #", "# ", '#', stack(TBItems.THAUMINITE_INGOT.get()));
        shaped("thauminite_pickaxe", "TB.Thauminite", stack(TBItems.THAUMINITE_PICKAXE.get()), primals(15),
                "###", " | ", " | ", '#', stack(TBItems.THAUMINITE_INGOT.get()), '|', Items.STICK);
        // The armour pieces each cost 25 of every primal, against 15 for the tools above.
        shaped("thauminite_helmet", "TB.Thauminite", stack(TBItems.THAUMINITE_HELMET.get()), primals(25),
                "###", "# #", '#', stack(TBItems.THAUMINITE_INGOT.get()));
        shaped("thauminite_chestplate", "TB.Thauminite", stack(TBItems.THAUMINITE_CHESTPLATE.get()), primals(25),
                "# #", "###", "###", '#', stack(TBItems.THAUMINITE_INGOT.get()));
        shaped("thauminite_leggings", "TB.Thauminite", stack(TBItems.THAUMINITE_LEGGINGS.get()), primals(25),
                "###", "# #", "# #", '#', stack(TBItems.THAUMINITE_INGOT.get()));
        shaped("thauminite_boots", "TB.Thauminite", stack(TBItems.THAUMINITE_BOOTS.get()), primals(25),
                "# #", "# #", '#', stack(TBItems.THAUMINITE_INGOT.get()));
        shaped("thauminite_wand_cap", "CAP_thauminite", stack(TBItems.THAUMINITE_WAND_CAP.get()), primals(25),
                "###", "#@#", "@@@", '#', stack(TBItems.THAUMINITE_NUGGET.get()), '@', stack(TCItems.SALIS_MUNDUS.get()));
        shaped("thaumium_wand_core", "ROD_tbthaumium", stack(TBItems.THAUMIUM_WAND_CORE.get()), primals(50),
                " @#", "@#@", "#@ ", '#', stack(TCItems.THAUMIUM_INGOT.get()), '@', stack(TCItems.SALIS_MUNDUS.get()));

        // Ingredients may be Items or ItemStacks; both travel through the Object varargs to the
        // API.
        shaped("iron_spike", "TB.Spike.Iron", stack(TBBlocks.IRON_SPIKE_ITEM.get()),
                aspects(Aspect.FIRE, 1, Aspect.ENTROPY, 1),
                " * ", "*#*", "#_#", '*', Items.IRON_NUGGET, '#', Items.IRON_INGOT,
                '_', Items.HEAVY_WEIGHTED_PRESSURE_PLATE);
        // Consumes an iron spike as its '_' ingredient, and the void spike below consumes a
        // thaumium spike, so each tier needs the previous one.
        shaped("thaumium_spike", "TB.Spike.Thaumic", stack(TBBlocks.THAUMIUM_SPIKE_ITEM.get()), primals(4),
                " * ", "*#*", "#_#", '*', stack(TCItems.THAUMIUM_NUGGET.get()), '#',
                stack(TCItems.THAUMIUM_INGOT.get()), '_', stack(TBBlocks.IRON_SPIKE_ITEM.get()));
        shaped("void_spike", "TB.Spike.Void", stack(TBBlocks.VOID_SPIKE_ITEM.get()), primals(4),
                " * ", "*#*", "#_#", '*', stack(TCItems.VOID_METAL_NUGGET.get()), '#',
                stack(TCItems.VOID_METAL_INGOT.get()), '_', stack(TBBlocks.THAUMIUM_SPIKE_ITEM.get()));

        // Each robe piece costs a single aspect rather than the primal set.
        shaped("bloody_chestplate", "TB.BloodyRobes", stack(TBItems.BLOODY_CHESTPLATE.get()),
                aspects(Aspect.AIR, 5), "# #", "###", "###", '#', stack(TBItems.BLOODY_FABRIC.get()));
        shaped("bloody_leggings", "TB.BloodyRobes", stack(TBItems.BLOODY_LEGGINGS.get()),
                aspects(Aspect.WATER, 5), "###", "# #", "# #", '#', stack(TBItems.BLOODY_FABRIC.get()));
        shaped("bloody_boots", "TB.BloodyRobes", stack(TBItems.BLOODY_BOOTS.get()),
                aspects(Aspect.EARTH, 3), "# #", "# #", '#', stack(TBItems.BLOODY_FABRIC.get()));

        // Every cluster recipe is a stick plus six shards at a cost of 1 Order.
        shapeless("cluster_fire", "TB.Clusters", stack(TBItems.FIRE_SHARD_CLUSTER.get()),
                aspects(Aspect.ORDER, 1), Items.STICK, TCItems.FIRE_SHARD.get(), TCItems.FIRE_SHARD.get(),
                TCItems.FIRE_SHARD.get(), TCItems.FIRE_SHARD.get(), TCItems.FIRE_SHARD.get(), TCItems.FIRE_SHARD.get());
        shapeless("cluster_water", "TB.Clusters", stack(TBItems.WATER_SHARD_CLUSTER.get()),
                aspects(Aspect.ORDER, 1), Items.STICK, TCItems.WATER_SHARD.get(), TCItems.WATER_SHARD.get(),
                TCItems.WATER_SHARD.get(), TCItems.WATER_SHARD.get(), TCItems.WATER_SHARD.get(),
                TCItems.WATER_SHARD.get());
        shapeless("cluster_earth", "TB.Clusters", stack(TBItems.EARTH_SHARD_CLUSTER.get()),
                aspects(Aspect.ORDER, 1), Items.STICK, TCItems.EARTH_SHARD.get(), TCItems.EARTH_SHARD.get(),
                TCItems.EARTH_SHARD.get(), TCItems.EARTH_SHARD.get(), TCItems.EARTH_SHARD.get(),
                TCItems.EARTH_SHARD.get());
        shapeless("cluster_air", "TB.Clusters", stack(TBItems.AIR_SHARD_CLUSTER.get()),
                aspects(Aspect.ORDER, 1), Items.STICK, TCItems.AIR_SHARD.get(), TCItems.AIR_SHARD.get(),
                TCItems.AIR_SHARD.get(), TCItems.AIR_SHARD.get(), TCItems.AIR_SHARD.get(), TCItems.AIR_SHARD.get());
        shapeless("cluster_order", "TB.Clusters", stack(TBItems.ORDER_SHARD_CLUSTER.get()),
                aspects(Aspect.ORDER, 1), Items.STICK, TCItems.ORDER_SHARD.get(), TCItems.ORDER_SHARD.get(),
                TCItems.ORDER_SHARD.get(), TCItems.ORDER_SHARD.get(), TCItems.ORDER_SHARD.get(),
                TCItems.ORDER_SHARD.get());
        shapeless("cluster_entropy", "TB.Clusters", stack(TBItems.ENTROPY_SHARD_CLUSTER.get()),
                aspects(Aspect.ORDER, 1), Items.STICK, TCItems.ENTROPY_SHARD.get(), TCItems.ENTROPY_SHARD.get(),
                TCItems.ENTROPY_SHARD.get(), TCItems.ENTROPY_SHARD.get(), TCItems.ENTROPY_SHARD.get(),
                TCItems.ENTROPY_SHARD.get());
        // One of each of the six shard types instead of six of one kind.
        shapeless("cluster_mixed", "TB.Clusters", stack(TBItems.MIXED_SHARD_CLUSTER.get()),
                aspects(Aspect.ORDER, 1), Items.STICK, TCItems.AIR_SHARD.get(), TCItems.FIRE_SHARD.get(),
                TCItems.WATER_SHARD.get(), TCItems.EARTH_SHARD.get(), TCItems.ORDER_SHARD.get(),
                TCItems.ENTROPY_SHARD.get());
        // Built from six balanced shards.
        shapeless("cluster_tainted", "TB.Clusters", stack(TBItems.TAINTED_SHARD_CLUSTER.get()),
                aspects(Aspect.ORDER, 1), Items.STICK, TCItems.BALANCED_SHARD.get(), TCItems.BALANCED_SHARD.get(),
                TCItems.BALANCED_SHARD.get(), TCItems.BALANCED_SHARD.get(), TCItems.BALANCED_SHARD.get(),
                TCItems.BALANCED_SHARD.get());

        // oldSources, oldResults and oldNames are parallel arrays read at the same index. The loop
        // is bounded by oldNames.length, so the other two must be at least as long and in the same
        // order. For example, index 3 turns an iron block into the old iron block item under the
        // name "old_iron".
        ItemLike[] oldSources = {
                Items.COBBLESTONE, Items.GRAVEL, Items.MOSSY_COBBLESTONE, Items.IRON_BLOCK,
                Items.DIAMOND_BLOCK, Items.LAPIS_BLOCK, Items.GOLD_BLOCK, Items.BRICKS
        };
        ItemLike[] oldResults = {
                TBBlocks.OLD_COBBLESTONE_ITEM.get(), TBBlocks.OLD_GRAVEL_ITEM.get(),
                TBBlocks.OLD_MOSSY_COBBLESTONE_ITEM.get(), TBBlocks.OLD_IRON_BLOCK_ITEM.get(),
                TBBlocks.OLD_DIAMOND_BLOCK_ITEM.get(), TBBlocks.OLD_LAPIS_BLOCK_ITEM.get(),
                TBBlocks.OLD_GOLD_BLOCK_ITEM.get(), TBBlocks.OLD_BRICKS_ITEM.get()
        };
        String[] oldNames = {
                "old_cobblestone", "old_gravel", "old_mossy_cobblestone", "old_iron",
                "old_diamond", "old_lapis", "old_gold", "old_bricks"
        };
        for (int index = 0; index < oldNames.length; index++) {
            // The three "# #" rows use six source blocks and yield a stack of six, at a cost of 1
            // Entropy.
            shaped(oldNames[index], "TB.DecoBlocks", stack(oldResults[index], 6), aspects(Aspect.ENTROPY, 1),
                    "# #", "# #", "# #", '#', oldSources[index]);
        }

        // Costs 20 Water, 20 Fire and 10 Air, 50 vis in all. Blocks are passed directly as
        // ingredients rather than wrapped in stacks.
        shaped("advanced_alchemical_furnace", "TB.AdvAlc", stack(TBBlocks.ADVANCED_ALCHEMICAL_FURNACE_ITEM.get()),
                aspects(Aspect.WATER, 20, Aspect.FIRE, 20, Aspect.AIR, 10),
                "# #", "#@#", "$$$", '#', stack(TCItems.THAUMIUM_INGOT.get()), '@',
                TCBlocks.ALCHEMICAL_FURNACE.get(), '$', TCBlocks.BELLOWS.get());
        // The two relocator recipes differ only in the centre 'N' ingredient: nitor here,
        // alumentum in the attracting variant.
        shaped("relocator", "TB.Relocator", stack(TBBlocks.RELOCATOR_ITEM.get()),
                aspects(Aspect.AIR, 5, Aspect.EARTH, 15, Aspect.WATER, 5),
                "GAG", "ENE", "GWG", 'G', TCBlocks.GREATWOOD_PLANKS.get(), 'A', stack(TCItems.AIR_SHARD.get()),
                'E', stack(TCItems.EARTH_SHARD.get()), 'W', stack(TCItems.WATER_SHARD.get()),
                'N', stack(TCItems.NITOR.get()));
        shaped("attracting_relocator", "TB.Relocator", stack(TBBlocks.ATTRACTING_RELOCATOR_ITEM.get()),
                aspects(Aspect.AIR, 5, Aspect.EARTH, 15, Aspect.WATER, 5),
                "GAG", "ENE", "GWG", 'G', TCBlocks.GREATWOOD_PLANKS.get(), 'A', stack(TCItems.AIR_SHARD.get()),
                'E', stack(TCItems.EARTH_SHARD.get()), 'W', stack(TCItems.WATER_SHARD.get()),
                'N', stack(TCItems.ALUMENTUM.get()));
        shaped("thaumium_anvil", "TB.ThaumicAnvil", stack(TBBlocks.THAUMIUM_ANVIL_ITEM.get()), primals(25),
                "###", " $ ", "$$$", '#', TCBlocks.THAUMIUM_BLOCK.get(), '$', stack(TCItems.THAUMIUM_INGOT.get()));
        shaped("node_linker", "TB.NodeLinker", stack(TBBlocks.NODE_LINKER_ITEM.get()), primals(5),
                "TPT", "ANA", "BOB", 'T', TCBlocks.VIS_RELAY.get(), 'P',
                stack(TCItems.PRIMORDIAL_PEARL.get()), 'A', TCBlocks.ANCIENT_STONE.get(), 'B',
                TCBlocks.ANCIENT_ROCK.get(), 'O', Items.OBSIDIAN, 'N', stack(TCItems.ALUMENTUM.get()));
        shaped("aura_linker", "TB.AuraLinker", stack(TBBlocks.AURA_LINKER_ITEM.get()), primals(5),
                "TPT", "ANA", "BOB", 'T', TCBlocks.CHARGED_ARCANE_WORKBENCH.get(), 'P',
                stack(TCItems.PRIMAL_CHARM.get()), 'A', TCBlocks.OBSIDIAN_TOTEM.get(), 'B',
                TCBlocks.CHARGED_OBSIDIAN_TOTEM.get(), 'O', Items.OBSIDIAN, 'N', stack(TCItems.ALUMENTUM.get()));
        // ItemTags.COALS is a tag, so any item in that tag fills the 'O' slot.
        shaped("campfire", "TB.Campfire", stack(TBBlocks.CAMPFIRE_ITEM.get()),
                aspects(Aspect.FIRE, 5, Aspect.ENTROPY, 3), "SSS", "COC", "GGG", 'S', Items.STICK,
                'C', Items.COBBLESTONE, 'O', ItemTags.COALS, 'G', Items.GRAVEL);
        shaped("brazier", "TB.Brazier", stack(TBBlocks.BRAZIER_ITEM.get()),
                aspects(Aspect.FIRE, 5, Aspect.ENTROPY, 3), "SCS", " V ", "SSS", 'S',
                TCBlocks.ARCANE_STONE_SLAB.get(), 'C', ItemTags.COALS, 'V', TCBlocks.OBSIDIAN_TOTEM.get());

        // A two-row pattern; the middle of the second row stays empty.
        shaped("bracelet_iron", "TB.Bracelet.Iron", stack(TBItems.IRON_CASTING_BRACELET.get()), primals(1),
                "CIC", "N N", 'C', stack(TCItems.WAND_CAP_IRON.get()), 'I', Items.IRON_INGOT, 'N', Items.IRON_NUGGET);
        shaped("bracelet_gold", "TB.Bracelet.Gold", stack(TBItems.GOLD_CASTING_BRACELET.get()), primals(5),
                "CIC", "N N", 'C', stack(TCItems.WAND_CAP_GOLD.get()), 'I', Items.GOLD_INGOT, 'N', Items.GOLD_NUGGET);
        shaped("bracelet_greatwood", "TB.Bracelet.Greatwood", stack(TBItems.GREATWOOD_CASTING_BRACELET.get()),
                primals(25), "CIC", "I I", 'C', stack(TCItems.WAND_CAP_GOLD.get()), 'I', TCBlocks.GREATWOOD_LOG.get());
        shaped("bracelet_brass", "TB.Bracelet.Brass", stack(TBItems.BRASS_CASTING_BRACELET.get()), primals(25),
                "CIC", "I I", 'C', stack(TBItems.BRASS_WAND_CAP.get()), 'I', TCBlocks.GREATWOOD_LOG.get());
        // Uses the thauminite wand cap registered earlier in this method as its 'C' ingredient.
        shaped("bracelet_thaumium", "TB.Bracelet.Thaumium", stack(TBItems.THAUMIUM_CASTING_BRACELET.get()),
                primals(25), "CIC", "INI", "N N", 'C', stack(TBItems.THAUMINITE_WAND_CAP.get()), 'I',
                stack(TCItems.THAUMIUM_INGOT.get()), 'N', stack(TCItems.SALIS_MUNDUS.get()));

        // The config is read only once, during bootstrap. Because bootstrapped stays true, a later
        // config change does not add or remove these recipes.
        if (TBCommonConfig.allowTobacco()) {
            shapeless("tobacco_saturating_pumpkin", "TB.Tobacco.Saturating",
                    stack(TBItems.TOBACCO_HUNGER.get()), aspects(Aspect.EARTH, 10, Aspect.FIRE, 10, Aspect.WATER, 10),
                    stack(TBItems.TOBACCO_PILE.get()), stack(Items.PUMPKIN_SEEDS));
            shapeless("tobacco_saturating_melon", "TB.Tobacco.Saturating",
                    stack(TBItems.TOBACCO_HUNGER.get()), aspects(Aspect.EARTH, 10, Aspect.FIRE, 10, Aspect.WATER, 10),
                    stack(TBItems.TOBACCO_PILE.get()), stack(Items.MELON_SEEDS));
            // The three wooden-slab entries are tag ingredients, so any wooden slabs match.
            shapeless("mortar", "TB.Tobacco", stack(TBItems.MORTAR_AND_PESTLE.get()), primals(4),
                    stack(Items.BOWL), stack(Items.STICK), ItemTags.WOODEN_SLABS, ItemTags.WOODEN_SLABS,
                    ItemTags.WOODEN_SLABS);
            shaped("greatwood_pipe", "TB.Tobacco", stack(TBItems.GREATWOOD_PIPE.get()), primals(4),
                    "#@ ", " ##", '#', TCBlocks.GREATWOOD_PLANKS.get(), '@', stack(TCItems.SALIS_MUNDUS.get()));
            // Takes the mortar and pestle made by the recipe above, plus tobacco leaves, at 1
            // Order and 1 Entropy.
            shapeless("tobacco_pile", "TB.Tobacco", stack(TBItems.TOBACCO_PILE.get()),
                    aspects(Aspect.ORDER, 1, Aspect.ENTROPY, 1), stack(TBItems.MORTAR_AND_PESTLE.get()),
                    stack(TBItems.TOBACCO_LEAVES.get()));
            shapeless("tobacco_sanity", "TB.Tobacco.Sanity", stack(TBItems.TOBACCO_SANITY.get()),
                    aspects(Aspect.ORDER, 10, Aspect.AIR, 10, Aspect.ENTROPY, 10), stack(TBItems.TOBACCO_PILE.get()));
        }
    }

    /**
     * Returns an unmodifiable snapshot built by Map.copyOf. Its iteration order is unspecified, so
     * the insertion order of RECIPES is not carried over. Map.copyOf rejects null values, so this
     * throws NullPointerException if any registration returned null.
     */
    public static synchronized Map<String, Object> recipes() {
        // This check reads bootstrapped under the same class lock that bootstrap() holds. A thread
        // that sees false enters the synchronized bootstrap(), which checks the flag again, so
        // registration still runs at most once.
        if (!bootstrapped) {
            bootstrap();
        }
        return Map.copyOf(RECIPES);
    }

    /**
     * Same lazy bootstrap as recipes(). Returns null for an unknown name, and hands back the
     * stored object itself rather than a copy.
     */
    public static synchronized Object recipe(String name) {
        if (!bootstrapped) {
            bootstrap();
        }
        return RECIPES.get(name);
    }

    /**
     * Registers the recipe with Thaumcraft first, then records the returned object under name.
     * Called only from bootstrap, which already holds the class lock.
     */
    private static void shaped(String name, String research, ItemStack output, AspectList vis, Object... recipe) {
        ShapedArcaneRecipe value = ThaumcraftApi.addArcaneCraftingRecipe(research, output, vis, recipe);
        RECIPES.put(name, value);
    }

    /**
     * Same as shaped, but uses the shapeless registration call, so the varargs are plain
     * ingredients with no pattern rows.
     */
    private static void shapeless(String name, String research, ItemStack output, AspectList vis, Object... recipe) {
        ShapelessArcaneRecipe value = ThaumcraftApi.addShapelessArcaneCraftingRecipe(research, output, vis, recipe);
        RECIPES.put(name, value);
    }

    /**
     * Produces a stack of one.
     */
    private static ItemStack stack(ItemLike item) {
        return new ItemStack(item);
    }

    /**
     * Used for the old decorative blocks, where count is 6.
     */
    private static ItemStack stack(ItemLike item, int count) {
        return new ItemStack(item, count);
    }

    // Values come in pairs: an Aspect followed by its Integer amount.
    private static AspectList aspects(Object... values) {
        // An odd number of values throws ArrayIndexOutOfBoundsException on the missing amount, and
        // a misplaced type throws ClassCastException. For example, aspects(Aspect.FIRE, 3,
        // Aspect.WATER, 5) runs the loop twice, at index 0 and index 2.
        AspectList result = new AspectList();
        for (int index = 0; index < values.length; index += 2) {
            result.add((Aspect) values[index], (Integer) values[index + 1]);
        }
        return result;
    }

    /**
     * Charges the same amount of each of the six aspects. For example, primals(15) costs 15 Air,
     * Water, Earth, Fire, Order and Entropy, 90 vis in total.
     */
    private static AspectList primals(int amount) {
        return aspects(Aspect.AIR, amount, Aspect.WATER, amount, Aspect.EARTH, amount,
                Aspect.FIRE, amount, Aspect.ORDER, amount, Aspect.ENTROPY, amount);
    }
}
