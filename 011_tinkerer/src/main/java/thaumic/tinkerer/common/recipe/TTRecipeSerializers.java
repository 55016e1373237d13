/*
 * Holds the serializer instances for the two custom crafting recipes and registers them under the
 * thaumic_tinkerer namespace when the mod bus fires RegisterEvent. Each serializer builds its
 * recipe from only a crafting book category, since neither recipe holds any other data. The
 * recipes' getSerializer methods return these same instances.
 */
package thaumic.tinkerer.common.recipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

/// <summary>Registers Thaumic Tinkerer's small dynamic crafting-recipe serializers.
/// Keywords: recipe serializer, custom recipe, registry, event bus</summary>
@EventBusSubscriber(modid = "thaumic_tinkerer", bus = EventBusSubscriber.Bus.MOD)
public final class TTRecipeSerializers {
    public static final RecipeSerializer<MobAspectCondensationRecipe> MOB_ASPECT_CONDENSATION = new SimpleCraftingRecipeSerializer<>(MobAspectCondensationRecipe::new);
    public static final RecipeSerializer<KnowledgeSharingTomeRecipe> KNOWLEDGE_SHARING_TOME = new SimpleCraftingRecipeSerializer<>(KnowledgeSharingTomeRecipe::new);

    private TTRecipeSerializers() {}

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // event.register runs its callback only when the event is for the recipe serializer
        // registry, so both lines do nothing for other registries.
        event.register(Registries.RECIPE_SERIALIZER, helper -> helper.register(ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "mob_aspect_condensation"), MOB_ASPECT_CONDENSATION));
        event.register(Registries.RECIPE_SERIALIZER, helper -> helper.register(ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "knowledge_sharing_tome"), KNOWLEDGE_SHARING_TOME));
    }
}
