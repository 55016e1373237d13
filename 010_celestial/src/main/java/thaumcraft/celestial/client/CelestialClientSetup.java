/*
 * Hooks the client half of the mod into NeoForge's mod event bus. Each annotated static method
 * handles one registration event: key bindings, HUD layers, entity and block entity renderers,
 * extra wing models, a wing layer on every player skin renderer, menu screens, and one shared item
 * renderer for the four instrument items. Client setup also hands two client methods to
 * CelestialNetwork as callbacks, so CelestialNetwork never has to refer to them itself.
 */
package thaumcraft.celestial.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.lwjgl.glfw.GLFW;

import thaumcraft.celestial.client.gui.ArcaneContemplatorScreen;
import thaumcraft.celestial.client.gui.CelestialInstrumentScreen;
import thaumcraft.celestial.client.render.ArcaneContemplatorBlockEntityRenderer;
import thaumcraft.celestial.client.render.AstralWingsLayer;
import thaumcraft.celestial.client.render.CelestialBossRenderer;
import thaumcraft.celestial.client.render.CelestialBossVfxRenderer;
import thaumcraft.celestial.client.render.CelestialInstrumentBlockEntityRenderer;
import thaumcraft.celestial.client.render.CelestialMinionRenderer;
import thaumcraft.celestial.client.render.GaleVfxRenderer;
import thaumcraft.celestial.client.render.MeteoriteRenderer;
import thaumcraft.celestial.common.registry.CelestialBlockEntities;
import thaumcraft.celestial.common.registry.CelestialEntities;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.registry.CelestialMenus;
import thaumcraft.celestial.common.registry.CelestialNetwork;

/**
 * Registered only on the physical client and on the mod bus, which is where NeoForge fires the
 * lifecycle and registration events handled below.
 */
@EventBusSubscriber(modid = "thaumcraftcelestial", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CelestialClientSetup {
    /**
     * Each mapping is built once at class load, defaulting to R, V and G under one shared
     * category. These exact instances are registered in registerKeys, so any code that polls the
     * bindings must read these fields and not make new KeyMapping objects.
     */
    public static final KeyMapping ACTIVATE_ASTRAL_PRESSURE = new KeyMapping("key.thaumcraftcelestial.activate_astral_pressure", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.thaumcraft");
    public static final KeyMapping ASTRAL_TORRENT = new KeyMapping("key.thaumcraftcelestial.astral_torrent", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.thaumcraft");
    public static final KeyMapping ASTRAL_FURY = new KeyMapping("key.thaumcraftcelestial.astral_fury", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.categories.thaumcraft");

    private CelestialClientSetup() {}

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // FMLClientSetupEvent handlers may run in parallel with other mods, so enqueueWork defers
        // the callback installation to the main thread.
        event.enqueueWork(() -> {
            CelestialNetwork.installVfxEffects(GaleVfxRenderer::spawn);
            CelestialNetwork.installSkillStatusEffects(AstralSkillHud::show);
        });
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Both layers are placed above every vanilla GUI layer, and each needs a unique id in the
        // mod namespace.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "celestial_boss_hud"), CelestialBossHud::render);
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "astral_skill_hud"), AstralSkillHud::render);
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(ACTIVATE_ASTRAL_PRESSURE);
        event.register(ASTRAL_TORRENT);
        event.register(ASTRAL_FURY);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CelestialEntities.METEORITE.get(), MeteoriteRenderer::new);
        event.registerEntityRenderer(CelestialEntities.BOSS_VFX.get(), CelestialBossVfxRenderer::new);
        // One renderer constructor serves six boss entity types, and CelestialMinionRenderer below
        // serves three minion types, so each renderer must cope with every type bound to it.
        event.registerEntityRenderer(CelestialEntities.DECEPTOR.get(), CelestialBossRenderer::new);
        event.registerEntityRenderer(CelestialEntities.AKAZA.get(), CelestialBossRenderer::new);
        event.registerEntityRenderer(CelestialEntities.PIGLIN_GLUTTON.get(), CelestialBossRenderer::new);
        event.registerEntityRenderer(CelestialEntities.ENCHANTER.get(), CelestialBossRenderer::new);
        event.registerEntityRenderer(CelestialEntities.CELESTIAL_DRAGON.get(), CelestialBossRenderer::new);
        event.registerEntityRenderer(CelestialEntities.DIMMER_SISTER.get(), CelestialBossRenderer::new);
        event.registerEntityRenderer(CelestialEntities.DECEPTOR_MINION.get(), CelestialMinionRenderer::new);
        event.registerEntityRenderer(CelestialEntities.PIGLIN_GLUTTON_MINION.get(), CelestialMinionRenderer::new);
        event.registerEntityRenderer(CelestialEntities.DIMMER_SKELETON.get(), CelestialMinionRenderer::new);
        event.registerBlockEntityRenderer(CelestialBlockEntities.CELESTIAL_INSTRUMENT.get(), CelestialInstrumentBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(CelestialBlockEntities.ARCANE_CONTEMPLATOR.get(), ArcaneContemplatorBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Registering the three wing models as additional models gets them baked even though no
        // block or item points at them, so they can be fetched by these locations at render time.
        event.register(AstralWingsLayer.CENTER_MODEL);
        event.register(AstralWingsLayer.LEFT_MODEL);
        event.register(AstralWingsLayer.RIGHT_MODEL);
    }

    @SuppressWarnings("unchecked")
    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Runs once per player model variant (wide and slim), so players with either skin type get
        // the wing layer.
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            renderer.addLayer(new AstralWingsLayer(renderer));
        }
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Binds each menu type to the screen built when that menu opens on the client.
        event.register(CelestialMenus.CELESTIAL_INSTRUMENT.get(), (menu, inventory, title) -> new CelestialInstrumentScreen(menu, inventory, title));
        event.register(CelestialMenus.ARCANE_CONTEMPLATOR.get(), (menu, inventory, title) -> new ArcaneContemplatorScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        // A single renderer instance is shared by all four items. Its constructor reads the block
        // entity dispatcher and entity models from the running client, so it is built here, inside
        // the event.
        CelestialInstrumentItemRenderer renderer = new CelestialInstrumentItemRenderer();
        IClientItemExtensions instruments = new IClientItemExtensions() {
            @Override
            public CelestialInstrumentItemRenderer getCustomRenderer() {
                return renderer;
            }
        };
        // This item list must stay in step with the stack-to-instrument mapping in
        // CelestialInstrumentItemRenderer, which draws nothing for any other item.
        event.registerItem(instruments,
                CelestialItems.STARGAZING_INSTRUMENT.get(),
                CelestialItems.CELESTIAL_LENS.get(),
                CelestialItems.ASTROLABE.get(),
                CelestialItems.LUNAR_PHASE_INSTRUMENT.get());
    }
}
