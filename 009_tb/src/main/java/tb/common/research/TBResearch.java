/*
 * Registers the mod's Thaumonomicon category with one research entry per key in a fixed list, laid
 * out on a grid 12 columns wide. bootstrap() runs the three recipe bootstraps first. This order
 * matters because each entry gets its recipe pages and its icon by scanning Thaumcraft's
 * crafting-recipe list for recipes under its key. Entries that own infusion recipes hang under the
 * TB.INFUSION bridge, and the enchantment entries hang under TB.INFUSIONENCHANTMENT. Warp amounts
 * are attached by key once every entry has been registered.
 */
package tb.common.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import tb.common.compat.TBEssentialCraftCompat;
import tb.common.compat.TBForbiddenMagicCompat;
import tb.common.crafting.TBArcaneRecipes;
import tb.common.crafting.TBGeneralThaumcraftRecipes;
import tb.common.crafting.TBInfusionRecipes;
import tb.common.registry.TBItems;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;

/**
 * The THAUMICBASES category of the Thaumonomicon. Each entry gets its text pages and a page for
 * every recipe registered under its key; two hidden bridges are completed together with
 * Thaumcraft's own infusion research, and a few entries carry warp.
 */
public final class TBResearch {
    /**
     * Used both for the category itself and for every entry placed in it.
     */
    public static final String CATEGORY = "THAUMICBASES";
    /**
     * A key's position in this list decides its grid cell, so inserting a key shifts every entry
     * after it.
     */
    private static final List<String> KEYS = List.of("CAP_thauminite", "ROD_tbthaumium", "ROD_tbvoid", "TB.AdvAlc",
            "TB.AdvancedEntropy", "TB.AlchemyRestoration", "TB.Amber", "TB.Ashroom", "TB.AuraLinker", "TB.Aurelia",
            "TB.Backprocessing", "TB.BasicPlants", "TB.BloodyRobes", "TB.Bracelet.Blaze", "TB.Bracelet.Bone",
            "TB.Bracelet.Brass", "TB.Bracelet.Gold", "TB.Bracelet.Greatwood", "TB.Bracelet.Ice", "TB.Bracelet.Iron",
            "TB.Bracelet.Obsidian", "TB.Bracelet.Primal", "TB.Bracelet.Quartz", "TB.Bracelet.Reed",
            "TB.Bracelet.Silverwood", "TB.Bracelet.Thaumium", "TB.Bracelet.Void", "TB.Brazier", "TB.Briar",
            "TB.Campfire", "TB.Clusters", "TB.CryingObs", "TB.CrystalBlocks", "TB.DecoBlocks", "TB.ElderKnowledge",
            "TB.EldritchBane", "TB.Enchantments", "TB.EnderSapling", "TB.EntityDec", "TB.EntityDecAdv",
            "TB.Flaxium", "TB.Foci.Activation", "TB.Foci.Drain", "TB.Foci.Experience", "TB.Foci.Flux",
            "TB.Glieonia", "TB.GoldenOak", "TB.HerobrinesScythe", "TB.Knose", "TB.Lazullia", "TB.Lucrite",
            "TB.MagicTouch", "TB.MasterEntropy", "TB.Metalleat", "TB.NetherSapling", "TB.NodeFoci.Bright",
            "TB.NodeFoci.Destr", "TB.NodeFoci.Efficiency", "TB.NodeFoci.Hunger", "TB.NodeFoci.Purity",
            "TB.NodeFoci.Sinister", "TB.NodeFoci.Speed", "TB.NodeFoci.Stability", "TB.NodeFoci.Taint",
            "TB.NodeFoci.Unstable", "TB.NodeLinker", "TB.NodeMan", "TB.OreDestruction", "TB.Overchanter",
            "TB.PeacefulSapling", "TB.Plax", "TB.Pyrofluid", "TB.Quicksilver", "TB.RainbowCacti", "TB.Redlon",
            "TB.Relocator", "TB.Revolver", "TB.Revolver.Accuracy", "TB.Revolver.Atropods", "TB.Revolver.Dueling",
            "TB.Revolver.Efficiency", "TB.Revolver.Eldritch", "TB.Revolver.EldritchBane", "TB.Revolver.Heavy",
            "TB.Revolver.Knowledge", "TB.Revolver.Piercing", "TB.Revolver.Power", "TB.Revolver.Primal",
            "TB.Revolver.Silver", "TB.Revolver.Speed", "TB.Revolver.Tainted", "TB.Revolver.Void",
            "TB.SilverwoodPipe", "TB.SimpleDublication", "TB.SM", "TB.SMB", "TB.SpawnerCompass", "TB.Spike.Iron",
            "TB.Spike.Thaumic", "TB.Spike.Void", "TB.StrongEntropy", "TB.Tainted", "TB.TaintMinor",
            "TB.ThaumicAnvil", "TB.Thauminite", "TB.Tobacco", "TB.Tobacco.Angry", "TB.Tobacco.Eldritch",
            "TB.Tobacco.Mining", "TB.Tobacco.Sanity", "TB.Tobacco.Saturating", "TB.Tobacco.Tainted",
            "TB.Tobacco.Wisdom", "TB.Tobacco.Wispy", "TB.Ukulele", "TB.Ukulele.Buffs", "TB.Ukulele.Confusion",
            "TB.Ukulele.Electric", "TB.Ukulele.Growth", "TB.Ukulele.Knowledge", "TB.Ukulele.Love",
            "TB.Ukulele.Resistance", "TB.Ukulele.Sanity", "TB.Vaporising", "TB.VoidAnvil", "TB.VoidSeed");
    /** The enchantment entries besides the primer: bought separately and hidden until found. */
    private static final Set<String> ENCHANTMENTS = Set.of("TB.ElderKnowledge", "TB.EldritchBane", "TB.MagicTouch",
            "TB.Tainted", "TB.Vaporising");
    /** Text pages per entry where it is not one. */
    private static final Map<String, Integer> TEXT_PAGES = Map.of("TB.Enchantments", 6, "TB.Revolver", 3, "TB.ElderKnowledge", 0);
    /** Warp the entries give that the mod's setup does not register itself. */
    private static final Map<String, Integer> WARP = Map.ofEntries(Map.entry("TB.Tainted", 3), Map.entry("TB.Aurelia", 2),
            Map.entry("TB.Flaxium", 2), Map.entry("TB.Lucrite", 1), Map.entry("TB.BloodyRobes", 2), Map.entry("TB.CryingObs", 1),
            Map.entry("TB.EntityDec", 2), Map.entry("TB.NodeMan", 1), Map.entry("TB.NodeFoci.Destr", 2),
            Map.entry("TB.NodeFoci.Taint", 3), Map.entry("TB.VoidAnvil", 2), Map.entry("TB.Bracelet.Void", 2),
            Map.entry("TB.Bracelet.Bone", 1), Map.entry("TB.Bracelet.Primal", 4));
    /** Entries drawn with a texture of their own instead of an item. */
    private static final Map<String, String> ICONS = Map.of("TB.TaintMinor", "taint_minor", "TB.Ukulele", "ukulele/base",
            "TB.Ukulele.Knowledge", "ukulele/knowledge", "TB.Ukulele.Sanity", "ukulele/calming", "TB.Ukulele.Electric",
            "ukulele/electric", "TB.Ukulele.Resistance", "ukulele/resistance", "TB.Ukulele.Buffs", "ukulele/buffing",
            "TB.Ukulele.Confusion", "ukulele/confusing", "TB.Ukulele.Growth", "ukulele/growth", "TB.Ukulele.Love", "ukulele/love");
    /**
     * Maps an index to column index % 12 - 6 and row index / 12 - 5. For example, index 25 lands
     * at column -5, row -3, and index 12 starts a new row at column -6, row -4.
     */
    private static final int COLUMNS = 12;
    /**
     * Guards bootstrap(); it is set before any registration takes place.
     */
    private static boolean bootstrapped;

