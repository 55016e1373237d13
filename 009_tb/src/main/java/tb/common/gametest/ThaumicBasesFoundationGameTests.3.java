package tb.common.gametest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.compat.TBForbiddenMagicCompat;
import tb.common.crafting.TBInfusionRecipes;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import tb.common.research.TBAspectTags;
import tb.common.research.TBResearch;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IInfusionStabiliser;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/**
 * NeoForge game tests for the thaumicbases namespace; with the template prefix off, every test
 * loads the shared "empty" structure instead of a class-prefixed name.
 */
@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests
{
    /**
     * Each log must craft into four matching planks and three of those planks into six slabs;
     * the peaceful, nether and ender logs must also smelt into charcoal.
     */
    @GameTest(template = "empty", batch = "thaumicbases_trees", timeoutTicks = 20)
    public static void treeCraftingAndCharcoalRecipesMatchBothOfficialBranches(GameTestHelper helper)
    {
        ServerLevel level = helper.getLevel();
        // The logs, planks and slabs lists are parallel: entry i of each belongs to the same tree,
        // so they must be kept in the same order.
        List<BlockItem> logs = List.of(
                TBBlocks.GOLDEN_OAK_LOG_ITEM.get(),
                TBBlocks.PEACEFUL_LOG_ITEM.get(),
                TBBlocks.NETHER_LOG_ITEM.get(),
                TBBlocks.ENDER_LOG_ITEM.get()
        );
        List<BlockItem> planks = List.of(
                TBBlocks.GOLDEN_OAK_PLANKS_ITEM.get(),
                TBBlocks.PEACEFUL_PLANKS_ITEM.get(),
                TBBlocks.NETHER_PLANKS_ITEM.get(),
                TBBlocks.ENDER_PLANKS_ITEM.get()
        );
        List<BlockItem> slabs = List.of(
                TBBlocks.GOLDEN_OAK_SLAB_ITEM.get(),
                TBBlocks.PEACEFUL_SLAB_ITEM.get(),
                TBBlocks.NETHER_SLAB_ITEM.get(),
                TBBlocks.ENDER_SLAB_ITEM.get()
        );
        for (int index = 0; index < logs.size(); index++)
        {
            // A lone log in a 1x1 grid; the lookup must resolve to the shapeless log recipe and
            // the output is checked for count 4 and for the plank at the same index.
            CraftingInput plankInput = CraftingInput.of(1, 1, List.of(new ItemStack(logs.get(index))));
            RecipeHolder<CraftingRecipe> plankRecipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, plankInput, level)
                    .orElse(null);
            // A failed assertion throws, so the dereference of plankRecipe below only runs when a
            // recipe was found.
            helper.assertTrue(
                    plankRecipe != null,
                    "Missing tree log-to-planks recipe at index " + index
            );
            ItemStack plankOutput = plankRecipe.value().assemble(plankInput, level.registryAccess());
            helper.assertTrue(
                    plankOutput.is(planks.get(index)) && plankOutput.getCount() == 4,
                    "Tree log did not craft into exactly four matching planks at index " + index
            );

            // Three planks in a single 3x1 row, the vanilla slab shape; the result must be exactly
            // 6 of the slab at the same index.
            CraftingInput slabInput = CraftingInput.of(3, 1, List.of(
                    new ItemStack(planks.get(index)),
                    new ItemStack(planks.get(index)),
                    new ItemStack(planks.get(index))
            ));
            RecipeHolder<CraftingRecipe> slabRecipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, slabInput, level)
                    .orElse(null);
            helper.assertTrue(
                    slabRecipe != null,
                    "Missing matching wood-slab recipe at index " + index
            );
            ItemStack slabOutput = slabRecipe.value().assemble(slabInput, level.registryAccess());
            helper.assertTrue(
                    slabOutput.is(slabs.get(index)) && slabOutput.getCount() == 6,
                    "Three matching planks did not craft into six slabs at index " + index
            );
        }

        // Golden oak is left out here, so only these three logs are required to smelt into
        // charcoal.
        for (BlockItem log : List.of(
                TBBlocks.PEACEFUL_LOG_ITEM.get(),
                TBBlocks.NETHER_LOG_ITEM.get(),
                TBBlocks.ENDER_LOG_ITEM.get()
        ))
        {
            SingleRecipeInput input = new SingleRecipeInput(new ItemStack(log));
            RecipeHolder<SmeltingRecipe> recipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, input, level)
                    .orElse(null);
            helper.assertTrue(
                    recipe != null && recipe.value().assemble(input, level.registryAccess()).is(Items.CHARCOAL),
                    "Legacy tree log no longer smelts into charcoal: " + log
            );
        }
        helper.succeed();
    }

    /**
     * Each of the sixteen slabs must be a native slab block with a six-slab recipe, and its double
     * state must drop two halves; the crystal slabs must also stabilise infusion and emit light 8.
     */
    @GameTest(template = "empty", batch = "thaumicbases_slabs", timeoutTicks = 40)
    public static void allLegacyDecorativeAndCrystalSlabsAreRealCraftableBlocks(GameTestHelper helper)
    {
        List<BlockItem> parents = List.of(
                TBBlocks.ELDRITCH_ARK_ITEM.get(),
                TBBlocks.OLD_BRICKS_ITEM.get(),
                TBBlocks.OLD_COBBLESTONE_ITEM.get(),
                TBBlocks.OLD_MOSSY_COBBLESTONE_ITEM.get(),
                TBBlocks.OLD_DIAMOND_BLOCK_ITEM.get(),
                TBBlocks.OLD_GOLD_BLOCK_ITEM.get(),
                TBBlocks.OLD_IRON_BLOCK_ITEM.get(),
                TBBlocks.OLD_LAPIS_BLOCK_ITEM.get(),
                TBBlocks.AIR_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.FIRE_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.WATER_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.EARTH_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.ORDER_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.ENTROPY_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.MIXED_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.TAINTED_CRYSTAL_BLOCK_ITEM.get()
        );
        List<BlockItem> slabItems = List.of(
                TBBlocks.ELDRITCH_ARK_SLAB_ITEM.get(),
                TBBlocks.OLD_BRICKS_SLAB_ITEM.get(),
                TBBlocks.OLD_COBBLESTONE_SLAB_ITEM.get(),
                TBBlocks.OLD_MOSSY_COBBLESTONE_SLAB_ITEM.get(),
                TBBlocks.OLD_DIAMOND_SLAB_ITEM.get(),
                TBBlocks.OLD_GOLD_SLAB_ITEM.get(),
                TBBlocks.OLD_IRON_SLAB_ITEM.get(),
                TBBlocks.OLD_LAPIS_SLAB_ITEM.get(),
                TBBlocks.AIR_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.FIRE_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.WATER_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.EARTH_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.ORDER_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.ENTROPY_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.MIXED_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.TAINTED_CRYSTAL_SLAB_ITEM.get()
        );
        List<Block> slabs = List.of(
                TBBlocks.ELDRITCH_ARK_SLAB.get(),
                TBBlocks.OLD_BRICKS_SLAB.get(),
                TBBlocks.OLD_COBBLESTONE_SLAB.get(),
                TBBlocks.OLD_MOSSY_COBBLESTONE_SLAB.get(),
                TBBlocks.OLD_DIAMOND_SLAB.get(),
                TBBlocks.OLD_GOLD_SLAB.get(),
                TBBlocks.OLD_IRON_SLAB.get(),
                TBBlocks.OLD_LAPIS_SLAB.get(),
                TBBlocks.AIR_CRYSTAL_SLAB.get(),
                TBBlocks.FIRE_CRYSTAL_SLAB.get(),
                TBBlocks.WATER_CRYSTAL_SLAB.get(),
                TBBlocks.EARTH_CRYSTAL_SLAB.get(),
                TBBlocks.ORDER_CRYSTAL_SLAB.get(),
                TBBlocks.ENTROPY_CRYSTAL_SLAB.get(),
                TBBlocks.MIXED_CRYSTAL_SLAB.get(),
                TBBlocks.TAINTED_CRYSTAL_SLAB.get()
        );
        // Guards the parallel lists below: all three are matched by index, so a missing or extra
        // entry in any one would pair a parent with the wrong slab before any recipe is checked.
        helper.assertTrue(
                parents.size() == 16 && slabItems.size() == 16 && slabs.size() == 16,
                "The source's eight decorative and eight crystal slab variants are incomplete"
        );

        ServerLevel level = helper.getLevel();
        // All drop checks share this one position inside the test structure; no block is ever
        // placed there, the state is only passed to the loot lookup.
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        for (int index = 0; index < slabs.size(); index++)
        {
            Block slab = slabs.get(index);
            helper.assertTrue(
                    slab instanceof SlabBlock,
                    "Stable slab id does not use native half/top/double state at index " + index
            );

            // Three parent blocks in one row must give 6 of the slab at the same index, matching
            // the vanilla slab ratio.
            CraftingInput input = CraftingInput.of(3, 1, List.of(
                    new ItemStack(parents.get(index)),
                    new ItemStack(parents.get(index)),
                    new ItemStack(parents.get(index))
            ));
            RecipeHolder<CraftingRecipe> recipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, input, level)
                    .orElse(null);
            helper.assertTrue(recipe != null, "Missing six-slab recipe at source metadata index " + index);
            ItemStack result = recipe.value().assemble(input, level.registryAccess());
            helper.assertTrue(
                    result.is(slabItems.get(index)) && result.getCount() == 6,
                    "Slab recipe output differs at source metadata index " + index
            );

            BlockState doubleState = slab.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.DOUBLE);
            // Drops are computed with no entity, no block entity and an empty tool, so the count
            // reflects the loot table alone; a double slab must yield 2 of the matching slab item,
            // not 1 and not a parent block.
            List<ItemStack> drops = Block.getDrops(doubleState, level, pos, null, null, ItemStack.EMPTY);
            helper.assertTrue(
                    countDrops(drops, slabItems.get(index)) == 2,
                    "Double slab did not return exactly two matching half slabs at index " + index
            );

            // The last eight entries are the crystal slabs.
            if (index >= 8)
            {
                // The stabiliser query passes fixed coordinates 1, 1, 1; the check is only that
                // the block answers true, not anything about where it sits. Light 8 is read from
                // the double state, the same state used for the drop count.
                helper.assertTrue(
                        slab instanceof IInfusionStabiliser stabiliser
                                && stabiliser.canStabaliseInfusion(level, 1, 1, 1)
                                && doubleState.getLightEmission() == 8,
                        "Crystal slab lost stabilization or source light level at index " + index
                );
            }
        }
        helper.succeed();
    }

    /**
     * Checks the storage, decoration and void-metal tool recipes by their exact outputs and counts.
     */
    @GameTest(template = "empty", batch = "thaumicbases_general_recipes", timeoutTicks = 40)
    public static void allSourceWorkbenchStorageAndDecorationRecipesArePresent(GameTestHelper helper)
    {
        ServerLevel level = helper.getLevel();
        assertCrafting(
                helper,
                level,
                3,
                3,
                List.of(
                        new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()),
                        new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()),
                        new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get())
                ),
                TBBlocks.QUICKSILVER_BLOCK_ITEM.get(),
                1,
                "quicksilver packing"
        );
        // Each packing recipe is paired with its unpacking recipe, so one block must round-trip to
        // exactly 9 items.
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get())),
                TCItems.QUICKSILVER.get(),
                9,
                "quicksilver unpacking"
        );
        // Four quicksilver blocks in a 2x2 square give 4 bricks, one brick per block.
        assertCrafting(
                helper,
                level,
                2,
                2,
                List.of(
                        new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get()), new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get()),
                        new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get()), new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get())
                ),
                TBBlocks.QUICKSILVER_BRICKS_ITEM.get(),
                4,
                "quicksilver bricks"
        );
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBBlocks.SALIS_MUNDUS_BLOCK_ITEM.get())),
                TCItems.SALIS_MUNDUS.get(),
                9,
                "Salis Mundus unpacking"
        );
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBItems.THAUMINITE_INGOT.get())),
                TBItems.THAUMINITE_NUGGET.get(),
                9,
                "thauminite nugget unpacking"
        );
        assertCrafting(
                helper,
                level,
                3,
                3,
                Collections.nCopies(9, new ItemStack(TBItems.THAUMINITE_NUGGET.get())),
                TBItems.THAUMINITE_INGOT.get(),
                1,
                "thauminite ingot packing"
        );
        assertCrafting(
                helper,
                level,
                3,
                3,
                Collections.nCopies(9, new ItemStack(TBItems.THAUMINITE_INGOT.get())),
                TBBlocks.THAUMINITE_BLOCK_ITEM.get(),
                1,
                "thauminite block packing"
        );
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBBlocks.THAUMINITE_BLOCK_ITEM.get())),
                TBItems.THAUMINITE_INGOT.get(),
                9,
                "thauminite block unpacking"
        );
        // Gold nuggets in the corners around an obsidian plus; the recipe must give 5 Eldritch Ark
        // blocks.
        assertCrafting(
                helper,
                level,
                3,
                3,
                List.of(
                        new ItemStack(Items.GOLD_NUGGET), new ItemStack(Blocks.OBSIDIAN), new ItemStack(Items.GOLD_NUGGET),
                        new ItemStack(Blocks.OBSIDIAN), new ItemStack(Blocks.OBSIDIAN), new ItemStack(Blocks.OBSIDIAN),
                        new ItemStack(Items.GOLD_NUGGET), new ItemStack(Blocks.OBSIDIAN), new ItemStack(Items.GOLD_NUGGET)
                ),
                TBBlocks.ELDRITCH_ARK_ITEM.get(),
                5,
                "Eldritch Ark"
        );
        // Same corner-and-plus layout as the Eldritch Ark, with iron nuggets and Greatwood planks,
        // also giving 5.
        assertCrafting(
                helper,
                level,
                3,
                3,
                List.of(
                        new ItemStack(Items.IRON_NUGGET), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(Items.IRON_NUGGET),
                        new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()),
                        new ItemStack(Items.IRON_NUGGET), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(Items.IRON_NUGGET)
                ),
                TBBlocks.IRON_GREATWOOD_ITEM.get(),
                5,
                "iron-bound Greatwood"
        );
        assertCrafting(
                helper,
                level,
                3,
                3,
                Collections.nCopies(9, new ItemStack(TCItems.VOID_METAL_INGOT.get())),
                TBBlocks.VOID_METAL_BLOCK_ITEM.get(),
                1,
                "void-metal block packing"
        );
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBBlocks.VOID_METAL_BLOCK_ITEM.get())),
                TCItems.VOID_METAL_INGOT.get(),
                9,
                "void-metal block unpacking"
        );
        // A diagonal from top right to bottom left; empty slots are part of the 2x2 input, so the
        // recipe is looked up on the full grid including the gaps.
        assertCrafting(
                helper,
                level,
                2,
                2,
                List.of(
                        ItemStack.EMPTY, new ItemStack(TCItems.VOID_METAL_INGOT.get()),
                        new ItemStack(TCItems.VOID_METAL_INGOT.get()), ItemStack.EMPTY
                ),
                TBItems.VOID_SHEARS.get(),
                1,
                "void shears"
        );
        // Ingot top left and flint bottom right, the opposite diagonal from the shears layout.
        assertCrafting(
                helper,
                level,
                2,
                2,
                List.of(
                        new ItemStack(TCItems.VOID_METAL_INGOT.get()), ItemStack.EMPTY,
                        ItemStack.EMPTY, new ItemStack(Items.FLINT)
                ),
                TBItems.VOID_FLINT_AND_STEEL.get(),
                1,
                "void flint and steel"
        );
        helper.succeed();
    }

    /**
     * Compares every expected object tag with the one registered at runtime, then checks which
     * aspect the Forbidden Magic compat selects for the nether entries.
     */
    @GameTest(template = "empty", batch = "thaumicbases_aspect_tags", timeoutTicks = 20)
    public static void allThirtyThaumonomiconObjectTagsUseStableItems(GameTestHelper helper)
    {
        // The tags must be registered before expected() is compared against the runtime registry;
        // the map is expected to hold 30 items after expansion.
        TBAspectTags.bootstrap();
        Map<Item, AspectList> expected = TBAspectTags.expected();
        helper.assertTrue(
                expected.size() == 30,
                "The exact thirty source object-tag declarations were not all expanded"
        );
        expected.forEach((item, aspects) -> {
            AspectList registered = ThaumcraftApi.getRegisteredObjectTag(new ItemStack(item));
            helper.assertTrue(
                    registered != null && registered.asMap().equals(aspects.asMap()),
                    "Thaumonomicon object aspects differ for " + item + ": "
                            + (registered == null ? "missing" : registered.asMap())
            );
        });

        // Cover both the absent behavior and, when a live test profile sets this property, the
        // Forbidden Magic branch.
        boolean expectForbiddenMagic = Boolean.getBoolean("thaumicbases.expectForbiddenMagicRuntime");
        Aspect selectedNether = TBForbiddenMagicCompat.netherAspect();
        if (!expectForbiddenMagic)
        {
            helper.assertTrue(
                    selectedNether == Aspect.FIRE,
                    "Forbidden Magic's absent-runtime fallback no longer uses Ignis"
            );
        }
        else
        {
            // Looked up by name because the aspect is registered by another mod; it can be null,
            // which the next assertion treats as a failure rather than letting it reach amount().
            Aspect infernus = Aspect.get("infernus");
            helper.assertTrue(
                    ModList.get().isLoaded("forbiddenmagic")
                            && infernus != null
                            && selectedNether == infernus,
                    "Forbidden Magic is loaded but Thaumic Bases did not select Infernus"
            );
            // The nether log keeps its 1 Ignis and also gains 1 Infernus, while leaves and sapling
            // only need the Infernus entry, so the substitution adds to rather than replaces Ignis
            // for the log.
            helper.assertTrue(
                    expected.get(TBBlocks.NETHER_LEAVES_ITEM.get()).amount(infernus) == 1
                            && expected.get(TBBlocks.NETHER_LOG_ITEM.get()).amount(Aspect.FIRE) == 1
                            && expected.get(TBBlocks.NETHER_LOG_ITEM.get()).amount(infernus) == 1
                            && expected.get(TBBlocks.NETHER_SAPLING_ITEM.get()).amount(infernus) == 1,
                    "Forbidden Magic's source object-tag substitutions are incomplete"
            );
            // Infusion recipes and research are bootstrapped only in this branch, after the compat
            // aspect is known, so that the registered values reflect the Forbidden Magic
            // substitution.
            TBInfusionRecipes.bootstrap();
            helper.assertTrue(
                    TBInfusionRecipes.recipes().get("nether_sapling").getAspects()
                            .amount(infernus) == 32,
                    "Nether Sapling infusion did not replace its 32 Ignis with Infernus"
            );
            TBResearch.bootstrap();
            ResearchItem netherResearch = ResearchCategories.getResearch("TB.NetherSapling");
            // The research must hold both aspects at 8 each, unlike the infusion recipe above,
            // where all 32 Ignis become Infernus.
            helper.assertTrue(
                    netherResearch != null
                            && netherResearch.tags.amount(Aspect.FIRE) == 8
                            && netherResearch.tags.amount(infernus) == 8,
                    "Nether Sapling research did not retain the source 8 Ignis + 8 Infernus split"
            );
        }
        helper.succeed();
    }

}
