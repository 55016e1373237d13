/*
 * Builds the four immutable recipe lists shown in JEI from Thaumcraft's shared crafting list.
 * collect bootstraps the arcane and infusion sets, walks the registered list in order and hands
 * each recognised entry to a converter that copies its inputs into slot lists; the entry's
 * position becomes part of most display ids. Wand and sceptre entries act as markers that expand
 * into one display per rod and cap pair, and a runic-augment entry expands into one display per
 * runic armor item.
 */
package thaumcraft.integration.jei;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.api.IRunicArmor;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.lib.crafting.ArcaneSceptreRecipe;
import thaumcraft.common.lib.crafting.ArcaneWandRecipe;
import thaumcraft.common.lib.crafting.InfusionRunicAugmentRecipe;
import thaumcraft.common.lib.crafting.TCArcaneRecipes;
import thaumcraft.common.lib.crafting.TCInfusionRecipes;
import thaumcraft.common.registry.TCItems;

/**
 * Converts the registered Thaumcraft recipes into immutable JEI displays. Wand, sceptre and runic-armor recipes are
 * expanded from the current rod, cap and item registries.
 */
final class JeiRecipeCollector {
    private JeiRecipeCollector() {
    }

    static RecipeCatalog collect() {
        // Both bootstraps run before the list is read, so anything they register appears in this
        // pass.
        TCArcaneRecipes.bootstrap();
        TCInfusionRecipes.bootstrap();
        ArrayList<JeiArcaneRecipe> arcane = new ArrayList<>();
        ArrayList<JeiCrucibleRecipe> crucible = new ArrayList<>();
        ArrayList<JeiInfusionRecipe> infusion = new ArrayList<>();
        ArrayList<JeiInfusionRecipe> enchantment = new ArrayList<>();
        List<Object> registered = ThaumcraftApi.getCraftingRecipes();
        // The loop index, not a recipe name, is built into most ids, so those ids shift when the
        // registration order changes.
        for (int index = 0; index < registered.size(); index++) {
            Object recipe = registered.get(index);
            // Branches are tried top to bottom and the first match wins, which matters wherever
            // one recipe type extends another.
            if (recipe instanceof ShapedArcaneRecipe shaped) {
                arcane.add(shaped(index, shaped));
            } else if (recipe instanceof ShapelessArcaneRecipe shapeless) {
                arcane.add(shapeless(index, shapeless));
            } else if (recipe instanceof ArcaneWandRecipe) {
                // Each wand marker entry triggers a full rod-by-cap expansion.
                addWandRecipes(arcane);
            } else if (recipe instanceof ArcaneSceptreRecipe) {
                addSceptreRecipes(arcane);
            } else if (recipe instanceof CrucibleRecipe alchemy) {
                List<ItemStack> catalysts = JeiIngredientHelper.stacks(alchemy.catalyst);
                // A crucible recipe with no usable catalyst stack or an empty output is left out.
                if (!catalysts.isEmpty() && !alchemy.getRecipeOutput().isEmpty()) {
                    crucible.add(new JeiCrucibleRecipe(
                            id("crucible", index, alchemy.getRecipeOutput()),
                            catalysts,
                            alchemy.getRecipeOutput(),
                            alchemy.aspects,
                            alchemy.key
                    ));
                }
            } else if (recipe instanceof InfusionRunicAugmentRecipe runic) {
                addRunicRecipes(infusion, index, runic);
            } else if (recipe instanceof InfusionEnchantmentRecipe enchanted) {
                enchantment.add(enchantment(index, enchanted));
            } else if (recipe instanceof InfusionRecipe infused) {
                JeiInfusionRecipe display = infusion(index, infused);
                if (display != null) {
                    infusion.add(display);
                }
            }
        }
        // List.copyOf hands JEI unmodifiable lists.
        return new RecipeCatalog(List.copyOf(arcane), List.copyOf(crucible), List.copyOf(infusion), List.copyOf(enchantment));
    }