    private TBResearch() {
    }

    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        // The recipe pages need the recipes.
        TBGeneralThaumcraftRecipes.bootstrap();
        TBArcaneRecipes.bootstrap();
        TBInfusionRecipes.bootstrap();
        // Gives the category its icon texture and Thaumcraft's research background before any
        // entry is added.
        ResearchCategories.registerCategory(CATEGORY,
                ResourceLocation.fromNamespaceAndPath("thaumicbases", "textures/thaumonomicon/tb_research.png"),
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchback.png"));
        // register() names these two keys as hidden parents.
        bridge("TB.INFUSION", "INFUSION");
        bridge("TB.INFUSIONENCHANTMENT", "INFUSIONENCHANTMENT");
        for (int index = 0; index < KEYS.size(); index++) {
            // The column and row come straight from the key's index, as in the COLUMNS example.
            register(KEYS.get(index), index % COLUMNS - COLUMNS / 2, index / COLUMNS - 5);
        }
        // Each WARP amount goes to its key once all entries exist.
        WARP.forEach(ThaumcraftApi::addWarpToResearch);
    }

    /** A hidden entry completed whenever Thaumcraft's own research of the source key is. */
    private static void bridge(String key, String source) {
        // The bridge has no aspect cost and complexity 0. It sits at -8, -8, shows the thauminite
        // ingot and has a single text page.
        ResearchItem bridge = new ResearchItem(key, CATEGORY, new AspectList(), -8, -8, 0, new ItemStack(TBItems.THAUMINITE_INGOT.get()))
                .setHidden().setPages(new ResearchPage("tc.research_page." + key + ".1"));
        // Set on the built item, since derivedFrom is a field and not part of the builder chain.
        bridge.derivedFrom = new String[] {source};
        bridge.registerResearchItem();
    }

