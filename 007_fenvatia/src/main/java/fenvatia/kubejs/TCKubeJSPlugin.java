package fenvatia.kubejs;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.ItemStackComponent;
import dev.latvian.mods.kubejs.recipe.component.NumberComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentTypeRegistry;
import dev.latvian.mods.kubejs.recipe.component.StringComponent;
import dev.latvian.mods.kubejs.recipe.schema.KubeRecipeFactory;
import dev.latvian.mods.kubejs.recipe.schema.RecipeNamespace;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ConsoleJS;
import dev.latvian.mods.kubejs.util.TinyMap;
import dev.latvian.mods.rhino.type.TypeInfo;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import fenvatia.FenvaTia;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.AspectList;

/**
 * The KubeJS plugin: registers the Thaumcraft recipe-schema namespace
 * (<code>thaumcraft:infusion</code>, <code>:crucible</code>, <code>:arcane</code>,
 * <code>:arcane_shapeless</code>), the {@code thaumcraft} global binding
 * (e.g. {@code thaumcraft.addObjectTag(...)}), and the recipe components.
 */
public class TCKubeJSPlugin implements KubeJSPlugin {
    /**
     * Also accepted under the alternate name "key", except in the shaped arcane schema, where
     * "key" names the pattern KEY below.
     */
    static final RecipeKey<String> RESEARCH = StringComponent.STRING.instance().otherKey("research").alt("key");
    static final RecipeKey<String> ARCANE_RESEARCH = StringComponent.STRING.instance().otherKey("research");
    static final RecipeKey<ItemStack> RESULT = ItemStackComponent.ITEM_STACK.instance().outputKey("result");
    /**
     * "aspect" is accepted as an alternate name for the same value.
     */
    static final RecipeKey<AspectList> ASPECTS = AspectListComponent.INSTANCE.otherKey("aspects").alt("aspect");
    static final RecipeKey<Integer> INSTABILITY = NumberComponent.INT.otherKey("instability");
    static final RecipeKey<ItemStack> CENTRAL = ItemStackComponent.ITEM_STACK.instance().inputKey("central");
    /**
     * asListOrSelf lets scripts pass one stack or a list of stacks.
     */
    static final RecipeKey<List<ItemStack>> COMPONENTS = ItemStackComponent.ITEM_STACK.instance().asListOrSelf().inputKey("components");

    // The catalyst is passed to Thaumcraft unchanged, whatever the script supplied
    static final RecipeKey<Object> CATALYST = ObjectCatalystComponent.INSTANCE.otherKey("catalyst");
    static final RecipeKey<List<String>> PATTERN = StringComponent.STRING.instance().asList().otherKey("pattern");
    static final RecipeKey<TinyMap<Character, ItemStack>> KEY = ItemStackComponent.ITEM_STACK.instance().asPatternKey().otherKey("key");
    static final RecipeKey<List<ItemStack>> INGREDIENTS = ItemStackComponent.ITEM_STACK.instance().asListOrSelf().inputKey("ingredients");

    /**
     * Keeps the raw script value so Thaumcraft can receive a stack, a string or another form. Its
     * codec writes values as strings, so decoding always yields a String.
     */
    static final class ObjectCatalystComponent implements RecipeComponent<Object> {
        static final ObjectCatalystComponent INSTANCE = new ObjectCatalystComponent();

        private static final RecipeComponentType<?> TYPE = RecipeComponentType.unit(
                ResourceLocation.fromNamespaceAndPath(FenvaTia.MODID, "object_catalyst"), INSTANCE);

        @Override
        public RecipeComponentType<?> type() {
            return TYPE;
        }

        @Override
        public Codec<Object> codec() {
            return Codec.STRING.xmap(s -> s, o -> String.valueOf(o));
        }

        @Override
        public TypeInfo typeInfo() {
            return TypeInfo.of(Object.class);
        }

        @Override
        public Object wrap(RecipeScriptContext cx, Object from) {
            return from;
        }
    }

    @Override
    public void registerRecipeComponents(RecipeComponentTypeRegistry registry) {
        // Both component types must be registered for their ids to resolve when recipes are read
        // or written.
        registry.register(AspectListComponent.INSTANCE.type());
        registry.register(ObjectCatalystComponent.TYPE);
    }

