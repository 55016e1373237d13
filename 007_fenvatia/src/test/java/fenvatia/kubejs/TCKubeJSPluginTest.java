/*
 * Loads the KubeJS plugins once from the test class loader and checks the Thaumcraft bridge end to
 * end. It checks plugin discovery and what the plugin registers, and that recipes posted through a
 * recipe event reach Thaumcraft's recipe list. It also checks the script binding's object-tag and
 * removal calls and the forms the aspect-list component accepts. All tests share the static KUBEJS
 * and Thaumcraft's global recipe list, so each test uses its own research keys.
 * TCRecipeBridge.clearRegistered resets the record of registered recipes where a test needs
 * registrations to go through again.
 */
package fenvatia.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;

/** The bridge as KubeJS runs it: found from kubejs.plugins.txt, its schemas used by a recipe event, its binding called. */
class TCKubeJSPluginTest {
    /**
     * Built during static initialisation; every test reads its plugins, schemas, components and
     * bindings.
     */
    private static final KubeJSPlugins KUBEJS = KubeJSPlugins.load(TCKubeJSPluginTest.class.getClassLoader());

    /**
     * Looks the binding up by the name "thaumcraft" and casts it, so a missing binding yields null
     * and one of another type throws ClassCastException.
     */
    private static TCKubeJSPlugin.ThaumcraftBindings thaumcraft() {
        return (TCKubeJSPlugin.ThaumcraftBindings) KUBEJS.bindings.bindings().get("thaumcraft");
    }