    private static JeiArcaneRecipe shaped(int index, ShapedArcaneRecipe recipe) {
        ArrayList<List<ItemStack>> slots = emptyGrid();
        Object[] inputs = recipe.getInput();
        for (int row = 0; row < recipe.height; row++) {
            for (int column = 0; column < recipe.width; column++) {
                // Inputs are packed by the recipe's own width, but the display grid is always
                // three wide; for a 2-wide recipe, row 1 column 1 reads input 1 + 1·2 = 3 and
                // lands in slot 1 + 1·3 = 4.
                slots.set(column + row * 3, JeiIngredientHelper.stacks(inputs[column + row * recipe.width]));
            }
        }
        return new JeiArcaneRecipe(
                id("arcane", index, recipe.getRecipeOutput()),
                slots,
                recipe.getRecipeOutput(),
                recipe.getAspects(),
                recipe.getResearch(),
                false
        );
    }

    private static JeiArcaneRecipe shapeless(int index, ShapelessArcaneRecipe recipe) {
        ArrayList<List<ItemStack>> slots = emptyGrid();
        // Only the first nine inputs fit; any further ones are dropped, and unused slots stay
        // empty.
        for (int slot = 0; slot < Math.min(9, recipe.getInput().size()); slot++) {
            slots.set(slot, JeiIngredientHelper.stacks(recipe.getInput().get(slot)));
        }
        return new JeiArcaneRecipe(
                id("arcane", index, recipe.getRecipeOutput()),
                slots,
                recipe.getRecipeOutput(),
                recipe.getAspects(),
                recipe.getResearch(),
                true
        );
    }

    private static void addWandRecipes(List<JeiArcaneRecipe> recipes) {
        for (WandRod rod : orderedRods()) {
            for (WandCap cap : orderedCaps()) {
                // The plain wood-rod, iron-cap wand is skipped, but a staff rod with an iron cap
                // is not.
                if ("wood".equals(rod.getBaseTag()) && "iron".equals(cap.getTag()) && !rod.isStaff()) {
                    continue;
                }
                ItemStack output = TCFunctionalItems.WandCastingItem.createWandFor(rod.getBaseTag(), cap.getTag(), false, rod.isStaff());
                if (output.isEmpty()) {
                    continue;
                }
                ArrayList<List<ItemStack>> slots = emptyGrid();
                // Caps go in the top-right and bottom-left corners, with the rod in the centre.
                slots.set(2, List.of(cap.getItem().copy()));
                slots.set(4, List.of(rod.getItem().copy()));
                slots.set(6, List.of(cap.getItem().copy()));
                // Every primal costs cap craft cost times rod craft cost, e.g. 3 × 5 = 15 each;
                // the id comes from the rod and cap tags rather than the list index, and the
                // joined research string is shown untranslated by the tooltip.
                recipes.add(new JeiArcaneRecipe(
                        dynamicId("wand", rod.getTag(), cap.getTag()),
                        slots,
                        output,
                        primalCost(cap.getCraftCost() * rod.getCraftCost()),
                        joinResearch(cap.getResearch(), rod.getResearch()),
                        false
                ));
            }
        }
    }

