/*
 * Adds the vanilla-style "pull" and "pulling" item properties to the bone bow during client setup.
 * Item models can then read them to pick a draw-stage variant. Both values are worked out from how
 * many ticks the holding entity has been using this exact stack.
 */
package thaumcraft.client;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import thaumcraft.common.items.TCFunctionalItems;

@EventBusSubscriber(modid = "thaumcraft", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BoneBowClientEvents {
    private BoneBowClientEvents() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The item registry lookup and the property registration are deferred through enqueueWork,
        // which runs them on the main thread after parallel setup.
        event.enqueueWork(() -> {
            Item boneBow = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "bone_bow"));
            ItemProperties.register(boneBow, ResourceLocation.withDefaultNamespace("pull"), (stack, level, entity, seed) -> {
                if (entity != null && entity.getUseItem() == stack) {
                    // Ticks drawn are the full use duration minus the ticks left. For example, a
                    // duration of 72000 with 71990 remaining gives 10 ticks.
                    int ticks = stack.getUseDuration(entity) - entity.getUseItemRemainingTicks();
                    return TCFunctionalItems.BoneBowItem.pullPredicateValue(ticks);
                }
                return 0.0F;
            });
            ItemProperties.register(boneBow, ResourceLocation.withDefaultNamespace("pulling"), (stack, level, entity, seed) -> {
                // pulling reads 1 only once at least one tick has passed, and this check also
                // requires isUsingItem, which pull does not check.
                if (entity != null && entity.isUsingItem() && entity.getUseItem() == stack) {
                    int ticks = stack.getUseDuration(entity) - entity.getUseItemRemainingTicks();
                    return ticks > 0 ? 1.0F : 0.0F;
                }
                return 0.0F;
            });
        });
    }
}
