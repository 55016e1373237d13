/*
 * Registers a single arcane lamp block entity renderer for three lamp block entity types on the
 * client mod bus. Because of this, the plain, growth and fertility lamps are all drawn by the same
 * renderer class.
 */
package thaumcraft.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import thaumcraft.client.renderers.blockentity.ArcaneLampBlockEntityRenderer;
import thaumcraft.common.registry.TCBlockEntityTypes;

@EventBusSubscriber(modid = "thaumcraft", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ArcaneBoreClientEvents {
    private ArcaneBoreClientEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each type gets its own renderer instance from the constructor reference, so the three
        // registrations keep no state in common.
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_LAMP.get(), ArcaneLampBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_LAMP_GROWTH.get(), ArcaneLampBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_LAMP_FERTILITY.get(), ArcaneLampBlockEntityRenderer::new);
    }
}
