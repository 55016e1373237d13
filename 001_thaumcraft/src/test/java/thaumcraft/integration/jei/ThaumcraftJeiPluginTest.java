/*
 * Loads the JEI plugin into a registration that records what the plugin registers. It then checks
 * that loading reported no errors and created six categories, and that one known recipe per recipe
 * type carries the expected outputs, inputs and aspects. The find helper filters the recipes
 * stored under a type's uid with a predicate and returns the first match.
 */
package thaumcraft.integration.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.PluginRegistrations;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

class ThaumcraftJeiPluginTest {
    /**
     * The casts are unchecked because the list stored under the uid is untyped. A recipe of
     * another class would surface as a ClassCastException inside the predicate.
     */
    @SuppressWarnings("unchecked")
    private static <T> T find(PluginRegistrations jei, RecipeType<T> type, Predicate<T> test) {
        // orElseThrow makes a missing recipe fail with NoSuchElementException instead of returning
        // null.
        return (T) jei.recipes.get(type.getUid()).stream().filter(recipe -> test.test((T) recipe)).findFirst().orElseThrow();
    }

    @Test
    void jeiListsTheRegisteredRecipesWithTheirInputsOutputsAndAspects() throws Exception {
        TCLaunch.launcher();
        PluginRegistrations jei = new PluginRegistrations();
        jei.load(List.of(new ThaumcraftJeiPlugin()));
        assertEquals(List.of(), jei.errors);
        assertEquals(6, jei.categories.size());

        JeiArcaneRecipe furnace = find(jei, ThaumcraftJeiPlugin.ARCANE, r -> r.output().is(TCBlocks.ADVANCED_ALCHEMICAL_CONSTRUCT.get().asItem()));
        assertEquals(4, furnace.output().getCount());
        // If the nine input slots are filled row by row (0-2, 3-5, 6-8), index 4 is the centre
        // cell of the 3 by 3 grid.
        assertTrue(furnace.inputs().get(4).getFirst().is(TCItems.PRIMORDIAL_PEARL.get()));
        assertEquals(30, furnace.aspects().amount(Aspect.ORDER));
        // The layout built for this recipe must expose nine input slots, one per grid cell.
        assertEquals(9, jei.layout(ThaumcraftJeiPlugin.ARCANE, furnace).slots(RecipeIngredientRole.INPUT).size());

        JeiCrucibleRecipe thaumium = find(jei, ThaumcraftJeiPlugin.CRUCIBLE, r -> r.output().is(TCItems.THAUMIUM_INGOT.get()));
        assertTrue(thaumium.catalysts().getFirst().is(Items.IRON_INGOT));
        assertEquals(4, thaumium.aspects().amount(Aspect.MAGIC));

        JeiInfusionRecipe cap = find(jei, ThaumcraftJeiPlugin.INFUSION, r -> r.output().is(TCItems.WAND_CAP_SILVER.get()));
        assertTrue(cap.centralInputs().getFirst().is(TCItems.WAND_CAP_SILVER_INERT.get()));
        assertEquals(2, cap.components().size());
        assertEquals(8, cap.aspects().amount(Aspect.ENERGY));

        // Protection goes on a chestplate; with no client level loaded the shown output is the bare base item.
        JeiInfusionRecipe protection = find(jei, ThaumcraftJeiPlugin.INFUSION_ENCHANTMENT,
                r -> r.aspects().amount(Aspect.ARMOR) == 8 && r.centralInputs().getFirst().is(Items.DIAMOND_CHESTPLATE));
        // The first component's first alternative must be an iron ingot, and the enchantment flag
        // must be set for recipes found under the enchantment type.
        assertTrue(protection.enchantment() && protection.components().getFirst().getFirst().is(Items.IRON_INGOT));

        JeiInfernalFurnaceRecipe rawIron = find(jei, ThaumcraftJeiPlugin.INFERNAL_FURNACE, r -> r.inputs().getFirst().is(Items.RAW_IRON));
        // Raw iron must yield an iron ingot as its output and an iron nugget as its separate
        // bonus.
        assertTrue(rawIron.output().is(Items.IRON_INGOT) && rawIron.bonus().is(TCItems.IRON_NUGGET.get()));

        JeiAspectSourceRecipe magic = find(jei, ThaumcraftJeiPlugin.ASPECT_SOURCES, r -> r.aspect() == Aspect.MAGIC);
        // The magic aspect needs at least one source, and its grouped sources must fit within the
        // category's SOURCE_SLOTS.
        assertTrue(magic.sourceCount() > 0 && magic.sourceGroups().size() <= AspectSourceRecipeCategory.SOURCE_SLOTS);
    }
}