    /**
     * Builds the pages in order: text pages first, then one page for each recipe under the key, in
     * the order the crafting list holds them. It then picks the icon, aspects and flags and
     * registers the entry.
     */
    private static void register(String key, int col, int row) {
        List<ResearchPage> pages = new ArrayList<>();
        // Most keys get one page. TB.Enchantments gets pages 1 to 6, and TB.ElderKnowledge, at 0,
        // gets no text page, only recipe pages. Lazullia keeps the default of one, so the compat
        // page replaces its only text page.
        for (int text = 1; text <= TEXT_PAGES.getOrDefault(key, 1); text++) {
            // Lazullia's page reads differently when EssentialCraft is loaded.
            pages.add(new ResearchPage(key.equals("TB.Lazullia") ? TBEssentialCraftCompat.lazulliaResearchPage()
                    : "tc.research_page." + key + "." + text));
        }
        // Starts empty, and the first matching recipe's output fills it.
        ItemStack icon = ItemStack.EMPTY;
        boolean infusion = false;
        // The whole recipe list is scanned once for every key, so the recipe bootstraps must
        // already have run.
        for (Object recipe : ThaumcraftApi.getCraftingRecipes()) {
            // A matching infusion recipe also sets the flag that later puts the entry under
            // TB.INFUSION.
            if (recipe instanceof InfusionRecipe infusionRecipe && key.equals(infusionRecipe.research())) {
                pages.add(new ResearchPage(infusionRecipe));
                // Only an empty icon is replaced, so later matches keep the first output.
                icon = icon.isEmpty() ? infusionRecipe.getRecipeOutput() : icon;
                infusion = true;
            } else if (recipe instanceof IArcaneRecipe arcane && key.equals(arcane.getResearch())) {
                pages.add(new ResearchPage(arcane));
                icon = icon.isEmpty() ? arcane.getRecipeOutput() : icon;
            } else if (recipe instanceof CrucibleRecipe crucible && key.equals(crucible.key)) {
                pages.add(new ResearchPage(crucible));
                icon = icon.isEmpty() ? crucible.getRecipeOutput() : icon;
            }
        }
        // Entries with no matching recipe, and no texture in ICONS, show the thauminite ingot.
        if (icon.isEmpty()) {
            icon = new ItemStack(TBItems.THAUMINITE_INGOT.get());
        }
        // The nether sapling costs Fire 8 plus the nether aspect 8. Every other entry costs Magic
        // 3 and Craft 2.
        AspectList aspects = key.equals("TB.NetherSapling")
                ? new AspectList().add(Aspect.FIRE, 8).add(TBForbiddenMagicCompat.netherAspect(), 8)
                : new AspectList().add(Aspect.MAGIC, 3).add(Aspect.CRAFT, 2);
        // A key in ICONS is drawn from a texture path such as
        // textures/thaumonomicon/ukulele/base.png, and the icon found by the scan is ignored.
        ResearchItem item = ICONS.containsKey(key)
                ? new ResearchItem(key, CATEGORY, aspects, col, row, 1, ResourceLocation.fromNamespaceAndPath("thaumicbases",
                        "textures/thaumonomicon/" + ICONS.get(key) + ".png"))
                : new ResearchItem(key, CATEGORY, aspects, col, row, 1, icon);
        // Only the first matching branch applies. The infusion parent below is decided separately.
        if (key.equals("TB.Enchantments")) {
            // The primer unlocks by itself, and the other enchantment entries sit behind it.
            item.setAutoUnlock().setRound().setStub();
        } else if (ENCHANTMENTS.contains(key)) {
            // These stay secondary and concealed, with the enchantment bridge as their hidden
            // parent.
            item.setSecondary().setConcealed().setParentsHidden("TB.INFUSIONENCHANTMENT");
        } else if (key.equals("TB.Revolver.Primal")) {
            item.setSpecial();
        } else if (key.equals("TB.Revolver.Power")) {
            item.setSecondary();
        }
        // Enchantment entries are left out even when they own infusion recipes, so they keep only
        // the enchantment bridge as parent. Any other entry with an infusion recipe goes under
        // TB.INFUSION.
        if (infusion && !ENCHANTMENTS.contains(key)) {
            item.setParentsHidden("TB.INFUSION");
        }
        // Pages become an array in build order, text first and then recipes.
        item.setPages(pages.toArray(new ResearchPage[0])).registerResearchItem();
    }
}
