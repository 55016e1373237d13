/*
 * Registers a single recipe serializer, research_note_fragments. It attaches the deferred register
 * to whichever event bus is passed to register.
 */
package tb.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import tb.common.crafting.ResearchNoteFragmentRecipe;

public final class TBRecipeSerializers {
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "thaumicbases");

    /**
     * SimpleCraftingRecipeSerializer stores and syncs only the crafting book category. Recipe data
     * therefore supplies just that category, and the ResearchNoteFragmentRecipe constructor
     * receives nothing else.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ResearchNoteFragmentRecipe>> RESEARCH_NOTE_FRAGMENTS =
            SERIALIZERS.register("research_note_fragments",
                    () -> new SimpleCraftingRecipeSerializer<>(ResearchNoteFragmentRecipe::new));

    private TBRecipeSerializers() {
    }

    public static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
    }
}
