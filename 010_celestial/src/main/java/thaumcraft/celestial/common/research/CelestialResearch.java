/*
 * Builds the CELESTIAL research category once: it registers the category textures, then adds each
 * entry with its grid position, complexity, icon, parent keys and pages. Entries that teach a
 * recipe take their recipe pages from the fields CelestialRecipes filled, so that class must be
 * bootstrapped first. registerSpiritNotes adds one hidden entry per affinity trait under
 * STAR_SPIRIT_ATLAS, and research builds the tags and page list for every other entry.
 */
package thaumcraft.celestial.common.research;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.world.CelestialAffinityManager;

public final class CelestialResearch {
    public static final String CATEGORY = "CELESTIAL";

    private static boolean initialized;

    private CelestialResearch() {
    }

    public static synchronized void bootstrap() {
        if (initialized) {
            return;
        }
        // Set before anything is registered, so a repeated call cannot add the category or any
        // entry a second time.
        initialized = true;

        ResearchCategories.registerCategory(CATEGORY,
                ResourceLocation.parse("thaumcraft:textures/misc/r_nodes_2.png"),
                ResourceLocation.parse("thaumcraft:textures/gui/gui_researchback.png"));

        // The arguments after the key are x, y, complexity, icon and parent keys, followed by any
        // recipes to show; the root entry passes no recipe, so it has only its text page.
        research("CELESTIAL_OBSERVATION", 0, 0, 1, new ItemStack(Items.SPYGLASS), new String[]{"BASICTHAUMATURGY"});
        research("STARGAZING_INSTRUMENT", -3, 2, 1, new ItemStack(CelestialItems.STARGAZING_INSTRUMENT.get()),
                new String[]{"CELESTIAL_OBSERVATION"}, CelestialRecipes.stargazingInstrument);
        research("CELESTIAL_LENS", -1, 3, 1, new ItemStack(CelestialItems.CELESTIAL_LENS.get()),
                new String[]{"CELESTIAL_OBSERVATION"}, CelestialRecipes.celestialLens);
        research("ASTROLABE", 1, 3, 2, new ItemStack(CelestialItems.ASTROLABE.get()),
                new String[]{"CELESTIAL_OBSERVATION"}, CelestialRecipes.astrolabe);
        research("LUNAR_PHASE_INSTRUMENT", 3, 2, 1, new ItemStack(CelestialItems.LUNAR_PHASE_INSTRUMENT.get()),
                new String[]{"CELESTIAL_OBSERVATION"}, CelestialRecipes.lunarPhaseInstrument);
        research("STAR_SPIRIT_ATLAS", -3, 5, 2, new ItemStack(CelestialItems.CELESTIAL_RECORD.get()),
                new String[]{"STARGAZING_INSTRUMENT"});
        // Runs right after STAR_SPIRIT_ATLAS, the entry that every trait note names as its parent.
        registerSpiritNotes();
        research("PERSONAL_FIRMAMENT", -1, 6, 2, new ItemStack(CelestialItems.STELLAR_ESSENCE.get()),
                new String[]{"STAR_SPIRIT_ATLAS", "CELESTIAL_LENS"});
        research("ASTRAL_AFFINITY", 1, 6, 2, new ItemStack(CelestialItems.LUNAR_ESSENCE.get()),
                new String[]{"PERSONAL_FIRMAMENT", "ASTROLABE"});
        research("ASTRAL_CALAMITY", 3, 5, 3, new ItemStack(CelestialItems.METEORITE_FRAGMENT.get()),
                new String[]{"PERSONAL_FIRMAMENT", "LUNAR_PHASE_INSTRUMENT"});
        research("CELESTIAL_FORECASTING", 0, 8, 2, new ItemStack(CelestialItems.ASTRAL_ALLOY.get()),
                new String[]{"ASTRAL_AFFINITY", "ASTRAL_CALAMITY"});
        // Five recipes give six pages: the text page, then the blade, helmet, chestplate, leggings
        // and boots in that order.
        research("CELESTIAL_APPLICATIONS", 0, 11, 3, new ItemStack(CelestialItems.ASTRAL_CHESTPLATE.get()),
                new String[]{"CELESTIAL_FORECASTING"}, CelestialRecipes.astralBlade, CelestialRecipes.astralHelmet,
                CelestialRecipes.astralChestplate, CelestialRecipes.astralLeggings, CelestialRecipes.astralBoots);
        research("FORBIDDEN_CONSTELLATIONS", 4, 9, 3, new ItemStack(CelestialItems.METEORITE_BLOCK.get()),
                new String[]{"ASTRAL_CALAMITY", "CELESTIAL_FORECASTING"});
        // Besides BASICTHAUMATURGY on the root entry, RESEARCHER2 is the only parent key in this
        // file that this class does not create.
        research("ARCANE_CONTEMPLATOR", 5, 12, 3, new ItemStack(CelestialItems.ARCANE_CONTEMPLATOR.get()),
                new String[]{"CELESTIAL_FORECASTING", "RESEARCHER2"}, CelestialRecipes.arcaneContemplator);
    }

