/*
 * Wires up the mod's client side during loading: particle providers, a dimension effects object,
 * menu screens, entity and block entity renderers, and custom item renderers. It also hands
 * callbacks to TTNetwork so that messages from the server can spawn effects on this client.
 * Shadow-sparkle messages end in spawnShadowSparkles, which turns a list of positions into
 * particles in the current client level. The machine item renderer is created lazily and shared by
 * every machine item registered with it.
 */
package thaumic.tinkerer.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import thaumic.tinkerer.common.network.TTNetwork;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;
import thaumic.tinkerer.common.registry.TTEntityTypes;
import thaumic.tinkerer.common.registry.TTItems;
import thaumic.tinkerer.common.registry.TTMenuTypes;
import thaumic.tinkerer.common.registry.TTParticles;

/**
 * Mod bus and CLIENT dist only, so none of these handlers are loaded on a dedicated server.
 */
@EventBusSubscriber(modid = "thaumic_tinkerer", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TTClientSetup {
    /**
     * One shared renderer instance, returned for all four machine items.
     */
    private static TTMachineItemRenderer machineItemRenderer;

    private TTClientSetup() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // TTNetwork holds only the function, and the client-only particle code stays here.
        TTNetwork.installShadowEffects(TTClientSetup::spawnShadowSparkles);
        // Registers the focus message handler with TTNetwork in the same way.
        TTFocusEffects.install();
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Sprite-set registration: each provider receives the textures loaded for its particle
        // type.
        event.registerSpriteSet(TTParticles.SHADOW_SPARK.get(), ShadowSparkParticle.Provider::new);
        event.registerSpriteSet(
                TTParticles.UPRISING_SMOKE_SPIRAL.get(),
                UprisingSmokeSpiralParticle.Provider::new
        );
    }

    /**
     * Receives positions from a network message. Returns early when there is no client level,
     * since particles need one.
     */
    private static void spawnShadowSparkles(List<Vec3> positions) {
        if (Minecraft.getInstance().level == null) {
            return;
        }
        for (Vec3 position : positions) {
            // Zero velocity, so each spark stays where it was spawned; each position gets exactly
            // one spark.
            Minecraft.getInstance().level.addParticle(
                    TTParticles.SHADOW_SPARK.get(),
                    position.x,
                    position.y,
                    position.z,
                    0.0,
                    0.0,
                    0.0
            );
        }
    }

    @SubscribeEvent
    public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        // A dimension type whose effects id is thaumic_tinkerer:bedrock is drawn with these
        // effects.
        event.register(
                ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "bedrock"),
                new BedrockDimensionEffects()
        );
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each menu type maps to its screen constructor. The lambdas and method references work
        // the same way, each taking (menu, inventory, title).
        event.register(
                TTMenuTypes.ASPECTALYZER.get(),
                (menu, inventory, title) -> new AspectalyzerScreen(menu, inventory, title)
        );
        event.register(TTMenuTypes.OSMOTIC_ENCHANTER.get(), OsmoticEnchanterScreen::new);
        event.register(TTMenuTypes.WARP_GATE.get(), WarpGateScreen::new);
        event.register(
                TTMenuTypes.WARP_GATE_DESTINATIONS.get(),
                (menu, inventory, title) -> new WarpGateDestinationsScreen(menu, inventory, title)
        );
        event.register(
                TTMenuTypes.BOTTOMLESS_POUCH.get(),
                (menu, inventory, title) -> new BottomlessPouchScreen(menu, inventory, title)
        );
        event.register(
                TTMenuTypes.ANIMATION_TABLET.get(),
                (menu, inventory, title) -> new AnimationTabletScreen(menu, inventory, title)
        );
        event.register(
                TTMenuTypes.CORPOREAL_ATTRACTOR.get(),
                (menu, inventory, title) -> new CorporealAttractorScreen(menu, inventory, title)
        );
        event.register(
                TTMenuTypes.REMOTE_PLACER.get(),
                (menu, inventory, title) -> new RemotePlacerScreen(menu, inventory, title)
        );
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TTEntityTypes.SHADOWBEAM.get(), ShadowbeamRenderer::new);
        // Four block entity types share CamouflageBlockEntityRenderer: transvector, golem
        // connector, camouflage and remote placer.
        event.registerBlockEntityRenderer(TTBlockEntityTypes.TRANSVECTOR.get(), CamouflageBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.GOLEM_CONNECTOR.get(), CamouflageBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.CAMOUFLAGE.get(), CamouflageBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.ANIMATION_TABLET.get(), AnimationTabletBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.OSMOTIC_ENCHANTER.get(), OsmoticEnchanterBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.ESSENTIA_FUNNEL.get(), EssentiaFunnelBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.ATTRACTOR.get(), AttractorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.THAUMIC_RESTORER.get(), ThaumicRestorerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.WARP_GATE.get(), WarpGateBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.INFUSED_GRAIN.get(), InfusedGrainBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TTBlockEntityTypes.REMOTE_PLACER.get(), CamouflageBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The guard keeps a single renderer even if this event fires more than once.
        if (machineItemRenderer == null) {
            machineItemRenderer = new TTMachineItemRenderer();
        }
        // The anonymous extension always returns the shared renderer, so these items render
        // through TTMachineItemRenderer when their model defers to a built-in renderer.
        IClientItemExtensions machines =
                new IClientItemExtensions() {
                    @Override
                    public TTMachineItemRenderer getCustomRenderer() {
                        return machineItemRenderer;
                    }
                };
        // These four items are the only cases renderByItem draws. An item added here without a
        // matching case there would render nothing.
        event.registerItem(
                machines,
                TTItems.KINETIC_ATTRACTOR.get(),
                TTItems.CORPOREAL_ATTRACTOR.get(),
                TTItems.THAUMIC_RESTORER.get(),
                TTItems.WARP_GATE.get()
        );
        // The robes use their own client extension instead of the shared machine renderer.
        event.registerItem(new KamiArmorClientExtensions(), TTItems.ROBES_STRATOSPHERE.get());
    }
}
