/*
 * Client-only mod-bus subscriber that wires up rendering. It registers renderers for two block
 * entity types and registers the golem backpack layer definition. When layers are added, it bakes
 * that definition into a model and attaches a backpack render layer to the golem renderer. It also
 * gives two terminal items the same tint palette. The layer definition and the baking step share
 * GOLEM_BACKPACK_LAYER as their key.
 */
package garlebex.client;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import thaumcraft.client.renderers.entity.ThaumcraftGolemRenderer;
import thaumcraft.common.registry.TCEntityTypes;

import garlebex.client.render.RenderTileArcaneAssembler;
import garlebex.client.render.RenderTileEVC;
import garlebex.client.render.layer.GolemBackpackLayer;
import garlebex.client.render.model.GolemBackpackModel;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModItems;

@EventBusSubscriber(modid = "garlebex", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    /**
     * The layer definition is registered and later baked under this one location, so both steps
     * must use this constant.
     */
    public static final ModelLayerLocation GOLEM_BACKPACK_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("garlebex", "golem_backpack"), "main");

    @SubscribeEvent
    public static void registerBER(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer is created through its Context constructor, passed here as a constructor
        // reference.
        event.registerBlockEntityRenderer(
                ModBlockEntities.ARCANE_ASSEMBLER.get(),
                RenderTileArcaneAssembler::new
        );
        event.registerBlockEntityRenderer(
                ModBlockEntities.ESSENTIA_VIBRATION_CHAMBER.get(),
                RenderTileEVC::new
        );
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(GOLEM_BACKPACK_LAYER, GolemBackpackModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void addEntityLayers(EntityRenderersEvent.AddLayers event) {
        // The instanceof check skips the layer when the golem renderer is null or of another
        // class, instead of failing on a cast.
        EntityRenderer<?> renderer = event.getRenderer(TCEntityTypes.GOLEM.get());
        if (renderer instanceof ThaumcraftGolemRenderer golemRenderer) {
            EntityModelSet modelSet = event.getEntityModels();
            ModelPart backpackPart = modelSet.bakeLayer(GOLEM_BACKPACK_LAYER);
            GolemBackpackModel backpackModel = new GolemBackpackModel(backpackPart);
            // The raw RenderLayerParent cast lets the golem renderer be passed as the layer parent
            // without matching generic arguments.
            golemRenderer.addLayer(new GolemBackpackLayer((RenderLayerParent) golemRenderer, backpackModel));
        }
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Tint index 0 and any index outside 1 to 4 stay opaque white, so only indexes 1 to 4 are
        // coloured. Every value is ARGB with full alpha.
        event.register((stack, tint) -> switch (tint) {
            case 0 -> 0xFFFFFFFF;
            case 1 -> 0xFF5A479E;
            case 2 -> 0xFF915DCD;
            case 3 -> 0xFFE2A3E3;
            case 4 -> 0xFFB980D8;
            default -> 0xFFFFFFFF;
        }, ModItems.ESSENTIA_TERMINAL_ITEM.get());

        // Same palette as the terminal item above, so both terminals tint alike; change both
        // lambdas together.
        event.register((stack, tint) -> switch (tint) {
            case 0 -> 0xFFFFFFFF;
            case 1 -> 0xFF5A479E;
            case 2 -> 0xFF915DCD;
            case 3 -> 0xFFE2A3E3;
            case 4 -> 0xFFB980D8;
            default -> 0xFFFFFFFF;
        }, ModItems.WIRELESS_ESSENTIA_TERMINAL.get());
    }
}