    private static void addSceptreRecipes(List<JeiArcaneRecipe> recipes) {
        for (WandRod rod : orderedRods()) {
            for (WandCap cap : orderedCaps()) {
                ItemStack output = TCFunctionalItems.WandCastingItem.createWandFor(rod.getBaseTag(), cap.getTag(), true, rod.isStaff());
                if (output.isEmpty()) {
                    continue;
                }
                ArrayList<List<ItemStack>> slots = emptyGrid();
                // Caps fill the top-centre, middle-right and bottom-left slots, with the primal
                // charm top-right and the rod in the centre.
                slots.set(1, List.of(cap.getItem().copy()));
                slots.set(2, List.of(new ItemStack(TCItems.PRIMAL_CHARM.get())));
                slots.set(4, List.of(rod.getItem().copy()));
                slots.set(5, List.of(cap.getItem().copy()));
                slots.set(6, List.of(cap.getItem().copy()));
                // Sceptres cost half again as much, truncated toward zero: 3 × 5 × 1.5 = 22.5
                // becomes 22 of each primal.
                int vis = (int) (cap.getCraftCost() * rod.getCraftCost() * 1.5F);
                recipes.add(new JeiArcaneRecipe(
                        dynamicId("sceptre", rod.getTag(), cap.getTag()),
                        slots,
                        output,
                        primalCost(vis),
                        joinResearch("SCEPTRE", cap.getResearch(), rod.getResearch()),
                        false
                ));
            }
        }
    }

    private static void addRunicRecipes(List<JeiInfusionRecipe> recipes, int index, InfusionRunicAugmentRecipe recipe) {
        // Every registered item implementing IRunicArmor gets a display; sorting by the registry
        // key string keeps the order the same across runs.
        BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof IRunicArmor)
                .sorted(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
                .forEach(item -> {
                    ItemStack central = item.getDefaultInstance();
                    ItemStack output = recipe.output(central);
                    if (central.isEmpty() || output.isEmpty()) {
                        return;
                    }
                    // All displays from one runic recipe share its list index, so their ids differ
                    // only by the output item's path; experience is shown as 0.
                    recipes.add(new JeiInfusionRecipe(
                            id("infusion_runic", index, output),
                            List.of(central),
                            singletonSlots(recipe.components(central)),
                            output,
                            recipe.aspects(central),
                            recipe.instability(central),
                            0,
                            recipe.research(),
                            false
                    ));
                });
    }

    private static JeiInfusionRecipe infusion(int index, InfusionRecipe recipe) {
        ItemStack central = recipe.centralInput();
        ItemStack output = recipe.output(central);
        // Returning null tells collect to skip this recipe.
        if (central.isEmpty() || output.isEmpty()) {
            return null;
        }
        return new JeiInfusionRecipe(
                id("infusion", index, output),
                List.of(central),
                singletonSlots(recipe.components(central)),
                output,
                recipe.aspects(central),
                recipe.instability(central),
                recipe.experienceCost(central),
                recipe.research(),
                false
        );
    }

    private static JeiInfusionRecipe enchantment(int index, InfusionEnchantmentRecipe recipe) {
        // The display base is picked from the enchantment id's path, not taken from the recipe.
        ItemStack central = enchantmentBase(recipe.enchantment().location().getPath());
        ItemStack output = central.copy();
        HolderLookup.Provider registries = registryAccess();
        // Without a client level there is no registry access, so the output falls back to an
        // unenchanted copy of the base.
        if (registries != null) {
            output = recipe.output(central, registries);
        }
        return new JeiInfusionRecipe(
                id("infusion_enchantment", index, output),
                List.of(central),
                singletonSlots(recipe.components(central)),
                output,
                recipe.aspects(central),
                recipe.instability(central),
                recipe.experienceCost(central),
                recipe.research(),
                true
        );
    }

    /**
     * Substrings are matched in a fixed order and the first hit wins: any path containing
     * protection, such as projectile_protection, gets a chestplate, and anything unmatched falls
     * back to a diamond pickaxe.
     */
    private static ItemStack enchantmentBase(String enchantment) {
        if (enchantment.contains("feather_falling")) {
            return new ItemStack(Items.DIAMOND_BOOTS);
        }
        if (enchantment.contains("respiration") || enchantment.contains("aqua_affinity")) {
            return new ItemStack(Items.DIAMOND_HELMET);
        }
        if (enchantment.contains("protection") || enchantment.contains("thorns")) {
            return new ItemStack(Items.DIAMOND_CHESTPLATE);
        }
        if (enchantment.contains("sharpness") || enchantment.contains("smite") || enchantment.contains("bane_of_arthropods")
                || enchantment.contains("knockback") || enchantment.contains("fire_aspect") || enchantment.contains("looting")) {
            return new ItemStack(Items.DIAMOND_SWORD);
        }
        if (enchantment.contains("power") || enchantment.contains("punch") || enchantment.contains("flame") || enchantment.contains("infinity")) {
            return new ItemStack(Items.BOW);
        }
        return new ItemStack(Items.DIAMOND_PICKAXE);
    }

