/*
 * GameTests that pin node matrix behaviour to fixed expectations: phial counting during
 * attunement, node jars produced by catalyzation, type and modifier roll bands, legacy NBT
 * migration, research registration and research preview recipes. Each test builds stacks directly
 * and calls static item and recipe helpers, with no world setup beyond the empty template. Runtime
 * checks and registry checks run in separate batches, and each test calls succeed after its
 * assertions.
 */
package draletor.nodalmechanics.gametest;

import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import draletor.nodalmechanics.item.NodeMatrixItem;
import draletor.nodalmechanics.recipe.MatrixAttunementRecipe;
import draletor.nodalmechanics.recipe.NodeCatalyzationRecipe;
import draletor.nodalmechanics.registry.NodalItems;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.common.blockentities.NodeJarBlockEntity;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.registry.TCItems;

@GameTestHolder("nodalmechanics")
@PrefixGameTestTemplate(false)
public final class NodalMechanicsGameTests {
    private NodalMechanicsGameTests() {
    }

    @GameTest(template = "empty", batch = "nodal_runtime", timeoutTicks = 20)
    public static void attunementCountsOneMarkPerPhialAndReturnsGlass(GameTestHelper helper) {
        SimpleContainer inventory = new SimpleContainer(9);
        inventory.setItem(4, new ItemStack(NodalItems.NODE_MATRIX.get()));

        ItemStack aer = new ItemStack(TCItems.PHIAL_OF_ESSENTIA.get());
        ((AspectEssenceItem) (Object) aer.getItem()).setAspects(aer, new AspectList().add(Aspect.AIR, 8));
        // Each phial holds 8 essentia, but attunement counts phials rather than essentia amounts.
        ItemStack ignis = new ItemStack(TCItems.PHIAL_OF_ESSENTIA.get());
        ((AspectEssenceItem) (Object) ignis.getItem()).setAspects(ignis, new AspectList().add(Aspect.FIRE, 8));
        inventory.setItem(0, aer);
        inventory.setItem(1, ignis);
        // The copy gives slot 2 its own stack with the same fire aspect, making two ignis phials
        // in total.
        inventory.setItem(2, ignis.copy());

        // With the matrix in slot 4, one aer phial and two ignis phials must yield AIR 1 and FIRE
        // 2, not 8 and 16.
        MatrixAttunementRecipe recipe = MatrixAttunementRecipe.variedPreview();
        ItemStack result = recipe.getCraftingResult(inventory);
        AspectList attuned = NodeMatrixItem.aspects(result);
        helper.assertTrue(attuned.amount(Aspect.AIR) == 1 && attuned.amount(Aspect.FIRE) == 2,
                "Attunement did not count one mark per essentia phial");
        // Only the remainders for slots 0 and 1 are checked; both must be empty glass phials.
        helper.assertTrue(recipe.getRemainingItems(inventory).get(0).is(TCItems.GLASS_PHIAL.get())
                        && recipe.getRemainingItems(inventory).get(1).is(TCItems.GLASS_PHIAL.get()),
                "Consumed phials did not return glass");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "nodal_runtime", timeoutTicks = 20)
    public static void catalyzationCreatesExactNodeStrengthAndValidMetadata(GameTestHelper helper) {
        // A matrix with AIR 1 and FIRE 2 marks; createNode scales each mark to 1500 in the jar's
        // aspect list, so 1 gives 1500 and 2 gives 3000.
        ItemStack matrix = NodeMatrixItem.attuned(new ItemStack(NodalItems.NODE_MATRIX.get()),
                new AspectList().add(Aspect.AIR, 1).add(Aspect.FIRE, 2));
        ItemStack node = NodeCatalyzationRecipe.createNode(matrix);
        AspectList aspects = NodeJarBlockEntity.aspectsFromItem(node);
        helper.assertTrue(node.is(TCItems.NODE_IN_A_JAR.get())
                        && aspects.amount(Aspect.AIR) == 1500
                        && aspects.amount(Aspect.FIRE) == 3000,
                "Catalyzed node did not preserve the original 15-vis-per-mark rule");
        // Type and NodeId are read from the node's custom data; the test only requires that each
        // is a non-blank string.
        CompoundTag tag = node.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        helper.assertTrue(!tag.getString("Type").isBlank() && !tag.getString("NodeId").isBlank(),
                "Node type or unique id is missing");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "nodal_runtime", timeoutTicks = 20)
    public static void catalyzationUsesLegacyTypeAndModifierProbabilityBands(GameTestHelper helper) {
        // rollType maps an integer roll to a node type, and the samples pin band edges: 79 is
        // still normal, 80 is pure, 84 dark, 87 tainted, 90 hungry and 95 unstable.
        helper.assertTrue(NodeCatalyzationRecipe.rollType(0) == NodeType.NORMAL
                        && NodeCatalyzationRecipe.rollType(79) == NodeType.NORMAL
                        && NodeCatalyzationRecipe.rollType(80) == NodeType.PURE
                        && NodeCatalyzationRecipe.rollType(84) == NodeType.DARK
                        && NodeCatalyzationRecipe.rollType(87) == NodeType.TAINTED
                        && NodeCatalyzationRecipe.rollType(90) == NodeType.HUNGRY
                        && NodeCatalyzationRecipe.rollType(95) == NodeType.UNSTABLE,
                "Node type probability bands no longer match TC4");
        // rollModifier returns null when no modifier applies: 0 is bright, 24 and 63 both fall in
        // the no-modifier range, 64 is pale and 88 fading.
        helper.assertTrue(NodeCatalyzationRecipe.rollModifier(0) == NodeModifier.BRIGHT
                        && NodeCatalyzationRecipe.rollModifier(24) == null
                        && NodeCatalyzationRecipe.rollModifier(63) == null
                        && NodeCatalyzationRecipe.rollModifier(64) == NodeModifier.PALE
                        && NodeCatalyzationRecipe.rollModifier(88) == NodeModifier.FADING,
                "Node modifier probability bands no longer match TC4");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "nodal_registry", timeoutTicks = 20)
    public static void legacyNbtAndResearchRemainCompatible(GameTestHelper helper) {
        ItemStack legacy = new ItemStack(NodalItems.NODE_MATRIX.get());
        // Only the old comma-separated "aspects" string is written, so the modern key is absent
        // and NodeMatrixItem.aspects must take its fallback path, counting one mark per entry.
        CustomData.update(DataComponents.CUSTOM_DATA, legacy, tag -> tag.putString("aspects", "aer,ignis,ignis"));
        AspectList aspects = NodeMatrixItem.aspects(legacy);
        helper.assertTrue(aspects.amount(Aspect.AIR) == 1 && aspects.amount(Aspect.FIRE) == 2,
                "Legacy comma-separated matrix NBT was not migrated");

        ResearchItem research = ResearchCategories.getResearch("NODECATALYZATION");
        helper.assertTrue(research != null, "Node Catalyzation research is missing");
        helper.assertTrue("NODALMECHANICS".equals(research.category),
                "Node Catalyzation is not exposed in the dedicated Nodal Mechanics chapter");
        // The catalyzation entry must carry exactly nine pages; the root entry below must
        // auto-unlock and carry exactly two.
        helper.assertTrue(research.getPages() != null && research.getPages().length == 9,
                "Node Catalyzation does not expose its explanations and five recipe pages");
        ResearchItem root = ResearchCategories.getResearch("NODALMECHANICS");
        helper.assertTrue(root != null && root.isAutoUnlock() && root.getPages() != null
                        && root.getPages().length == 2,
                "The always-visible Nodal Mechanics introduction is missing");
        helper.assertTrue(ResearchCategories.getResearchList("NODALMECHANICS") != null,
                "The Nodal Mechanics Thaumonomicon category is missing");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "nodal_registry", timeoutTicks = 20)
    public static void researchPreviewsUseAttunedMatrices(GameTestHelper helper) {
        MatrixAttunementRecipe varied = MatrixAttunementRecipe.variedPreview();
        MatrixAttunementRecipe same = MatrixAttunementRecipe.samePreview(Aspect.FIRE);
        AspectList variedMarks = NodeMatrixItem.aspects(varied.getRecipeOutput());
        AspectList sameMarks = NodeMatrixItem.aspects(same.getRecipeOutput());
        // The varied preview must hold six distinct aspects with one mark each (size 6, total 6),
        // and samePreview(FIRE) must hold eight fire marks.
        helper.assertTrue(variedMarks.size() == 6 && variedMarks.totalAmount() == 6,
                "Mixed-aspect attunement preview is blank or incomplete");
        helper.assertTrue(sameMarks.amount(Aspect.FIRE) == 8,
                "Single-aspect attunement preview is blank or incomplete");

        // Builds a catalyzation recipe from the varied preview matrix and two salis mundus, then
        // checks the node output and essentia cost for its central input: six aspects totalling
        // 900.
        NodeCatalyzationRecipe preview = new NodeCatalyzationRecipe(varied.getRecipeOutput(),
                new ItemStack(TCItems.SALIS_MUNDUS.get()),
                new ItemStack(TCItems.SALIS_MUNDUS.get()));
        helper.assertTrue(!preview.output(preview.centralInput()).isEmpty(),
                "Catalyzation research preview has no node output");
        helper.assertTrue(preview.aspects(preview.centralInput()).size() == 6
                        && preview.aspects(preview.centralInput()).totalAmount() == 900,
                "Catalyzation research preview has no six-primal essentia cost");
        helper.succeed();
    }
}
