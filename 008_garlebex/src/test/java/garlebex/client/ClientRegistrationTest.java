/*
 * Calls the client registration hooks directly instead of through the event bus. Thaumcraft's
 * layer definitions and renderers are registered before the mod's, into the same maps, so that the
 * golem renderer exists when the mod adds its backpack layer. The providers are then turned into
 * renderers by the two dispatchers, and the mod's layers are added. Reflection reads the golem
 * renderer's layer list to find GolemBackpackLayer. Item tints are registered into a fresh
 * ItemColors and checked on both terminal items.
 */
package garlebex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.junit.jupiter.api.Test;

import thaumcraft.client.TCClientSetup;
import thaumcraft.common.registry.TCEntityTypes;

import garlebex.GBLaunch;
import garlebex.client.render.layer.GolemBackpackLayer;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModItems;

/** Client registration (J29): block-entity renderers, the golem backpack layer and the terminal tints. */
class ClientRegistrationTest {
    @Test
    void renderersAndTheBackpackLayerRegisterAndTheTerminalsAreTinted() throws Exception {
        // The returned player is unused.
        GBLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions(minecraft.getEntityModels());
        // Thaumcraft's layer definitions are registered before the mod's, into the same event.
        TCClientSetup.registerLayerDefinitions(layers);
        ClientSetup.registerLayerDefinitions(layers);
        // Both registration calls below fill these two maps, so the mod's entries land beside
        // Thaumcraft's.
        Map<EntityType<?>, EntityRendererProvider<?>> entities = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities = new HashMap<>();
        TCClientSetup.registerRenderers(new EntityRenderersEvent.RegisterRenderers(entities, blockEntities));
        ClientSetup.registerBER(new EntityRenderersEvent.RegisterRenderers(entities, blockEntities));
        // Only the mod's block entities are checked here; the maps also hold Thaumcraft's entries.
        assertTrue(blockEntities.containsKey(ModBlockEntities.ARCANE_ASSEMBLER.get()));
        assertTrue(blockEntities.containsKey(ModBlockEntities.ESSENTIA_VIBRATION_CHAMBER.get()));

        // The context is built from the running client's renderers, models, resources and font. It
        // is used both to create the entity renderers and to add layers.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.getEntityRenderDispatcher(),
                minecraft.getItemRenderer(), minecraft.getBlockRenderer(), minecraft.gameRenderer.itemInHandRenderer,
                minecraft.getResourceManager(), minecraft.getEntityModels(), minecraft.getModelManager(), minecraft.font);
        // Renderers must be created from the providers before AddLayers, since the layer hook
        // reads them from the dispatcher's map.
        minecraft.getEntityRenderDispatcher().createRenderers(entities, context);
        minecraft.getBlockEntityRenderDispatcher().createRenderers(blockEntities, new BlockEntityRendererProvider.Context(
                minecraft.getBlockEntityRenderDispatcher(), minecraft.getBlockRenderer(), minecraft.getItemRenderer(),
                minecraft.getEntityRenderDispatcher(), minecraft.getEntityModels(), minecraft.font));
        // AddLayers gets the dispatcher's live entity renderers and an empty second map.
        ClientSetup.addEntityLayers(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher().getRenderers(),
                new HashMap<>(), context));
        // The layers field is not public on LivingEntityRenderer, so it is opened by reflection to
        // inspect the golem renderer.
        var golemLayers = LivingEntityRenderer.class.getDeclaredField("layers");
        golemLayers.setAccessible(true);
        assertTrue(((List<?>) golemLayers.get(minecraft.getEntityRenderDispatcher().getRenderers().get(TCEntityTypes.GOLEM.get())))
                .stream().anyMatch(GolemBackpackLayer.class::isInstance));

        // A fresh ItemColors holds only the handlers that registerItemColors adds.
        ItemColors colors = new ItemColors();
        ClientSetup.registerItemColors(new RegisterColorHandlersEvent.Item(colors, minecraft.getBlockColors()));
        for (ItemStack terminal : List.of(new ItemStack(ModItems.ESSENTIA_TERMINAL_ITEM.get()),
                new ItemStack(ModItems.WIRELESS_ESSENTIA_TERMINAL.get()))) {
            // Tint index 0 must be opaque white and index 1 a fixed colour, for both the wired and
            // the wireless terminal.
            assertEquals(0xFFFFFFFF, colors.getColor(terminal, 0));
            assertEquals(0xFF5A479E, colors.getColor(terminal, 1));
        }
    }
}
