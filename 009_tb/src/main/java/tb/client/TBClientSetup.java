/*
 * Sets up client-side content for thaumicbases on the mod bus: entity and block entity renderers,
 * menu screens, tint handlers and custom item renderers. It also builds tables of standalone model
 * locations during class initialisation. registerAdditionalModels registers every table entry, so
 * the baked models exist when renderers fetch them through nodeManipulatorFocus,
 * castingBraceletModel and revolverModel. The two item renderers are static singletons created
 * during client extension registration, and after each model bake only the revolver renderer is
 * told to reload.
 */
package tb.client;

import java.util.EnumMap;
import java.util.function.Supplier;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import tb.client.gui.OverchanterScreen;
import tb.client.gui.RevolverScreen;
import tb.client.renderer.AuraLinkerBlockEntityRenderer;
import tb.client.renderer.CastingBraceletItemRenderer;
import tb.client.renderer.EntityDeconstructorBlockEntityRenderer;
import tb.client.renderer.NodeLinkerBlockEntityRenderer;
import tb.client.renderer.NodeManipulatorBlockEntityRenderer;
import tb.client.renderer.OverchanterBlockEntityRenderer;
import tb.client.renderer.RelocatorBlockEntityRenderer;
import tb.client.renderer.RevolverItemRenderer;
import tb.common.block.CampfireBlock;
import tb.common.block.NodeManipulatorBlock;
import tb.common.inventory.OverchanterMenu;
import tb.common.inventory.RevolverMenu;
import tb.common.item.CastingBraceletItem;
import tb.common.item.ShardClusterItem;
import tb.common.registry.TBBlockEntityTypes;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBEntityTypes;
import tb.common.registry.TBItems;
import tb.common.registry.TBMenuTypes;

import thaumcraft.client.renderers.entity.AspectOrbRenderer;
import thaumcraft.client.renderers.entity.ParticleOnlyProjectileRenderer;