    @Override
    public void registerRecipeSchemas(RecipeSchemaRegistry registry) {
        RecipeNamespace tc = registry.namespace("thaumcraft");

        // These recipes are written out as placeholder vanilla shapeless recipes;
        // the actual registration with Thaumcraft is done by the recipe subclasses.
        ResourceLocation vanillaType = ResourceLocation.withDefaultNamespace("crafting_shapeless");

        // Argument order sets the positional order scripts use, e.g. research, result,
        // instability, aspects, central, components.
        tc.register("infusion", new RecipeSchema(RESEARCH, RESULT, INSTABILITY, ASPECTS, CENTRAL, COMPONENTS)
                .typeOverride(vanillaType)
                .factory(new KubeRecipeFactory(
                        ResourceLocation.fromNamespaceAndPath(FenvaTia.MODID, "infusion"),
                        InfusionRecipeKJS.class,
                        InfusionRecipeKJS::new)));

        tc.register("crucible", new RecipeSchema(RESEARCH, RESULT, CATALYST, ASPECTS)
                .typeOverride(vanillaType)
                .factory(new KubeRecipeFactory(
                        ResourceLocation.fromNamespaceAndPath(FenvaTia.MODID, "crucible"),
                        CrucibleRecipeKJS.class,
                        CrucibleRecipeKJS::new)));

        tc.register("arcane", new RecipeSchema(ARCANE_RESEARCH, RESULT, ASPECTS, PATTERN, KEY)
                .typeOverride(vanillaType)
                .factory(new KubeRecipeFactory(
                        ResourceLocation.fromNamespaceAndPath(FenvaTia.MODID, "arcane"),
                        ShapedArcaneRecipeKJS.class,
                        ShapedArcaneRecipeKJS::new)));

        tc.register("arcane_shapeless", new RecipeSchema(RESEARCH, RESULT, ASPECTS, INGREDIENTS)
                .typeOverride(vanillaType)
                .factory(new KubeRecipeFactory(
                        ResourceLocation.fromNamespaceAndPath(FenvaTia.MODID, "arcane_shapeless"),
                        ShapelessArcaneRecipeKJS.class,
                        ShapelessArcaneRecipeKJS::new)));
    }

    @Override
    public void registerBindings(BindingRegistry bindings) {
        bindings.add("thaumcraft", new ThaumcraftBindings());
    }

    /**
     * Exposed as the <code>thaumcraft</code> global in scripts.
     */
    public static final class ThaumcraftBindings {
        /**
         * Register the aspects of an item with Thaumcraft. Empty items are rejected
         * with an error in the log.
         */
        public void addObjectTag(ItemStack item, AspectList aspects) {
            // Null and empty stacks are logged and skipped, so Thaumcraft never sees them.
            if (item == null || item.isEmpty()) {
                ConsoleJS.SERVER.error("TC-KubeJS-Bridge: addObjectTag got empty item");
                return;
            }

            ThaumcraftApi.registerObjectTag(item, aspects);
            ConsoleJS.SERVER.info("TC-KubeJS-Bridge: registered object tag for " + item);
        }

        /**
         * Remove all infusion recipes with the given research key.
         * <pre>
         * thaumcraft.removeInfusion("MY_RESEARCH_KEY")
         * </pre>
         *
         * @param research the research key
         * @return <b>true</b> if any recipe was removed
         */
        public boolean removeInfusion(String research) {
            return TCRecipeBridge.removeInfusion(research);
        }

        /**
         * Remove all shaped and shapeless arcane recipes with the given research key.
         * <pre>
         * thaumcraft.removeArcane("MY_RESEARCH_KEY")
         * </pre>
         *
         * @param research the research key
         * @return <b>true</b> if any recipe was removed
         */
        public boolean removeArcane(String research) {
            return TCRecipeBridge.removeArcane(research);
        }

        /**
         * Forget all research keys registered so far, so their recipes can be registered again.
         */
        public void clearRegistered() {
            TCRecipeBridge.clearRegistered();
        }
    }
}
