/*
 * Binds the wrath cage block entity type to its renderer when the client's renderer registration
 * event fires.
 */
package com.jalmerio.forbiddenmagic.client;

import com.jalmerio.forbiddenmagic.ForbiddenMagic;
import com.jalmerio.forbiddenmagic.common.registry.FMBlockEntityTypes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only mod-event handlers. {@link Dist#CLIENT} keeps these (and their
 * subscriptions) from ever loading on a server.
 */
@EventBusSubscriber(modid = ForbiddenMagic.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FMClientEvents {
    private FMClientEvents() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference serves as the provider, and the game calls it with a renderer
        // context. The resulting single renderer draws every wrath cage, which is why it keeps its
        // own per-cage cache.
        event.registerBlockEntityRenderer(FMBlockEntityTypes.WRATH_CAGE.get(), WrathCageRenderer::new);
    }
}