    /**
     * Filters the global recipe list by runtime type, keeping its order, into an unmodifiable
     * list.
     */
    private static <T> List<T> recipes(Class<T> type) {
        return ThaumcraftApi.getCraftingRecipes().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void pluginIsFoundFromItsListAndRegistersComponentsSchemasAndBinding() {
        assertTrue(KUBEJS.plugins().stream().anyMatch(TCKubeJSPlugin.class::isInstance));
        // Set equality: a missing schema or any extra one under the thaumcraft namespace fails.
        assertEquals(Set.of("infusion", "crucible", "arcane", "arcane_shapeless"),
                KUBEJS.schemas.namespace("thaumcraft").schemas().keySet());
        assertNotNull(KUBEJS.components.get(ResourceLocation.fromNamespaceAndPath("fenvatia", "aspect_list")));
        assertNotNull(KUBEJS.components.get(ResourceLocation.fromNamespaceAndPath("fenvatia", "object_catalyst")));
        assertNotNull(thaumcraft());
    }

    @Test
    void scriptRecipesReachThaumcraftAndEachRecipeUnderOneResearchIsRegisteredOnce() {
        // Clears the bridge's record so that recipes recorded earlier do not block this test's
        // registrations.
        TCRecipeBridge.clearRegistered();
        RecipesKubeEvent event = new RecipesKubeEvent(KUBEJS.schemas);
        event.recipe("thaumcraft:infusion", "KJS_INFUSION", "minecraft:diamond", 3, Map.of("ignis", 8),
                "minecraft:coal", List.of("minecraft:stick", "minecraft:stick"));
        // The "2x" prefix gives an output count of 2, checked later, and the catalyst here is an
        // ItemStack rather than an id string.
        event.recipe("thaumcraft:crucible", "KJS_CRUCIBLE", "2x minecraft:gold_ingot", new ItemStack(Items.IRON_INGOT), "aqua 4");
        // Pattern rows "IG" and " I" fill slots 0 and 1 in the first row and slot 4 in the second
        // row, which is the grid built further down.
        event.recipe("thaumcraft:arcane", "KJS_ARCANE", "minecraft:diamond", List.of("ordo 5"), List.of("IG", " I"),
                Map.of("I", "minecraft:iron_ingot", "G", "minecraft:gold_ingot"));
        event.recipe("thaumcraft:arcane_shapeless", "KJS_SHAPELESS", "minecraft:coal", Map.of("ignis", 2),
                List.of("minecraft:stick", "minecraft:iron_ingot"));
        // A second crucible recipe under the same research key but with another output; it is
        // registered as well, giving two KJS_CRUCIBLE crucibles.
        event.recipe("thaumcraft:crucible", "KJS_CRUCIBLE", "minecraft:emerald", "minecraft:iron_ingot", "aqua 1");
        // An infusion under the crucible's key is also accepted, so duplicates are judged per
        // recipe and not per key alone.
        event.recipe("thaumcraft:infusion", "KJS_CRUCIBLE", "minecraft:emerald", 1, Map.of("aqua", 2), "minecraft:coal");
        List<JsonObject> written = event.post();

        // Every bridged recipe leaves only the placeholder behind in the data pack.
        assertEquals(6, written.size());
        assertTrue(written.stream().allMatch(json -> "minecraft:crafting_shapeless".equals(json.get("type").getAsString())));
        InfusionRecipe infusion = recipes(InfusionRecipe.class).stream()
                .filter(recipe -> "KJS_INFUSION".equals(recipe.research())).findFirst().orElseThrow();
        assertTrue(infusion.getRecipeOutput().is(Items.DIAMOND));
        assertEquals(8, infusion.getAspects().amount(Aspect.FIRE));
        assertEquals(3, infusion.getInstability());
        List<CrucibleRecipe> crucible = recipes(CrucibleRecipe.class).stream()
                .filter(recipe -> "KJS_CRUCIBLE".equals(recipe.key)).toList();
        assertEquals(2, crucible.size());
        // getFirst is the 2x gold recipe, because registration order is kept in the recipe list.
        assertEquals(2, crucible.getFirst().getRecipeOutput().getCount());
        assertTrue(crucible.getFirst().catalystMatches(new ItemStack(Items.IRON_INGOT)));
        assertTrue(crucible.get(1).getRecipeOutput().is(Items.EMERALD));
        assertTrue(recipes(InfusionRecipe.class).stream().anyMatch(recipe -> "KJS_CRUCIBLE".equals(recipe.research())));
        ShapedArcaneRecipe shaped = recipes(ShapedArcaneRecipe.class).stream()
                .filter(recipe -> "KJS_ARCANE".equals(recipe.research)).findFirst().orElseThrow();
        SimpleContainer grid = new SimpleContainer(10);
        grid.setItem(0, new ItemStack(Items.IRON_INGOT));
        grid.setItem(1, new ItemStack(Items.GOLD_INGOT));
        grid.setItem(4, new ItemStack(Items.IRON_INGOT));
        assertTrue(shaped.matches(grid, null, null));
        assertEquals(5, shaped.getAspects().amount(Aspect.ORDER));
        ShapelessArcaneRecipe shapeless = recipes(ShapelessArcaneRecipe.class).stream()
                .filter(recipe -> "KJS_SHAPELESS".equals(recipe.research)).findFirst().orElseThrow();
        assertEquals(2, shapeless.getInput().size());

        // The same recipe made again, as when the scripts run again, is not registered twice.
        RecipesKubeEvent again = new RecipesKubeEvent(KUBEJS.schemas);
        // Identical to the emerald crucible above, so the count below stays at 2 instead of rising
        // to 3.
        again.recipe("thaumcraft:crucible", "KJS_CRUCIBLE", "minecraft:emerald", "minecraft:iron_ingot", "aqua 1");
        again.post();
        assertEquals(2, recipes(CrucibleRecipe.class).stream().filter(recipe -> "KJS_CRUCIBLE".equals(recipe.key)).count());
    }

    @Test
    void bindingChangesObjectTagsAndRemovesRecipesByResearch() {
        // Registers 3 earth on flint, and the registered tag reads back exactly that amount.
        thaumcraft().addObjectTag(new ItemStack(Items.FLINT), new AspectList().add(Aspect.EARTH, 3));
        assertEquals(3, ThaumcraftApi.getRegisteredObjectTag(new ItemStack(Items.FLINT)).amount(Aspect.EARTH));
        // Only shows that an empty stack is accepted without an exception; nothing is asserted
        // afterwards.
        thaumcraft().addObjectTag(ItemStack.EMPTY, new AspectList().add(Aspect.EARTH, 3));

        // Registered directly through the bridge, not through a recipe event, so the removal calls
        // have something to find.
        TCRecipeBridge.registerInfusion("KJS_REMOVE", new ItemStack(Items.DIAMOND), 1, new AspectList(),
                new ItemStack(Items.COAL));
        TCRecipeBridge.registerArcane("KJS_REMOVE_ARCANE", new ItemStack(Items.DIAMOND), new AspectList(), "C", 'C', Items.COAL);
        assertTrue(thaumcraft().removeInfusion("KJS_REMOVE"));
        // The second removal finds nothing under the key and returns false.
        assertFalse(thaumcraft().removeInfusion("KJS_REMOVE"));
        assertTrue(thaumcraft().removeArcane("KJS_REMOVE_ARCANE"));
        assertTrue(recipes(InfusionRecipe.class).stream().noneMatch(recipe -> "KJS_REMOVE".equals(recipe.research())));

        // A removed key's recipes may be registered again; any other recipe only after clearRegistered.
        TCRecipeBridge.registerCrucible("KJS_CLEAR", new ItemStack(Items.GOLD_INGOT), Items.STICK, new AspectList());
        TCRecipeBridge.registerCrucible("KJS_CLEAR", new ItemStack(Items.GOLD_INGOT), Items.STICK, new AspectList());
        thaumcraft().clearRegistered();
        // After clearRegistered the same recipe goes in again, so two KJS_CLEAR crucibles exist:
        // this one and the first.
        TCRecipeBridge.registerCrucible("KJS_CLEAR", new ItemStack(Items.GOLD_INGOT), Items.STICK, new AspectList());
        assertEquals(2, recipes(CrucibleRecipe.class).stream().filter(recipe -> "KJS_CLEAR".equals(recipe.key)).count());
    }

    @Test
    void aspectListComponentReadsMapStringAndJsonForms() {
        AspectListComponent component = AspectListComponent.INSTANCE;
        // Map form: aspect names map to amounts, so ignis gives FIRE and aqua gives WATER.
        assertEquals(new AspectList().add(Aspect.FIRE, 4).add(Aspect.WATER, 2),
                component.wrap(null, Map.of("ignis", 4, "aqua", 2)));
        // Repeated tags add up; a missing amount counts as one.
        assertEquals(new AspectList().add(Aspect.FIRE, 5), component.wrap(null, List.of("ignis 2", "  ignis   3 ")));
        assertEquals(new AspectList().add(Aspect.ORDER, 1), component.wrap(null, "ordo"));
        assertEquals(new AspectList().add(Aspect.AIR, 7), component.wrap(null, JsonParser.parseString("{\"aer\": 7}")));
        // Array elements are not read as a name and amount pair: "aer" counts as one air and the 5
        // adds nothing.
        assertEquals(new AspectList().add(Aspect.AIR, 1), component.wrap(null, JsonParser.parseString("[\"aer\", 5]")));
        // An unknown aspect name throws, and so does a bare number.
        assertThrows(IllegalArgumentException.class, () -> component.wrap(null, "nonsense 2"));
        assertThrows(IllegalArgumentException.class, () -> component.wrap(null, 12));
        // The codec reports an unknown name as an error result rather than throwing, so result()
        // is empty and this yields null.
        assertNull(component.codec().parse(com.mojang.serialization.JsonOps.INSTANCE,
                JsonParser.parseString("{\"nonsense\": 1}")).result().orElse(null));
    }
}
