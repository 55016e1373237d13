/*
 * Registers this mod's Thaumcraft content in one pass: a research category, an auto-unlocked root
 * entry, the arcane recipe for a blank node matrix, two attunement recipes and two catalyzation
 * infusion recipes, and then the catalyzation research entry whose pages show those recipes. The
 * recipe objects are built first so the research pages can refer to them. Warp is then attached to
 * the research and to the matrix item. bootstrap is synchronized and sets a flag, so only the
 * first call registers anything.
 */
package draletor.nodalmechanics.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import draletor.nodalmechanics.item.NodeMatrixItem;
import draletor.nodalmechanics.registry.NodalItems;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public final class NodalRecipes {
    /**
     * The category key and the root research key are the same string but are used in separate
     * registries.
     */
    public static final String CATEGORY = "NODALMECHANICS";
    public static final String ROOT_RESEARCH = "NODALMECHANICS";
    /**
     * Both recipe classes check this key before crafting, so the player needs this research to
     * attune or catalyze.
     */
    public static final String RESEARCH = "NODECATALYZATION";
    /**
     * Read and written only inside the synchronized bootstrap.
     */
    private static boolean initialized;

    private NodalRecipes() {
    }

    public static synchronized void bootstrap() {
        if (initialized) return;
        // The flag is set before any registration, so a call that throws partway will not be
        // retried by later calls.
        initialized = true;

        ResearchCategories.registerCategory(CATEGORY, id("textures/item/node_matrix.png"),
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchback.png"));
        // The root entry costs no aspects and is auto-unlocked, so the category always shows a
        // starting point.
        new ResearchItem(ROOT_RESEARCH, CATEGORY, new AspectList(), 0, 0, 1,
                new ItemStack(NodalItems.NODE_MATRIX.get()))
                .setRound()
                .setAutoUnlock()
                .setPages(new ResearchPage[]{
                        new ResearchPage("nodalmechanics.research.introduction.1"),
                        new ResearchPage("nodalmechanics.research.introduction.2")
                })
                .registerResearchItem();

        // The blank matrix costs 20 Order and 20 Entropy vis: salis mundus in the corners,
        // greatwood logs on the edges and a jar of essentia in the centre.
        var matrix = ThaumcraftApi.addArcaneCraftingRecipe(
                RESEARCH,
                new ItemStack(NodalItems.NODE_MATRIX.get()),
                new AspectList().add(Aspect.ORDER, 20).add(Aspect.ENTROPY, 20),
                new Object[]{"XYX", "YZY", "XYX",
                        'X', TCItems.SALIS_MUNDUS.get(),
                        'Y', TCBlocks.GREATWOOD_LOG.get(),
                        'Z', TCBlocks.JAR_OF_ESSENTIA.get()}
        );

        var variedAttunement = MatrixAttunementRecipe.variedPreview();
        var sameAttunement = MatrixAttunementRecipe.samePreview(Aspect.FIRE);
        // The attunement recipes are added straight to the shared recipe list, so their own
        // matches and result methods are the ones used.
        ThaumcraftApi.getCraftingRecipes().add(variedAttunement);
        ThaumcraftApi.getCraftingRecipes().add(sameAttunement);

        // These inputs match the preview outputs: one mark of each of six aspects, and eight Fire
        // marks for the single-aspect variant.
        var variedMatrix = NodeMatrixItem.attuned(
                new ItemStack(NodalItems.NODE_MATRIX.get()),
                new AspectList().add(Aspect.AIR, 1).add(Aspect.EARTH, 1).add(Aspect.FIRE, 1)
                        .add(Aspect.WATER, 1).add(Aspect.ORDER, 1).add(Aspect.ENTROPY, 1)
        );
        var sameMatrix = NodeMatrixItem.attuned(
                new ItemStack(NodalItems.NODE_MATRIX.get()), new AspectList().add(Aspect.FIRE, 8));
        // Each infusion places the attuned matrix in the centre with two salis mundus around it;
        // the essentia cost comes from the matrix marks, not from this code.
        var variedCatalyzation = new NodeCatalyzationRecipe(variedMatrix,
                new ItemStack(TCItems.SALIS_MUNDUS.get()), new ItemStack(TCItems.SALIS_MUNDUS.get()));
        var sameCatalyzation = new NodeCatalyzationRecipe(sameMatrix,
                new ItemStack(TCItems.SALIS_MUNDUS.get()), new ItemStack(TCItems.SALIS_MUNDUS.get()));
        ThaumcraftApi.getCraftingRecipes().add(variedCatalyzation);
        ThaumcraftApi.getCraftingRecipes().add(sameCatalyzation);

        // The research costs 6 Aura and 3 Void, and it needs the root entry plus the named node
        // jar and tapper entries, with the jar label entry as a hidden parent.
        new ResearchItem(RESEARCH, ROOT_RESEARCH, new AspectList().add(Aspect.AURA, 6).add(Aspect.VOID, 3),
                0, 2, 3, new ItemStack(NodalItems.NODE_MATRIX.get()))
                .setParents(new String[]{"NODALMECHANICS", "NODEJAR", "NODETAPPER2"})
                .setParentsHidden(new String[]{"JARLABEL"})
                .setSpecial()
                .setPages(new ResearchPage[]{
                        new ResearchPage("nodalmechanics.nodecatalyzation.research"),
                        new ResearchPage(new IArcaneRecipe[]{matrix}),
                        new ResearchPage("nodalmechanics.nodecatalyzation.attunement"),
                        new ResearchPage(new IArcaneRecipe[]{variedAttunement}),
                        new ResearchPage(new IArcaneRecipe[]{sameAttunement}),
                        new ResearchPage("nodalmechanics.nodecatalyzation.catalyzation"),
                        new ResearchPage(new InfusionRecipe[]{variedCatalyzation}),
                        new ResearchPage(new InfusionRecipe[]{sameCatalyzation}),
                        new ResearchPage("nodalmechanics.nodecatalyzation.result")
                })
                .registerResearchItem();
        // Gaining the research adds 2 warp, and the matrix item carries 1 warp.
        ThaumcraftApi.addWarpToResearch(RESEARCH, 2);
        ThaumcraftApi.addWarpToItem(new ItemStack(NodalItems.NODE_MATRIX.get()), 1);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nodalmechanics", path);
    }
}
