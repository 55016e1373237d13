/*
 * Supplies JEI with Thaumcraft's recipe views. JEI calls the overridden register methods, which
 * add six recipe categories, essence subtypes, recipes, catalysts, transfer handlers and a click
 * area. Arcane, crucible and infusion recipes come prebuilt from JeiRecipeCollector. Aspect-source
 * and infernal-furnace recipes are built here: the first by scanning the item registry for aspect
 * tags, the second from the client level's smelting recipes plus a fixed list. Every recipe type
 * passed to addRecipes must also get a category in registerCategories, or JEI has no category to
 * show those recipes in.
 */
package thaumcraft.integration.jei;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IStackHelper;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.Thaumcraft;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.client.gui.ArcaneWorkbenchScreen;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.menu.ArcaneWorkbenchMenu;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMenuTypes;

@JeiPlugin
public final class ThaumcraftJeiPlugin implements IModPlugin {
    /**
     * Each type's namespace, path and recipe class must match what its category reports, because
     * JEI routes recipes to categories by these types.
     */
    public static final RecipeType<JeiArcaneRecipe> ARCANE = RecipeType.create("thaumcraft", "arcane_workbench", JeiArcaneRecipe.class);
    public static final RecipeType<JeiCrucibleRecipe> CRUCIBLE = RecipeType.create("thaumcraft", "crucible", JeiCrucibleRecipe.class);
    public static final RecipeType<JeiInfusionRecipe> INFUSION = RecipeType.create("thaumcraft", "infusion", JeiInfusionRecipe.class);
    /**
     * Uses the same recipe class as INFUSION but a separate type, so enchantment infusions get
     * their own category with its own title, icon and colour.
     */
    public static final RecipeType<JeiInfusionRecipe> INFUSION_ENCHANTMENT = RecipeType.create(
            "thaumcraft",
            "infusion_enchantment",
            JeiInfusionRecipe.class
    );
    public static final RecipeType<JeiAspectSourceRecipe> ASPECT_SOURCES = RecipeType.create(
            "thaumcraft",
            "aspect_sources",
            JeiAspectSourceRecipe.class
    );
    public static final RecipeType<JeiInfernalFurnaceRecipe> INFERNAL_FURNACE = RecipeType.create(
            "thaumcraft",
            "infernal_furnace",
            JeiInfernalFurnaceRecipe.class
    );
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("thaumcraft", "jei_plugin");
    /**
     * Keys essence items by their aspect tag, so JEI treats stacks of one item holding different
     * aspects as distinct ingredients. The cast relies on this interpreter being registered only
     * for AspectEssenceItem items. A stack with no aspect yields null subtype data.
     */
    private static final ISubtypeInterpreter<ItemStack> ASPECT_ESSENCE_SUBTYPE = new ISubtypeInterpreter<>() {
        @Override
        public Object getSubtypeData(ItemStack stack, UidContext context) {
            Aspect aspect = ((AspectEssenceItem) stack.getItem()).aspect(stack);
            return aspect == null ? null : aspect.tag();
        }

        @Override
        public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
            // The legacy string form is the aspect tag, or an empty string when the stack has no
            // aspect.
            Object subtype = getSubtypeData(stack, context);
            return subtype == null ? "" : subtype.toString();
        }
    };

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Walks every registered item, not just Thaumcraft's, so any AspectEssenceItem subclass
        // gets the aspect-based subtype.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof AspectEssenceItem) {
                registration.registerSubtypeInterpreter(item, ASPECT_ESSENCE_SUBTYPE);
            }
        }
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // Both infusion categories use one class and differ only in recipe type, translation key,
        // icon item and RGB accent colour.
        registration.addRecipeCategories(
                new ArcaneRecipeCategory(gui),
                new CrucibleRecipeCategory(gui),
                new InfusionRecipeCategory(
                        gui,
                        INFUSION,
                        "recipe.type.infusion",
                        TCItems.INFUSION_MATRIX.get(),
                        0x773D86),
                new InfusionRecipeCategory(
                        gui,
                        INFUSION_ENCHANTMENT,
                        "recipe.type.infusionenchantment",
                        Items.ENCHANTED_BOOK,
                        0x8956A5),
                new AspectSourceRecipeCategory(gui),
                new InfernalFurnaceRecipeCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Takes a nanoTime reading between each phase, and the log line at the end reports each
        // gap. Aspect sources are built after the standard recipes are added, and infernal recipes
        // after that.
        long started = System.nanoTime();
        JeiRecipeCollector.RecipeCatalog recipes = JeiRecipeCollector.collect();
        long catalogReady = System.nanoTime();
        registration.addRecipes(ARCANE, recipes.arcane());
        registration.addRecipes(CRUCIBLE, recipes.crucible());
        registration.addRecipes(INFUSION, recipes.infusion());
        registration.addRecipes(INFUSION_ENCHANTMENT, recipes.infusionEnchantments());
        long standardRegistered = System.nanoTime();
        // The stack helper is passed in so each aspect-source candidate can be checked for a UID
        // that computes without throwing.
        List<JeiAspectSourceRecipe> aspectSources = collectAspectSources(
                registration.getJeiHelpers().getStackHelper());
        long aspectsReady = System.nanoTime();
        registration.addRecipes(ASPECT_SOURCES, aspectSources);
        long aspectsRegistered = System.nanoTime();
        List<JeiInfernalFurnaceRecipe> infernal = collectInfernalFurnaceRecipes();
        long infernalReady = System.nanoTime();
        registration.addRecipes(INFERNAL_FURNACE, infernal);
        long finished = System.nanoTime();
        Thaumcraft.LOGGER.info(
                "Thaumcraft JEI timing: catalog={}ms standard={}ms aspect-build={}ms aspect-register={}ms "
                        + "infernal-build={}ms infernal-register={}ms; aspect-recipes={} infernal-recipes={}",
                millis(started, catalogReady),
                millis(catalogReady, standardRegistered),
                millis(standardRegistered, aspectsReady),
                millis(aspectsReady, aspectsRegistered),
                millis(aspectsRegistered, infernalReady),
                millis(infernalReady, finished),
                aspectSources.size(),
                infernal.size());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Both workbenches are catalysts for arcane and vanilla crafting, since the transfer
        // handlers below fill one workbench menu from either type.
        registration.addRecipeCatalyst(TCItems.ARCANE_WORKBENCH.get(), ARCANE, RecipeTypes.CRAFTING);
        registration.addRecipeCatalyst(TCItems.CHARGED_ARCANE_WORKBENCH.get(), ARCANE, RecipeTypes.CRAFTING);
        registration.addRecipeCatalyst(TCItems.CRUCIBLE.get(), CRUCIBLE);
        registration.addRecipeCatalyst(TCItems.INFUSION_MATRIX.get(), INFUSION, INFUSION_ENCHANTMENT);
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Per JEI's argument order: recipe slots start at menu index 2 and span 9 (indices 2–10),
        // and the inventory searched for ingredients starts at 20 and spans 36 (indices 20–55).
        registration.addRecipeTransferHandler(
                ArcaneWorkbenchMenu.class,
                TCMenuTypes.ARCANE_WORKBENCH.get(),
                ARCANE,
                2,
                9,
                20,
                36);
        // Same slot layout, letting vanilla crafting recipes be moved into the workbench grid.
        registration.addRecipeTransferHandler(
                ArcaneWorkbenchMenu.class,
                TCMenuTypes.ARCANE_WORKBENCH.get(),
                RecipeTypes.CRAFTING,
                2,
                9,
                20,
                36);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The 16×16 area at (140, 44) in the workbench screen opens both the arcane and vanilla
        // crafting lists.
        registration.addRecipeClickArea(ArcaneWorkbenchScreen.class, 140, 44, 16, 16, ARCANE, RecipeTypes.CRAFTING);
    }

    private static List<JeiAspectSourceRecipe> collectAspectSources(IStackHelper stackHelper) {
        // The map is seeded in Aspect.ordered() order, which fixes the order of the output list.
        // Any aspect missing from that order finds no list at the lookup below and is dropped.
        LinkedHashMap<Aspect, ArrayList<ItemStack>> byAspect = new LinkedHashMap<>();
        for (Aspect aspect : Aspect.ordered()) {
            byAspect.put(aspect, new ArrayList<>());
        }

        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }
            // Only each item's default instance is examined, so aspect tags that depend on other
            // stack data are not found here.
            ItemStack candidate = item.getDefaultInstance();
            if (candidate.isEmpty()) {
                continue;
            }
            AspectList tags = ItemAspectRegistry.getObjectTags(candidate);
            // Items with no aspects are skipped. Items whose UID computation throws are also
            // skipped, so one failing subtype interpreter does not abort the whole scan.
            if (tags.isEmpty() || !hasSafeJeiUid(stackHelper, candidate)) {
                continue;
            }
            for (Aspect aspect : tags.aspects()) {
                ArrayList<ItemStack> sources = byAspect.get(aspect);
                if (sources != null && tags.amount(aspect) > 0) {
                    // Each aspect list gets its own copy, so one item tagged with several aspects
                    // appears once in each of their lists.
                    sources.add(candidate.copy());
                }
            }
        }

        ArrayList<JeiAspectSourceRecipe> recipes = new ArrayList<>();
        for (Aspect aspect : Aspect.ordered()) {
            ArrayList<ItemStack> sources = byAspect.get(aspect);
            if (sources.isEmpty()) {
                continue;
            }
            // Sorting by registry id string gives a stable order, which the round-robin split
            // below depends on.
            sources.sort(Comparator.comparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            ItemStack aspectStack = createAspectPhial(aspect);
            // Example: 60 sources give 28 groups. Indexes 0, 28 and 56 land in group 0, so groups
            // 0–3 hold three stacks and groups 4–27 hold two. With 5 sources there are just 5
            // groups of one stack each.
            int groupCount = Math.min(28, sources.size());
            ArrayList<List<ItemStack>> groups = new ArrayList<>(groupCount);
            for (int index = 0; index < groupCount; index++) {
                groups.add(new ArrayList<>());
            }
            // Spread the sources round-robin over at most 28 display slots.
            for (int index = 0; index < sources.size(); index++) {
                groups.get(index % groupCount).add(sources.get(index));
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                    "thaumcraft",
                    "aspect_sources/" + aspect.tag());
            // The groups are made immutable, and the full source count is passed along because the
            // split groups no longer show it directly.
            recipes.add(new JeiAspectSourceRecipe(
                    id,
                    aspect,
                    aspectStack,
                    groups.stream().map(List::copyOf).toList(),
                    sources.size()));
        }
        return List.copyOf(recipes);
    }

    private static long millis(long start, long end) {
        // Converts a nanosecond gap to whole milliseconds, rounding to nearest; for example,
        // 2,600,000 ns becomes 3 ms.
        return Math.round((end - start) / 1_000_000.0D);
    }

    private static boolean hasSafeJeiUid(IStackHelper stackHelper, ItemStack stack) {
        // Computing UIDs runs the registered subtype interpreters in both JEI contexts. Any
        // RuntimeException or LinkageError is logged with the item id, and the item is left out.
        try {
            stackHelper.getUidForStack(stack, UidContext.Recipe);
            stackHelper.getUidForStack(stack, UidContext.Ingredient);
            return true;
        } catch (RuntimeException | LinkageError error) {
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            Thaumcraft.LOGGER.warn("Skipping {} from JEI aspect sources because its subtype interpreter failed", itemId, error);
            return false;
        }
    }

    private static ItemStack createAspectPhial(Aspect aspect) {
        ResourceLocation variantId = ResourceLocation.fromNamespaceAndPath(
                "thaumcraft",
                "phial_of_essentia_" + aspect.tag());
        // A per-aspect item registered as phial_of_essentia_<tag> is preferred. Otherwise the
        // generic phial is used.
        Item item = BuiltInRegistries.ITEM.getOptional(variantId).orElse(TCItems.PHIAL_OF_ESSENTIA.get());
        ItemStack stack = new ItemStack(item);
        // Only the generic phial needs the aspect written to the stack; a per-aspect item already
        // stands for one aspect. The cast assumes the generic phial is an AspectEssenceItem.
        if (item == TCItems.PHIAL_OF_ESSENTIA.get()) {
            ((AspectEssenceItem) item).setAspect(stack, aspect);
        }
        return stack;
    }

    private static List<JeiInfernalFurnaceRecipe> collectInfernalFurnaceRecipes() {
        // Entries are keyed by "input->output" item ids, and putIfAbsent keeps the first one for
        // each key. Smelting-derived entries are added first, so they win over any fallback with
        // the same pair, and the map keeps insertion order.
        LinkedHashMap<String, JeiInfernalFurnaceRecipe> recipes = new LinkedHashMap<>();
        Minecraft minecraft = Minecraft.getInstance();
        // Smelting recipes are read only when a client level is loaded; without one, the list
        // holds only the fallbacks below.
        if (minecraft.level != null) {
            minecraft.level.getRecipeManager()
                    .getAllRecipesFor(net.minecraft.world.item.crafting.RecipeType.SMELTING)
                    .forEach(holder -> {
                        // Only the first ingredient is used, so a recipe without ingredients
                        // cannot yield an input and is skipped.
                        if (holder.value().getIngredients().isEmpty()) {
                            return;
                        }
                        List<ItemStack> inputs = JeiIngredientHelper.stacks(holder.value().getIngredients().getFirst());
                        ItemStack output = holder.value().getResultItem(minecraft.level.registryAccess()).copy();
                        if (inputs.isEmpty() || output.isEmpty()) {
                            return;
                        }
                        // The bonus is looked up from the first stack of the first ingredient, and
                        // a null result becomes an empty stack.
                        ItemStack bonus = ThaumcraftApi.getSmeltingBonus(inputs.getFirst());
                        // Slashes in the recipe path become underscores to keep a single path
                        // segment after the prefix; minecraft:a/b gives
                        // thaumcraft:jei/infernal_furnace/minecraft_a_b.
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                                "thaumcraft",
                                "jei/infernal_furnace/" + holder.id().getNamespace() + "_" + holder.id().getPath().replace('/', '_'));
                        addInfernal(recipes, id, inputs, output, bonus == null ? ItemStack.EMPTY : bonus.copy());
                    });
        }
        // Each fallback is kept only if no smelting recipe already produced the same input and
        // output pair. Items.AIR as the bonus means no bonus, and the last argument is the output
        // count: 1 normally, 2 for native clusters and 18 nuggets for silver.
        addInfernalFallback(recipes, "raw_iron", Items.RAW_IRON, Items.IRON_INGOT, TCItems.IRON_NUGGET.get(), 1);
        addInfernalFallback(recipes, "raw_gold", Items.RAW_GOLD, Items.GOLD_INGOT, Items.GOLD_NUGGET, 1);
        addInfernalFallback(recipes, "raw_copper", Items.RAW_COPPER, Items.COPPER_INGOT, TCItems.COPPER_NUGGET.get(), 1);
        addInfernalFallback(recipes, "raw_iron_block", Items.RAW_IRON_BLOCK, Items.IRON_BLOCK, Items.AIR, 1);
        addInfernalFallback(recipes, "raw_gold_block", Items.RAW_GOLD_BLOCK, Items.GOLD_BLOCK, Items.AIR, 1);
        addInfernalFallback(recipes, "raw_copper_block", Items.RAW_COPPER_BLOCK, Items.COPPER_BLOCK, Items.AIR, 1);
        addInfernalFallback(recipes, "ancient_debris", Items.ANCIENT_DEBRIS, Items.NETHERITE_SCRAP, Items.AIR, 1);
        addInfernalFallback(recipes, "native_iron_cluster", TCItems.NATIVE_IRON_CLUSTER.get(), Items.IRON_INGOT, TCItems.IRON_NUGGET.get(), 2);
        addInfernalFallback(recipes, "native_gold_cluster", TCItems.NATIVE_GOLD_CLUSTER.get(), Items.GOLD_INGOT, Items.GOLD_NUGGET, 2);
        addInfernalFallback(recipes, "native_copper_cluster", TCItems.NATIVE_COPPER_CLUSTER.get(), Items.COPPER_INGOT, TCItems.COPPER_NUGGET.get(), 2);
        addInfernalFallback(recipes, "native_cinnabar_cluster", TCItems.NATIVE_CINNABAR_CLUSTER.get(), TCItems.QUICKSILVER.get(), TCItems.QUICKSILVER_DROP.get(), 2);
        addInfernalFallback(recipes, "native_silver_cluster", TCItems.NATIVE_SILVER_CLUSTER.get(), TCItems.SILVER_NUGGET.get(), TCItems.SILVER_NUGGET.get(), 18);
        return List.copyOf(recipes.values());
    }

    private static void addInfernalFallback(
            LinkedHashMap<String, JeiInfernalFurnaceRecipe> recipes,
            String path,
            Item input,
            Item output,
            Item bonus,
            int outputCount) {
        // AIR is turned into an empty stack so no air item is ever shown as a bonus.
        ItemStack bonusStack = bonus == Items.AIR ? ItemStack.EMPTY : new ItemStack(bonus);
        addInfernal(
                recipes,
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "jei/infernal_furnace/" + path),
                List.of(new ItemStack(input)),
                new ItemStack(output, outputCount),
                bonusStack);
    }

    private static void addInfernal(
            LinkedHashMap<String, JeiInfernalFurnaceRecipe> recipes,
            ResourceLocation id,
            List<ItemStack> inputs,
            ItemStack output,
            ItemStack bonus) {
        // The key uses only the first input's item. For example, a smelting recipe from raw iron
        // to an iron ingot and the raw_iron fallback both give
        // "minecraft:raw_iron->minecraft:iron_ingot", so only the first one added is kept.
        ResourceLocation inputId = BuiltInRegistries.ITEM.getKey(inputs.getFirst().getItem());
        ResourceLocation outputId = BuiltInRegistries.ITEM.getKey(output.getItem());
        String key = inputId + "->" + outputId;
        // Inputs, output and bonus are copied, so later changes to the caller's stacks don't reach
        // the stored recipe.
        recipes.putIfAbsent(key, new JeiInfernalFurnaceRecipe(id, List.copyOf(inputs), output.copy(), bonus.copy()));
    }
}