    private static HolderLookup.Provider registryAccess() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == null ? null : minecraft.level.registryAccess();
    }

    /**
     * Each non-empty component becomes its own one-stack slot; null and empty stacks are dropped,
     * so there can be fewer slots than components.
     */
    private static List<List<ItemStack>> singletonSlots(List<ItemStack> stacks) {
        return stacks.stream()
                .filter(stack -> stack != null && !stack.isEmpty())
                .map(stack -> List.of(stack.copy()))
                .toList();
    }

    /**
     * Nine immutable empty lists sit in a mutable ArrayList, so converters can replace single
     * slots with set while untouched slots render empty.
     */
    private static ArrayList<List<ItemStack>> emptyGrid() {
        ArrayList<List<ItemStack>> slots = new ArrayList<>(9);
        for (int index = 0; index < 9; index++) {
            slots.add(List.of());
        }
        return slots;
    }

    private static List<WandCap> orderedCaps() {
        // The values are copied into an immutable snapshot inside a lock on the class object; the
        // order is whatever the map's values view yields.
        synchronized (WandCap.class) {
            return List.copyOf(WandCap.caps.values());
        }
    }

    private static List<WandRod> orderedRods() {
        synchronized (WandRod.class) {
            return List.copyOf(WandRod.rods.values());
        }
    }

    private static AspectList primalCost(int amount) {
        AspectList cost = new AspectList();
        // Adds the same amount for each aspect that Aspect.primals returns.
        for (Aspect aspect : Aspect.primals()) {
            cost.add(aspect, amount);
        }
        return cost;
    }

    /**
     * Blank and null parts are dropped: ("A", null, "B") gives "A + B", a single part stays
     * translatable, and all-blank input gives an empty string, which addResearchTooltip ignores.
     */
    private static String joinResearch(String... research) {
        return String.join(" + ", Arrays.stream(research).filter(value -> value != null && !value.isBlank()).toList());
    }

    /**
     * Ids take the form thaumcraft:jei/<family>/<index>_<item path>, with "unknown" when the
     * registry returns no key for the output item.
     */
    private static ResourceLocation id(String family, int index, ItemStack output) {
        ResourceLocation outputId = BuiltInRegistries.ITEM.getKey(output.getItem());
        String suffix = outputId == null ? "unknown" : outputId.getPath();
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "jei/" + family + "/" + index + "_" + sanitize(suffix));
    }

    /**
     * Joins the sanitized parts with underscores under jei/<family>/ and uses no list index, so a
     * given rod and cap pair gives the same id on every run.
     */
    private static ResourceLocation dynamicId(String family, String... parts) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "jei/" + family + "/" + String.join("_", Arrays.stream(parts).map(JeiRecipeCollector::sanitize).toList()));
    }

    /**
     * Lower-cases with the root locale and turns any character not allowed in a resource path into
     * an underscore, e.g. "Ab C!" becomes "ab_c_".
     */
    private static String sanitize(String value) {
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
    }

    /**
     * Holds the four lists that collect returns; enchantment infusions are kept apart from the
     * other infusions.
     */
    record RecipeCatalog(List<JeiArcaneRecipe> arcane, List<JeiCrucibleRecipe> crucible,
            List<JeiInfusionRecipe> infusion, List<JeiInfusionRecipe> infusionEnchantments) {}
}
