/*
 * Registers two special crafting recipe serializers under the "thaumcraft" namespace through a
 * deferred register that becomes live once register attaches it to the mod event bus. Each uses
 * SimpleCraftingRecipeSerializer, which constructs the recipe from its crafting category alone, so
 * the recipe classes carry their own matching logic instead of ingredient data.
 */
package thaumcraft.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.lib.crafting.JarLabelRecipe;
import thaumcraft.common.lib.crafting.UnknownResearchRecipe;

public final class TCRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "thaumcraft");

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<JarLabelRecipe>> JAR_LABEL = RECIPE_SERIALIZERS.register(
            "jar_label",
            () -> new SimpleCraftingRecipeSerializer<>(JarLabelRecipe::new));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<UnknownResearchRecipe>> UNKNOWN_RESEARCH = RECIPE_SERIALIZERS.register(
            "unknown_research",
            () -> new SimpleCraftingRecipeSerializer<>(UnknownResearchRecipe::new));

    private TCRecipeSerializers() {}

    /**
     * Call once with the mod event bus; both holders resolve only after that.
     */
    public static void register(IEventBus bus) {
        RECIPE_SERIALIZERS.register(bus);
    }
}