    // One hidden entry per trait, laid out in rows of five below the atlas.
    private static void registerSpiritNotes() {
        // Placement follows each trait's index in declared enum order, x = -7 + (i % 5) * 3 and y
        // = 9 + (i / 5) * 2, so i = 0 sits at (-7, 9), i = 4 at (5, 9) and i = 6 at (-4, 11);
        // reordering the constants moves the notes.
        CelestialAffinityManager.Trait[] traits = CelestialAffinityManager.Trait.values();
        for (int i = 0; i < traits.length; i++) {
            CelestialAffinityManager.Trait trait = traits[i];
            // Disastrous traits get the meteorite fragment icon and complexity 3, the others get
            // the celestial record and complexity 2.
            ItemStack icon = new ItemStack(trait.disastrous()
                    ? CelestialItems.METEORITE_FRAGMENT.get()
                    : CelestialItems.CELESTIAL_RECORD.get());
            AspectList tags = new AspectList().add(trait.aspect(), 8).add(Aspect.AURA, 4);
            new ResearchItem(trait.researchKey(), CATEGORY,
                    tags,
                    -7 + (i % 5) * 3,
                    9 + (i / 5) * 2,
                    trait.disastrous() ? 3 : 2,
                    icon)
                    .setParents("STAR_SPIRIT_ATLAS")
                    .setHidden()
                    .setPages(new ResearchPage("thaumcraftcelestial.research." + trait.researchKey() + ".1"))
                    .registerResearchItem();
        }
    }

    private static void research(String key, int x, int y, int complexity, ItemStack icon, String[] parents,
                                 Object... recipes) {
        // Every entry gets AURA 6 and SENSES 6, and a third aspect at 4: ELDRITCH when the key
        // contains CALAMITY or FORBIDDEN (here ASTRAL_CALAMITY and FORBIDDEN_CONSTELLATIONS),
        // MAGIC for every other key.
        AspectList tags = new AspectList().add(Aspect.AURA, 6).add(Aspect.SENSES, 6)
                .add(key.contains("CALAMITY") || key.contains("FORBIDDEN") ? Aspect.ELDRITCH : Aspect.MAGIC, 4);
        // The array is one longer than the recipe list because page 0 is always the first text
        // page; with no recipes, that page is the entry's only one.
        ResearchPage[] pages = new ResearchPage[recipes.length + 1];
        pages[0] = new ResearchPage("thaumcraftcelestial.research." + key + ".1");
        for (int i = 0; i < recipes.length; i++) {
            Object recipe = recipes[i];
            if (recipe instanceof InfusionRecipe infusion) {
                pages[i + 1] = new ResearchPage(infusion);
            } else if (recipe instanceof IArcaneRecipe arcane) {
                pages[i + 1] = new ResearchPage(arcane);
            } else {
                // Anything that is neither recipe type, including a null field left when
                // CelestialRecipes has not been bootstrapped, becomes a text page numbered i + 2;
                // ASTROLABE with a null recipe, for example, gets
                // thaumcraftcelestial.research.ASTROLABE.2.
                pages[i + 1] = new ResearchPage("thaumcraftcelestial.research." + key + "." + (i + 2));
            }
        }

        new ResearchItem(key, CATEGORY, tags, x, y, complexity, icon)
                .setParents(parents)
                .setPages(pages)
                .registerResearchItem();
    }
}
