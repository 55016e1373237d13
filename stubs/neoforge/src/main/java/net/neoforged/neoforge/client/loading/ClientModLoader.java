// Stand-in for NeoForge's client loading: fires the client's mod-bus events in the order the game client does, filling the
// stand-in client (Minecraft) with what the mods register, then "reloads resources": runs the reload listeners, bakes the model
// set (every block state's, item's and extra model, with no quads) and makes the entity and block-entity renderers.
package net.neoforged.neoforge.client.loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class ClientModLoader {
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new HashMap<>();

    private ClientModLoader() {}

    /** The registration events fired while the game client is made, before client setup. */
    public static void begin(Consumer<Event> postToMods) {
        Minecraft minecraft = Minecraft.getInstance();
        postToMods.accept(new RegisterClientExtensionsEvent());
        postToMods.accept(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        postToMods.accept(new RegisterColorHandlersEvent.Item(minecraft.getItemColors(), minecraft.getBlockColors()));
        postToMods.accept(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        postToMods.accept(new RegisterKeyMappingsEvent());
        postToMods.accept(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
        // Every vanilla HUD layer gets a drawer that does nothing, so the ids exist but draw
        // nothing, unlike the game's real layers.
        for (var layer : VanillaGuiLayers.ORDER) {
            minecraft.gui.layers().put(layer, (graphics, deltaTracker) -> { });
        }
        postToMods.accept(new RegisterGuiLayersEvent(minecraft.gui.layers()));
        postToMods.accept(new RegisterClientTooltipComponentFactoriesEvent(ClientTooltipComponent.FACTORIES));
        postToMods.accept(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
        postToMods.accept(new RegisterMenuScreensEvent());
    }

    /**
     * The first resource reload, after client setup: reload listeners, model baking, then the renderers (layer definitions,
     * renderer providers, the renderers made from them, extra layers). Returns a one-line summary.
     */
    public static String reloadResources(Consumer<Event> postToMods) {
        Minecraft minecraft = Minecraft.getInstance();
        for (PreparableReloadListener listener : RELOAD_LISTENERS) {
            // Only listeners of the simple resource-manager kind run, and other preparable
            // listeners are skipped, whereas the game reloads every registered listener.
            if (listener instanceof ResourceManagerReloadListener simple) {
                simple.onResourceManagerReload(minecraft.getResourceManager());
            }
        }
        Set<ModelResourceLocation> additional = new LinkedHashSet<>();
        postToMods.accept(new ModelEvent.RegisterAdditional(additional));
        ModelManager models = minecraft.getModelManager();
        Set<ModelResourceLocation> locations = new LinkedHashSet<>(additional);
        BuiltInRegistries.BLOCK.keySet().forEach(id -> locations.add(new ModelResourceLocation(id, "")));
        BuiltInRegistries.ITEM.keySet().forEach(id -> locations.add(ModelResourceLocation.inventory(id)));
        for (ModelResourceLocation location : locations) {
            // Every model gets an empty quad list and the missing model's particle sprite, with
            // nothing read from model files as the game would.
            models.bakedRegistry().put(location, new SimpleBakedModel(List.of(), Map.of(), models.getMissingModel().getParticleIcon()));
        }
        postToMods.accept(new ModelEvent.ModifyBakingResult(models.bakedRegistry()));
        postToMods.accept(new ModelEvent.BakingCompleted(models));

        postToMods.accept(new EntityRenderersEvent.RegisterLayerDefinitions(minecraft.getEntityModels()));
        postToMods.accept(new EntityRenderersEvent.RegisterRenderers(ENTITY_RENDERERS, BLOCK_ENTITY_RENDERERS));
        EntityRendererProvider.Context entityContext = new EntityRendererProvider.Context(minecraft.getEntityRenderDispatcher(),
                minecraft.getItemRenderer(), minecraft.getBlockRenderer(), minecraft.gameRenderer.itemInHandRenderer,
                minecraft.getResourceManager(), minecraft.getEntityModels(), models, minecraft.font);
        minecraft.getEntityRenderDispatcher().createRenderers(ENTITY_RENDERERS, entityContext);
        minecraft.getBlockEntityRenderDispatcher().createRenderers(BLOCK_ENTITY_RENDERERS, new BlockEntityRendererProvider.Context(
                minecraft.getBlockEntityRenderDispatcher(), minecraft.getBlockRenderer(), minecraft.getItemRenderer(),
                minecraft.getEntityRenderDispatcher(), minecraft.getEntityModels(), minecraft.font));
        postToMods.accept(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getRenderers(),
                minecraft.getEntityRenderDispatcher().getSkinMap(), entityContext));
        return "Client: " + minecraft.getEntityRenderDispatcher().getRenderers().size() + " entity renderers, "
                + BLOCK_ENTITY_RENDERERS.size() + " block-entity renderers, " + models.bakedRegistry().size() + " models, "
                + minecraft.gui.layers().size() + " HUD layers";
    }
}