@EventBusSubscriber(modid = "thaumicbases", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TBClientSetup {
    /**
     * Each constant names a standalone model under the block folder; for example,
     * entity_deconstructor_air resolves to thaumicbases:block/entity_deconstructor_air.
     */
    public static final ModelResourceLocation DECONSTRUCTOR_BASE = model("entity_deconstructor_base");
    public static final ModelResourceLocation DECONSTRUCTOR_AIR = model("entity_deconstructor_air");
    public static final ModelResourceLocation DECONSTRUCTOR_FIRE = model("entity_deconstructor_fire");
    public static final ModelResourceLocation DECONSTRUCTOR_WATER = model("entity_deconstructor_water");
    public static final ModelResourceLocation DECONSTRUCTOR_EARTH = model("entity_deconstructor_earth");
    public static final ModelResourceLocation DECONSTRUCTOR_ORDER = model("entity_deconstructor_order");
    public static final ModelResourceLocation DECONSTRUCTOR_ENTROPY = model("entity_deconstructor_entropy");
    public static final ModelResourceLocation NODE_LINKER_MODEL = model("node_linker_obj");
    public static final ModelResourceLocation NODE_MANIPULATOR_BASE = model("node_manipulator_base");
    public static final ModelResourceLocation AURA_LINKER_MODEL = model("aura_linker_obj");
    /**
     * This is a texture path in the thaumcraft namespace, not a model, so it is not registered
     * with the additional models.
     */
    public static final ResourceLocation NODE_MANIPULATOR_BEAM =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/beam.png");
    /**
     * Holds one model per focus state, except NONE.
     */
    private static final EnumMap<NodeManipulatorBlock.FocusState, ModelResourceLocation> NODE_MANIPULATOR_FOCI =
            createNodeManipulatorFoci();
    private static final EnumMap<CastingBraceletItem.Kind, ModelResourceLocation> CASTING_BRACELET_MODELS =
            createCastingBraceletModels();
    /**
     * Created once in registerClientExtensions and shared by every item registered with it.
     */
    private static CastingBraceletItemRenderer castingBraceletRenderer;
    private static RevolverItemRenderer revolverRenderer;
    /**
     * Indexed as [handle][metal][gun] with sizes 2, 2 and 3, which gives twelve locations.
     */
    private static final ModelResourceLocation[][][] REVOLVER_MODELS = createRevolverModels();

    private TBClientSetup() {
    }

    /**
     * Every location from this helper uses the standalone variant, the same form that
     * registerAdditionalModels registers.
     */
    private static ModelResourceLocation model(String path) {
        return ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("thaumicbases", "block/" + path));
    }

    private static EnumMap<NodeManipulatorBlock.FocusState, ModelResourceLocation> createNodeManipulatorFoci() {
        EnumMap<NodeManipulatorBlock.FocusState, ModelResourceLocation> models =
                new EnumMap<>(NodeManipulatorBlock.FocusState.class);
        for (NodeManipulatorBlock.FocusState focus : NodeManipulatorBlock.FocusState.values()) {
            // NONE gets no entry, so nodeManipulatorFocus(NONE) returns null and callers must
            // handle that.
            if (focus != NodeManipulatorBlock.FocusState.NONE) {
                // The file name ends with the state's serialized name, as in
                // node_manipulator_focus_ followed by that name.
                models.put(focus, model("node_manipulator_focus_" + focus.getSerializedName()));
            }
        }
        return models;
    }

    public static ModelResourceLocation nodeManipulatorFocus(NodeManipulatorBlock.FocusState focus) {
        return NODE_MANIPULATOR_FOCI.get(focus);
    }

    private static EnumMap<CastingBraceletItem.Kind, ModelResourceLocation> createCastingBraceletModels() {
        EnumMap<CastingBraceletItem.Kind, ModelResourceLocation> models =
                new EnumMap<>(CastingBraceletItem.Kind.class);
        for (CastingBraceletItem.Kind kind : CastingBraceletItem.Kind.values()) {
            // Every kind gets an entry, with the path item/bracelet_ followed by the kind id and
            // _runtime.
            models.put(kind, ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                    "thaumicbases", "item/bracelet_" + kind.id() + "_runtime")));
        }
        return models;
    }

    public static ModelResourceLocation castingBraceletModel(CastingBraceletItem.Kind kind) {
        return CASTING_BRACELET_MODELS.get(kind);
    }

    private static ModelResourceLocation[][][] createRevolverModels() {
        ModelResourceLocation[][][] models = new ModelResourceLocation[2][2][3];
        for (int handle = 0; handle < 2; handle++) {
            for (int metal = 0; metal < 2; metal++) {
                for (int gun = 0; gun < 3; gun++) {
                    // The path digits are the three indices in order, so handle 1, metal 0 and gun
                    // 2 give item/revolver_runtime_102.
                    models[handle][metal][gun] = ModelResourceLocation.standalone(
                            ResourceLocation.fromNamespaceAndPath("thaumicbases",
                                    "item/revolver_runtime_" + handle + metal + gun));
                }
            }
        }
        return models;
    }

    public static ModelResourceLocation revolverModel(boolean voidHandle, boolean eldritchMetal, int gun) {
        // The gun index is clamped to 0..2, so 5 maps to 2 and -1 maps to 0, and the array lookup
        // stays in bounds.
        return REVOLVER_MODELS[voidHandle ? 1 : 0][eldritchMetal ? 1 : 0][Math.max(0, Math.min(2, gun))];
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Bullets and aspect orbs use renderers from thaumcraft, while each block entity type gets
        // this mod's own renderer.
        event.registerEntityRenderer(TBEntityTypes.REVOLVER_BULLET.get(), ParticleOnlyProjectileRenderer::new);
        event.registerEntityRenderer(TBEntityTypes.LEGACY_ASPECT_ORB.get(), AspectOrbRenderer::new);
        event.registerBlockEntityRenderer(TBBlockEntityTypes.ENTITY_DECONSTRUCTOR.get(), EntityDeconstructorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TBBlockEntityTypes.OVERCHANTER.get(), OverchanterBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TBBlockEntityTypes.RELOCATOR.get(), RelocatorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TBBlockEntityTypes.NODE_LINKER.get(), NodeLinkerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TBBlockEntityTypes.NODE_MANIPULATOR.get(), NodeManipulatorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TBBlockEntityTypes.AURA_LINKER.get(), AuraLinkerBlockEntityRenderer::new);
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The explicit lambda parameter types fix which menu class each screen factory accepts.
        event.register(TBMenuTypes.OVERCHANTER.get(), (OverchanterMenu menu, Inventory inventory, Component title) ->
                new OverchanterScreen(menu, inventory, title));
        event.register(TBMenuTypes.REVOLVER.get(), (RevolverMenu menu, Inventory inventory, Component title) ->
                new RevolverScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Only tint layer 0 is coloured; returning white for other layers leaves them as textured,
        // because tints multiply the texture colour.
        event.register((stack, tintIndex) -> tintIndex == 0 ? 0xFFFF77 : 0xFFFFFF,
                TBBlocks.RELOCATOR_ITEM.get());
        event.register((stack, tintIndex) -> tintIndex == 0 ? 0x0077FF : 0xFFFFFF,
                TBBlocks.ATTRACTING_RELOCATOR_ITEM.get());
        event.register((stack, tintIndex) -> {
            if (tintIndex == 0 && stack.getItem() instanceof ShardClusterItem cluster) {
                // The colour is computed from the current wall-clock time rather than from stack
                // data, so it changes from frame to frame.
                return cluster.color(System.currentTimeMillis());
            }
            return 0xFFFFFF;
        }, TBItems.SHARD_CLUSTERS.stream().map(Supplier::get).toArray(ItemLike[]::new));
    }

    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // The tint depends only on the TAINTED property; level, position and tint index are
        // ignored.
        event.register((state, level, pos, tintIndex) -> state.getValue(CampfireBlock.TAINTED) ? 0xFF0044 : 0xFFFFFF,
                TBBlocks.CAMPFIRE.get());
    }

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The null check keeps a single renderer instance if this event fires more than once.
        if (castingBraceletRenderer == null) {
            castingBraceletRenderer = new CastingBraceletItemRenderer();
        }
        IClientItemExtensions extensions = new IClientItemExtensions() {
            @Override
            public CastingBraceletItemRenderer getCustomRenderer() {
                return castingBraceletRenderer;
            }
        };
        // All casting bracelet items share this one extensions object, and therefore one renderer.
        event.registerItem(extensions, TBItems.CASTING_BRACELETS.stream().map(Supplier::get).toArray(Item[]::new));
        if (revolverRenderer == null) {
            revolverRenderer = new RevolverItemRenderer();
        }
        IClientItemExtensions revolverExtensions = new IClientItemExtensions() {
            @Override
            public RevolverItemRenderer getCustomRenderer() {
                return revolverRenderer;
            }
        };
        event.registerItem(revolverExtensions, TBItems.REVOLVER.get());
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        event.register(DECONSTRUCTOR_BASE);
        event.register(DECONSTRUCTOR_AIR);
        event.register(DECONSTRUCTOR_FIRE);
        event.register(DECONSTRUCTOR_WATER);
        event.register(DECONSTRUCTOR_EARTH);
        event.register(DECONSTRUCTOR_ORDER);
        event.register(DECONSTRUCTOR_ENTROPY);
        event.register(NODE_LINKER_MODEL);
        event.register(NODE_MANIPULATOR_BASE);
        // Registers each map value, which covers every focus except NONE and, below, every
        // bracelet kind.
        NODE_MANIPULATOR_FOCI.values().forEach(event::register);
        event.register(AURA_LINKER_MODEL);
        CASTING_BRACELET_MODELS.values().forEach(event::register);
        // Walks the same 2 by 2 by 3 bounds as createRevolverModels, so every table entry is
        // registered.
        for (int handle = 0; handle < 2; handle++) {
            for (int metal = 0; metal < 2; metal++) {
                for (int gun = 0; gun < 3; gun++) {
                    event.register(REVOLVER_MODELS[handle][metal][gun]);
                }
            }
        }
    }

    @SubscribeEvent
    public static void refreshRuntimeModels(ModelEvent.BakingCompleted event) {
        // The renderer is null until registerClientExtensions has run; the bracelet renderer is
        // not refreshed here.
        if (revolverRenderer != null) {
            revolverRenderer.reloadModel();
        }
    }
}
