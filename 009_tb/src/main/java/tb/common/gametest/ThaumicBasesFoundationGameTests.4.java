package tb.common.gametest;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredItem;
import tb.common.block.LucriteCropBlock;
import tb.common.block.ThaumicCropBlock;
import tb.common.crafting.TBArcaneRecipes;
import tb.common.crafting.TBGeneralThaumcraftRecipes;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.common.registry.TCItems;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {

    @GameTest(template = "empty", batch = "thaumicbases_crucible_recipes", timeoutTicks = 40)
    public static void completeSourceCrucibleInventoryIsRegisteredAndMatches(GameTestHelper helper) {
        // Bootstrap runs before the map is read. Each test in a separate batch calls its own
        // bootstrap.
        TBGeneralThaumcraftRecipes.bootstrap();
        Map<String, CrucibleRecipe> recipes = TBGeneralThaumcraftRecipes.crucibleRecipes();

        // Set.of throws IllegalArgumentException on a duplicate element, so a name listed twice
        // fails the test before any recipe is checked.
        Set<String> required = Set.of(
            "wool3", "sandstone3", "blaze3", "wool4", "sandstone4", "blaze4", "glass_sand",
            "gravel_sand", "bars_iron", "arrows", "snowball", "redstone", "amber", "cinnabar",
            "salis_mundus", "chiseled_bricks", "gravel_cobble", "packed_ice", "restore_blaze_rod",
            "restore_bone", "restore_sugar_cane", "restore_cactus", "thauminite", "pyrofluid", "plax",
            "metalleat", "lucrite", "aurelia", "knose",
            "knowledge_fragment_0", "knowledge_fragment_1", "knowledge_fragment_2",
            "knowledge_fragment_3", "knowledge_fragment_4", "knowledge_fragment_5", "knowledge_fragment_6",
            "knowledge_fragment_7", "sweed", "lazullia", "rainbow_cactus", "redlon",
            "ashroom", "flaxium", "glieonia", "briar", "clean_enchanted_fabric", "tobacco_seed",
            "tobacco_angry", "tobacco_mining",
            "tobacco_wisdom", "tobacco_tainted"
        );
        HashSet<String> expandedRequired = new HashSet<>(required);
        for (String name : List.of("air", "fire", "water", "earth", "order", "entropy"))
            expandedRequired.add("ore_destruction_" + name);
        for (String name : List.of("air", "fire", "water", "earth", "order", "entropy", "mixed")) {
            expandedRequired.add("crystal_from_tc_" + name);
            expandedRequired.add("tainted_crystal_from_tc_" + name);
        }
        for (String name : List.of("air", "fire", "water", "earth", "order", "entropy", "mixed", "tainted"))
            expandedRequired.add("crystal_from_cluster_" + name);
        // Set equality is checked before any lookup, so every recipes.get below finds a key and a
        // missing recipe fails here with a message rather than a NullPointerException. The 79 is
        // 51 explicit names plus 6 ore-destruction, 14 crystal-from-tc and 8 crystal-from-cluster
        // names.
        helper.assertTrue(recipes.size() == 79 && recipes.keySet().equals(expandedRequired),
            "The explicit and loop-generated source crucible inventory is not exactly 79 recipes");
        // Each recipe object must also be in Thaumcraft's global crafting list, not only in this
        // mod's own map.
        helper.assertTrue(recipes.values().stream().allMatch(ThaumcraftApi.getCraftingRecipes()::contains),
            "A restored Thaumic Bases crucible recipe was not registered with Thaumcraft");

        CrucibleRecipe wool = recipes.get("wool3");
        helper.assertTrue(wool.matches(aspects(Aspect.ENTROPY, 1), new ItemStack(Items.RED_WOOL))
                && wool.getRecipeOutput().is(Items.STRING) && wool.getRecipeOutput().getCount() == 3,
            "Advanced Entropy wool recipe lost colored-wool matching or exact output/cost");

        CrucibleRecipe thauminite = recipes.get("thauminite");
        helper.assertTrue(thauminite.matches(primals(aspects(Aspect.CRYSTAL, 8, Aspect.CRAFT, 2), 1),
                new ItemStack(TCItems.THAUMIUM_INGOT.get()))
                && thauminite.getRecipeOutput().is(TBItems.THAUMINITE_NUGGET.get())
                && thauminite.getRecipeOutput().getCount() == 8,
            "Thauminite crucible conversion no longer matches the original recipe");

        // Eight fragments map to eight keys, knowledge_fragment_0 through knowledge_fragment_7,
        // and each must take the same Order 1 and Exchange 1 aspects.
        for (int index = 0; index < 8; ++index) {
            // The position in this list must match the numeric suffix of the knowledge_fragment_
            // keys, because index 0 is checked against the air fragment, index 7 against the
            // tainted one, and so on.
            Item fragment = List.<DeferredItem<Item>>of(
                TBItems.AIR_KNOSE_FRAGMENT, TBItems.FIRE_KNOSE_FRAGMENT, TBItems.WATER_KNOSE_FRAGMENT,
                TBItems.EARTH_KNOSE_FRAGMENT, TBItems.ORDER_KNOSE_FRAGMENT,
                TBItems.ENTROPY_KNOSE_FRAGMENT, TBItems.MIXED_KNOSE_FRAGMENT,
                TBItems.TAINTED_KNOSE_FRAGMENT).get(index).get();
            CrucibleRecipe recipe = recipes.get("knowledge_fragment_" + index);
            helper.assertTrue(recipe.matches(aspects(Aspect.ORDER, 1, Aspect.EXCHANGE, 1), new ItemStack(fragment))
                    && recipe.getRecipeOutput().is(TCItems.KNOWLEDGE_FRAGMENT.get()),
                "Knose wildcard conversion was not expanded for stable fragment index " + index);
        }

        CrucibleRecipe tainted = recipes.get("tobacco_tainted");
        helper.assertTrue(tainted.matches(aspects(Aspect.TAINT, 4, Aspect.MIND, 4),
                new ItemStack(TBItems.TOBACCO_PILE.get()))
                && tainted.getRecipeOutput().is(TBItems.TOBACCO_TAINTED.get()),
            "Tainted tobacco crucible path lost its exact catalyst or aspects");

        CrucibleRecipe ore = recipes.get("ore_destruction_air");
        helper.assertTrue(ore.getRecipeOutput().is(TCItems.AIR_SHARD.get())
                && ore.getRecipeOutput().getCount() == 8
                && ore.matches(aspects(Aspect.ENTROPY, 2, Aspect.MAGIC, 1, Aspect.AIR, 3),
                    new ItemStack(TCItems.AIR_INFUSED_STONE.get())),
            "Loop-generated Ore Destruction recipe was omitted or changed");
        CrucibleRecipe taintedCrystal = recipes.get("tainted_crystal_from_tc_mixed");
        helper.assertTrue(taintedCrystal.getRecipeOutput().is(TBBlocks.TAINTED_CRYSTAL_BLOCK_ITEM.get())
                && taintedCrystal.matches(primals(primals(aspects(Aspect.CRAFT, 2, Aspect.TAINT, 2), 1), 1),
                    new ItemStack(TCItems.MIXED_CRYSTAL_CLUSTER.get())),
            "TC4 loop-generated tainted crystal conversion was omitted or changed");

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_arcane_recipes", timeoutTicks = 40)
    public static void completeOfficialBranchUnionOfArcaneRecipesIsRegistered(GameTestHelper helper) {
        // Bootstrap runs before the arcane map is read.
        TBArcaneRecipes.bootstrap();
        Map<String, Object> recipes = TBArcaneRecipes.recipes();

        // Set.of rejects duplicates, so each name may appear in this list only once.
        Set<String> required = Set.of(
            "salis_mundus_block", "rosehip_syrup", "thauminite_axe", "thauminite_hoe",
            "thauminite_shovel", "thauminite_sword", "thauminite_shears", "thauminite_pickaxe",
            "thauminite_helmet", "thauminite_chestplate", "thauminite_leggings", "thauminite_boots",
            "thauminite_wand_cap", "thaumium_wand_core", "iron_spike", "thaumium_spike",
            "void_spike", "bloody_chestplate", "bloody_leggings", "bloody_boots",
            "old_cobblestone", "old_gravel", "old_mossy_cobblestone", "old_iron", "old_diamond",
            "old_lapis", "old_gold", "old_bricks", "advanced_alchemical_furnace",
            "relocator", "attracting_relocator", "thaumium_anvil", "node_linker",
            "aura_linker", "campfire", "brazier", "bracelet_iron", "bracelet_gold",
            "bracelet_greatwood", "bracelet_brass", "bracelet_thaumium",
            "tobacco_saturating_pumpkin", "tobacco_saturating_melon", "mortar",
            "greatwood_pipe", "tobacco_pile", "tobacco_sanity"
        );
        HashSet<String> expandedRequired = new HashSet<>(required);
        for (String name : List.of("fire", "water", "earth", "air", "order", "entropy", "mixed", "tainted"))
            expandedRequired.add("cluster_" + name);
        // The 55 is 47 explicit names plus 8 cluster names. Key-set equality means an extra recipe
        // fails this check just as a missing one does.
        helper.assertTrue(recipes.size() == 55 && recipes.keySet().equals(expandedRequired),
            "The deduplicated explicit and loop-generated arcane union is not exactly 55 recipes");
        // This is the arcane counterpart of the crucible check, so each recipe must also be in
        // Thaumcraft's crafting list.
        helper.assertTrue(recipes.values().stream().allMatch(ThaumcraftApi.getCraftingRecipes()::contains),
            "A restored Thaumic Bases arcane recipe was not registered with Thaumcraft");

        IArcaneRecipe core = (IArcaneRecipe) recipes.get("thaumium_wand_core");
        // A size of 9 means all nine grid slots are used. Every primal aspect must cost exactly
        // 50.
        helper.assertTrue(core.getRecipeSize() == 9
                && core.getRecipeOutput().is(TBItems.THAUMIUM_WAND_CORE.get())
                && Aspect.primals().stream().allMatch(aspect -> core.getAspects().amount(aspect) == 50),
            "Thaumium wand-core arcane pattern or exact primal Vis cost changed");

        IArcaneRecipe salis = (IArcaneRecipe) recipes.get("salis_mundus_block");
        helper.assertTrue(salis.getRecipeSize() == 9
                && salis.getRecipeOutput().is(TBBlocks.SALIS_MUNDUS_BLOCK_ITEM.get())
                && Aspect.primals().stream().allMatch(aspect -> salis.getAspects().amount(aspect) == 1),
            "Salis Mundus block recipe lost its nine ingredients or one-each primal cost");

        // All eight old-style recipes must output 6 items and cost exactly 1 Perditio.
        for (String old : List.of("old_cobblestone", "old_gravel", "old_mossy_cobblestone", "old_iron",
                "old_diamond", "old_lapis", "old_gold", "old_bricks")) {
            IArcaneRecipe recipe = (IArcaneRecipe) recipes.get(old);
            helper.assertTrue(recipe.getRecipeOutput().getCount() == 6
                    && recipe.getAspects().amount(Aspect.ENTROPY) == 1,
                "Old-style decoration recipe changed output or Perditio cost: " + old);
        }
        IArcaneRecipe mortarRecipe = (IArcaneRecipe) recipes.get("tobacco_pile");
        SimpleContainer inventory = new SimpleContainer(9);
        ItemStack mortar = new ItemStack(TBItems.MORTAR_AND_PESTLE.get());
        // A damage of 11 going to 12 shows that the mortar comes back from the remainder with
        // exactly one point of damage added, not as a fresh or consumed item.
        mortar.setDamageValue(11);
        inventory.setItem(0, mortar);
        inventory.setItem(1, new ItemStack(TBItems.TOBACCO_LEAVES.get()));
        // Slot 0 holds the mortar, so element 0 of the remainders is the one expected to carry it.
        ItemStack remainder = mortarRecipe.getRemainingItems(inventory).get(0);
        helper.assertTrue(remainder.is(TBItems.MORTAR_AND_PESTLE.get()) && remainder.getDamageValue() == 12,
            "Arcane tobacco grinding consumed the mortar instead of returning it with one damage");
        IArcaneRecipe mixedCluster = (IArcaneRecipe) recipes.get("cluster_mixed");
        // A size of 7 tells this recipe apart from a full 3 by 3 pattern.
        helper.assertTrue(mixedCluster.getRecipeSize() == 7
                && mixedCluster.getRecipeOutput().is(TBItems.MIXED_SHARD_CLUSTER.get())
                && mixedCluster.getAspects().amount(Aspect.ORDER) == 1,
            "TC5 loop-generated mixed shard-cluster recipe was omitted or changed");

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_trees", timeoutTicks = 40)
    public static void leafLootPreservesShearsSilkSaplingsAndGoldenApples(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack shears = new ItemStack(Items.SHEARS);
        List<Block> ordinaryLeaves = List.of(
            TBBlocks.GOLDEN_OAK_LEAVES.get(), TBBlocks.NETHER_LEAVES.get(), TBBlocks.ENDER_LEAVES.get());
        List<BlockItem> ordinaryItems = List.of(
            TBBlocks.GOLDEN_OAK_LEAVES_ITEM.get(), TBBlocks.NETHER_LEAVES_ITEM.get(),
            TBBlocks.ENDER_LEAVES_ITEM.get());
        for (int index = 0; index < ordinaryLeaves.size(); ++index) {
            // Shears must yield exactly one drop: the leaf item at the same index in
            // ordinaryItems.
            List<ItemStack> drops = Block.getDrops(ordinaryLeaves.get(index).defaultBlockState(), level, pos, null,
                player, shears);
            int finalIndex = index;
            helper.assertTrue(drops.size() == 1 && drops.getFirst().is(ordinaryItems.get(finalIndex)),
                "Shears did not return the matching leaf block at index " + index);
        }
        // Shears on peaceful leaves must drop nothing, unlike the three leaves checked above.
        List<ItemStack> peacefulShears = Block.getDrops(
            TBBlocks.PEACEFUL_LEAVES.get().defaultBlockState(), level, pos, null, player, shears);
        helper.assertTrue(peacefulShears.isEmpty(),
            "Peaceful leaves no longer preserve the original empty shears drop");
        ItemStack silk = new ItemStack(Items.IRON_PICKAXE);
        // Silk Touch is looked up from the level's registry, because enchantments are data-driven
        // registry entries.
        silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
            .getOrThrow(Enchantments.SILK_TOUCH), 1);
        List<ItemStack> peacefulSilk = Block.getDrops(TBBlocks.PEACEFUL_LEAVES.get().defaultBlockState(),
            level, pos, null, player, silk);
        helper.assertTrue(peacefulSilk.size() == 1
                && peacefulSilk.getFirst().is(TBBlocks.PEACEFUL_LEAVES_ITEM.get()),
            "Silk Touch did not recover peaceful leaves");

        int saplings = 0;
        int goldenApples = 0;
        // 5000 samples give about 100 saplings at 1/50 and about 25 golden apples at 1/200. The
        // bounds below sit around those means.
        for (int sample = 0; sample < 5000; ++sample) {
            List<ItemStack> drops = Block.getDrops(TBBlocks.GOLDEN_OAK_LEAVES.get().defaultBlockState(), level,
                pos, null, player, ItemStack.EMPTY);
            for (ItemStack drop : drops) {
                // Every drop is checked on every sample, so a single apple or stick in any of the
                // 5000 rolls fails the test.
                helper.assertTrue(!drop.is(Items.APPLE) && !drop.is(Items.STICK),
                    "Golden leaves gained a modern vanilla-only apple or stick drop");
                if (drop.is(TBBlocks.GOLDEN_OAK_SAPLING_ITEM.get())) saplings += drop.getCount();
                if (drop.is(Items.GOLDEN_APPLE)) goldenApples += drop.getCount();
            }
        }
        // Tolerance ranges around the expected 1/50 and 1/200 drop rates.
        helper.assertTrue(saplings >= 60 && saplings <= 150,
            "Golden sapling probability drifted too far from 1/50: " + saplings + "/5000");
        helper.assertTrue(goldenApples >= 8 && goldenApples <= 50,
            "Golden-apple probability drifted too far from 1/200: " + goldenApples + "/5000");

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_crops", timeoutTicks = 40)
    public static void cropRegistryStagesAndSourceDropsAreExact(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        List<ThaumicCropBlock> crops = List.of(TBBlocks.PLAX.get(), TBBlocks.METALLEAT.get(),
            TBBlocks.LUCRITE.get(), TBBlocks.LAZULLIA.get(), TBBlocks.GLIEONIA.get(),
            TBBlocks.TOBACCO.get(), TBBlocks.VOID_PLANT.get());
        int[] stages = {8, 8, 8, 8, 4, 8, 4};
        for (int i = 0; i < crops.size(); ++i) {
            ThaumicCropBlock crop = crops.get(i);
            // stateForAge is given one past the last age here, and its result must still report
            // stages minus 1. For example, with 8 stages the mature age is 7 and stateForAge(8)
            // must hold age 7.
            helper.assertTrue(crop.growthStages() == stages[i] && crop.matureAge() == stages[i] - 1
                    && crop.stateForAge(stages[i]).getValue(crop.ageProperty()) == stages[i] - 1,
                "Crop lost its source stage count at index " + i);
            // Age 0 is the immature case. Any single drop passes this check; which item that drop
            // is gets checked only by assertCropDrops below.
            List<ItemStack> immature = Block.getDrops(crop.stateForAge(0), level, pos, null, player, ItemStack.EMPTY);
            helper.assertTrue(immature.size() == 1,
                "Immature crop no longer returns exactly its seed at index " + i);
        }

        // Index 2 is Lucrite, which is left out here because its drops have a random golden carrot
        // and are sampled in their own test.
        assertCropDrops(helper, crops.get(0), TBItems.PLAX_SEEDS.get(), Items.STRING, 3);
        assertCropDrops(helper, crops.get(1), TBItems.METALLEAT_SEEDS.get(), Items.IRON_NUGGET, 2);
        assertCropDrops(helper, crops.get(3), TBItems.LAZULLIA_SEEDS.get(), Items.LAPIS_LAZULI, 1);
        assertCropDrops(helper, crops.get(4), TBItems.GLIEONIA_SEED.get(), Items.GLOWSTONE_DUST, 2);
        assertCropDrops(helper, crops.get(5), TBItems.TOBACCO_SEEDS.get(), TBItems.TOBACCO_LEAVES.get(), 1);
        assertCropDrops(helper, crops.get(6), TBItems.VOID_SEED.get(), TCItems.VOID_SEED.get(), 1);

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_crops", timeoutTicks = 60)
    public static void lucriteKeepsMagicSoilBoneMealAndCarrotRules(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 3, 2));
        LucriteCropBlock crop = (LucriteCropBlock) TBBlocks.LUCRITE.get();
        // The crop sits at y 3 with farmland at y 2, so that the Salis Mundus block can be placed
        // at y 1, two below the crop.
        level.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
        helper.assertTrue(!crop.defaultBlockState().canSurvive(level, pos),
            "Lucrite survived without a Salis Mundus block two spaces below");
        // Adding the block two below should turn the earlier failure into survival. Both checks
        // together show the block is what allows the crop to grow.
        level.setBlockAndUpdate(pos.below(2), TBBlocks.SALIS_MUNDUS_BLOCK.get().defaultBlockState());
        helper.assertTrue(crop.defaultBlockState().canSurvive(level, pos),
            "Lucrite rejected the exact farmland-over-Salis-Mundus arrangement");

        BlockState ageZero = crop.stateForAge(0);
        // A fixed seed keeps the bone-meal roll the same on every run, so the single-stage advance
        // is deterministic.
        crop.performBonemeal(level, RandomSource.create(1), pos, ageZero);
        helper.assertTrue(level.getBlockState(pos).getValue(crop.ageProperty()) == 1,
            "Lucrite bone meal no longer advances exactly one stage");
        // Age 7 is the mature age of Lucrite's 8 stages, and bone meal must refuse it.
        helper.assertTrue(!crop.isValidBonemealTarget(level, pos, crop.stateForAge(7)),
            "Lucrite bone meal incorrectly advances beyond the visible mature stage");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        int carrots = 0;
        for (int sample = 0; sample < 5000; ++sample) {
            List<ItemStack> drops = Block.getDrops(crop.stateForAge(7), level, pos, null, player, ItemStack.EMPTY);
            // The seed and the three nuggets are checked on every sample because they are
            // guaranteed. Only the carrot count is left to the range check below.
            helper.assertTrue(countDrops(drops, TBItems.LUCRITE_SEEDS.get()) == 1
                    && countDrops(drops, Items.GOLD_NUGGET) == 3,
                "Mature Lucrite lost its guaranteed seed or three gold nuggets");
            carrots += countDrops(drops, Items.GOLDEN_CARROT);
        }
        // Expected 1/16 (about 312.5/5000). This range spans more than 3.5
        // standard deviations and still excludes order-of-magnitude probability bugs.
        helper.assertTrue(carrots >= 220 && carrots <= 420,
            "Lucrite golden-carrot rate drifted too far from 1/16: " + carrots + "/5000");

        helper.succeed();
    }

}
