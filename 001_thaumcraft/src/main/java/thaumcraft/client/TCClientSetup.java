/*
 * Wires the mod's client-only visuals and input into NeoForge's mod event bus. Each static handler
 * answers one registration event and hands it factories, keys, models or extensions for blocks,
 * items, entities, particles and menus that the common registries define. The loader calls the
 * handlers itself. Renderers built from the factories here later bake the layers and models that
 * other handlers in this class register. Shared state is limited to the five key mappings and the
 * item-renderer fields, which registerClientExtensions fills on its first call. onClientSetup is
 * the one handler that defers its work, pushing it onto the main thread through enqueueWork.
 */
package thaumcraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.lwjgl.glfw.GLFW;

import thaumcraft.client.gui.AlchemicalFurnaceScreen;
import thaumcraft.client.gui.ArcaneBoreScreen;
import thaumcraft.client.gui.ArcaneWorkbenchScreen;
import thaumcraft.client.gui.DeconstructionTableScreen;
import thaumcraft.client.gui.FocalManipulatorScreen;
import thaumcraft.client.gui.FocusPouchScreen;
import thaumcraft.client.gui.GolemScreen;
import thaumcraft.client.gui.HandMirrorScreen;
import thaumcraft.client.gui.HoverHarnessScreen;
import thaumcraft.client.gui.PechScreen;
import thaumcraft.client.gui.ResearchTableScreen;
import thaumcraft.client.gui.SpaScreen;
import thaumcraft.client.gui.ThaumatoriumScreen;
import thaumcraft.client.gui.TravelingTrunkScreen;
import thaumcraft.client.model.InfusedStoneBakedModel;
import thaumcraft.client.network.TCClientPayloadHandler;
import thaumcraft.client.particles.AlchemySlimyBubbleParticle;
import thaumcraft.client.particles.BlockRuneParticle;
import thaumcraft.client.particles.EarthShockSparkParticle;
import thaumcraft.client.particles.EarthSparkleParticle;
import thaumcraft.client.particles.EssentiaTrailParticle;
import thaumcraft.client.particles.FireballTrailParticle;
import thaumcraft.client.particles.FollowingSparkleParticle;
import thaumcraft.client.particles.FrostShardFragmentParticle;
import thaumcraft.client.particles.LegacyGenericParticle;
import thaumcraft.client.particles.LegacySparkleParticle;
import thaumcraft.client.particles.LegacyWispParticle;
import thaumcraft.client.particles.LockSparkleParticle;
import thaumcraft.client.particles.PrimalBurstWispParticle;
import thaumcraft.client.particles.ScorchParticle;
import thaumcraft.client.particles.ShieldRuneParticle;
import thaumcraft.client.particles.SmokeSpiralParticle;
import thaumcraft.client.particles.SonicParticle;
import thaumcraft.client.particles.StreamBubbleParticle;
import thaumcraft.client.particles.SwarmParticle;
import thaumcraft.client.particles.TaintDropletParticle;
import thaumcraft.client.particles.VentParticle;
import thaumcraft.client.particles.ZephyrSmokeParticle;
import thaumcraft.client.renderers.blockentity.AdvancedAlchemicalFurnaceBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ArcaneAlembicBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ArcaneBoreBaseBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ArcaneBoreBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ArcaneLampBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ArcaneWorkbenchBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.AuraNodeBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.BannerBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.BellowsBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.BrainJarBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.CrucibleBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.CrystalClusterBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.DeconstructionTableBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EldritchCapBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EldritchCrabSpawnerBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EldritchCrystalBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EldritchLockBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EldritchNothingBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EldritchObeliskBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EldritchPortalBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EssentiaCentrifugeBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EssentiaCrystallizerBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EssentiaMirrorBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EssentiaReservoirBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EssentiaTubeBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.EtherealBloomBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.FluxScrubberBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.FocalManipulatorBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.HungryChestBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.InfusionMatrixBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ItemGrateBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.JarBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.MagicMirrorBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.MagicWorkbenchChargerBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ManaPodBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.NodeJarBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.NodeStabilizerBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.NodeTransducerBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.PedestalBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.PortableHoleBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ResearchTableBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.ThaumatoriumBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.VisRelayBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.WandRechargePedestalBlockEntityRenderer;
import thaumcraft.client.renderers.blockentity.WardedProxyBlockEntityRenderer;
import thaumcraft.client.renderers.entity.AspectOrbRenderer;
import thaumcraft.client.renderers.entity.CrimsonAwakeningRenderer;
import thaumcraft.client.renderers.entity.CrimsonEnergyOrbRenderer;
import thaumcraft.client.renderers.entity.CrimsonHierophantRenderer;
import thaumcraft.client.renderers.entity.FallingTaintRenderer;
import thaumcraft.client.renderers.entity.FireBatRenderer;
import thaumcraft.client.renderers.entity.FrostShardRenderer;
import thaumcraft.client.renderers.entity.GolemBobberRenderer;
import thaumcraft.client.renderers.entity.LegacyArrowRenderer;
import thaumcraft.client.renderers.entity.LegacyEldritchOrbRenderer;
import thaumcraft.client.renderers.entity.LegacySpriteProjectileRenderer;
import thaumcraft.client.renderers.entity.LegacyThaumcraftMobRenderer;
import thaumcraft.client.renderers.entity.MindSpiderRenderer;
import thaumcraft.client.renderers.entity.ParticleOnlyProjectileRenderer;
import thaumcraft.client.renderers.entity.PrimalArrowRenderer;
import thaumcraft.client.renderers.entity.PrimalOrbRenderer;
import thaumcraft.client.renderers.entity.RevealingGogglesCurioRenderer;
import thaumcraft.client.renderers.entity.SpecialItemRenderer;
import thaumcraft.client.renderers.entity.ThaumcraftGolemRenderer;
import thaumcraft.client.renderers.entity.WispRenderer;
import thaumcraft.client.renderers.item.ArcaneWorkbenchItemRenderer;
import thaumcraft.client.renderers.item.AuraNodeItemRenderer;
import thaumcraft.client.renderers.item.BannerItemRenderer;
import thaumcraft.client.renderers.item.CrimsonBladeItemRenderer;
import thaumcraft.client.renderers.item.CrystalClusterItemRenderer;
import thaumcraft.client.renderers.item.EssentiaReservoirItemRenderer;
import thaumcraft.client.renderers.item.HungryChestItemRenderer;
import thaumcraft.client.renderers.item.InfusionMatrixItemRenderer;
import thaumcraft.client.renderers.item.JarItemRenderer;
import thaumcraft.client.renderers.item.LegacyMachineItemRenderer;
import thaumcraft.client.renderers.item.NodeDeviceItemRenderer;
import thaumcraft.client.renderers.item.PlacedMachineItemRenderer;
import thaumcraft.client.renderers.item.ResearchTableItemRenderer;
import thaumcraft.client.renderers.item.ThaumometerItemRenderer;
import thaumcraft.client.renderers.item.TravelingTrunkItemRenderer;
import thaumcraft.client.renderers.item.WandCastingClientItemExtensions;
import thaumcraft.client.renderers.item.WandItemRenderer;
import thaumcraft.client.renderers.models.gear.CultistKnightArmorModel;
import thaumcraft.client.renderers.models.gear.CultistLeaderArmorModel;
import thaumcraft.client.renderers.models.gear.CultistPlateArmorClientItemExtensions;
import thaumcraft.client.renderers.models.gear.FortressArmorClientItemExtensions;
import thaumcraft.client.renderers.models.gear.FortressArmorModel;
import thaumcraft.client.renderers.models.gear.RobeArmorClientItemExtensions;
import thaumcraft.client.renderers.models.gear.RobeArmorModel;
import thaumcraft.client.sound.InfusionMatrixLoopSound;
import thaumcraft.client.tooltip.ScannedAspectClientTooltip;
import thaumcraft.client.tooltip.ScannedAspectTooltip;
import thaumcraft.common.ClientVisualHooks;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.items.SinisterLodestoneItem;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMenuTypes;
import thaumcraft.common.registry.TCParticles;

import top.theillusivec4.curios.api.client.CuriosRendererRegistry;

@EventBusSubscriber(modid = "thaumcraft", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TCClientSetup {
    /**
     * Bound to F by default. Language files must define the translation key and the category key
     * for the controls screen to show readable text, and the mapping takes input only after
     * registerKeyMappings has given this same instance to the event.
     */
    public static final KeyMapping CHANGE_WAND_FOCUS = new KeyMapping(
            "key.thaumcraft.change_wand_focus",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F,
            "key.categories.thaumcraft"
    );
    /**
     * Defaults to V. The player's saved binding is stored in the options file under the
     * translation key, so changing the key string loses any rebinding players have made.
     */
    public static final KeyMapping PREVIEW_VOID_RIFT = new KeyMapping(
            "key.thaumcraft.preview_void_rift",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            "key.categories.thaumcraft"
    );
    /**
     * Defaults to H. Its translation key follows the field name, unlike TOGGLE_WAND_AREA below.
     */
    public static final KeyMapping TOGGLE_HOVER_HARNESS = new KeyMapping(
            "key.thaumcraft.toggle_hover_harness",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "key.categories.thaumcraft"
    );
    /**
     * Defaults to G. Its translation key is misc_wand_toggle and not a name built from the field,
     * so language entries and saved bindings use that string.
     */
    public static final KeyMapping TOGGLE_WAND_AREA = new KeyMapping(
            "key.thaumcraft.misc_wand_toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.thaumcraft"
    );
    /**
     * Defaults to N. All five mappings share one category key, which groups them under a single
     * heading in the controls screen.
     */
    public static final KeyMapping TOGGLE_REVEALING_NIGHT_VISION = new KeyMapping(
            "key.thaumcraft.toggle_revealing_night_vision",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            "key.categories.thaumcraft"
    );

    /**
     * Item renderers shared by the extension objects built in registerClientExtensions. They start
     * null and are created there on the first call. The null checks mean a later call reuses the
     * existing objects, so each of these fields holds one renderer for as long as the class is
     * loaded.
     */
    private static AuraNodeItemRenderer auraNodeItemRenderer;
    private static CrystalClusterItemRenderer crystalClusterRenderer;
    private static JarItemRenderer jarItemRenderer;
    private static ThaumometerItemRenderer thaumometerRenderer;
    private static WandItemRenderer wandItemRenderer;
    private static CrimsonBladeItemRenderer crimsonBladeRenderer;
    private static LegacyMachineItemRenderer legacyMachineItemRenderer;
    private static PlacedMachineItemRenderer placedMachineItemRenderer;
    private static HungryChestItemRenderer hungryChestItemRenderer;
    private static ResearchTableItemRenderer researchTableItemRenderer;
    private static InfusionMatrixItemRenderer infusionMatrixItemRenderer;
    private static NodeDeviceItemRenderer nodeDeviceItemRenderer;
    private static ArcaneWorkbenchItemRenderer arcaneWorkbenchItemRenderer;
    private static EssentiaReservoirItemRenderer essentiaReservoirItemRenderer;
    private static TravelingTrunkItemRenderer travelingTrunkItemRenderer;
    private static BannerItemRenderer bannerItemRenderer;

    /**
     * Binds the client-side sky and fog behaviour to the id thaumcraft:outer_lands, which is the
     * value a dimension type's effects location must name to get OuterLandsDimensionEffects.
     */
    @SubscribeEvent
    public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        // A single shared effects object is created, so every dimension using this id draws
        // through the same instance.
        event.register(ResourceLocation.fromNamespaceAndPath("thaumcraft", "outer_lands"), new OuterLandsDimensionEffects());
    }

    /**
     * All members are static, and the private constructor keeps other code from creating
     * instances.
     */
    private TCClientSetup() {
    }

    /**
     * Runs during client setup, after registration has finished, so the .get() calls on TCItems
     * and TCBlocks entries in the queued work resolve to registered objects.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Handlers for FMLClientSetupEvent can run in parallel with other mods. enqueueWork runs
        // this block on the main thread instead, which keeps the writes to shared static maps
        // behind ItemProperties and ItemBlockRenderTypes off the worker threads.
        event.enqueueWork(() -> {
            // Gives this mod a config screen in NeoForge's mod list, using the generic
            // ConfigurationScreen. If no container with id thaumcraft is found, the Optional is
            // empty and nothing is registered. The factory ignores its own modContainer argument
            // and uses the captured container.
            ModList.get().getModContainerById("thaumcraft")
                    .ifPresent(container -> container.registerExtensionPoint(
                            IConfigScreenFactory.class,
                            (IConfigScreenFactory) (modContainer, parent) -> new ConfigurationScreen(container, parent)));
            // Hands TCClientPayloadHandler::handle to TCNetwork as a function reference, supplied
            // from this client-only subscriber so the handler is installed only on the client.
            TCNetwork.installClientPayloadSink(TCClientPayloadHandler::handle);
            // Registers RevealingGogglesCurioRenderer with the Curios library for the revealing
            // goggles item. The constructor reference is the factory Curios calls to get the
            // renderer for the goggles when they are worn in a curio slot.
            CuriosRendererRegistry.register(
                    TCItems.GOGGLES_REVEALING.get(),
                    RevealingGogglesCurioRenderer::new
            );
            // Hands three client-side callbacks to ClientVisualHooks as method references, in the
            // parameter order that install declares: WarpVisualEffects::triggerShortMist,
            // ElementalPickaxeScanRenderer::scan and InfusionMatrixLoopSound::play.
            ClientVisualHooks.install(
                    WarpVisualEffects::triggerShortMist,
                    ElementalPickaxeScanRenderer::scan,
                    InfusionMatrixLoopSound::play
            );
            // The item property thaumcraft:active reads 1.0 while SinisterLodestoneItem.isActive
            // is true for the stack, and 0.0 otherwise. A model override matches once the property
            // reaches its listed value, so an override keyed on active with value 1 applies to an
            // active lodestone, and an inactive one keeps the base model.
            ItemProperties.register(
                    TCItems.SINISTER_LODESTONE.get(),
                    ResourceLocation.fromNamespaceAndPath("thaumcraft", "active"),
                    (stack, level, entity, seed) -> SinisterLodestoneItem.isActive(stack) ? 1.0F : 0.0F
            );
            // The two ids are built once and shared by all eight golem items below. Properties are
            // stored per item and then per id, so each item still gets its own entry under the
            // same name.
            ResourceLocation advanced = ResourceLocation.fromNamespaceAndPath("thaumcraft", "advanced");
            ResourceLocation core = ResourceLocation.fromNamespaceAndPath("thaumcraft", "core");
            // Each golem material item gets both flags, and the flags are independent, so there
            // are four combinations. A plain golem reads advanced 0 and core 0, an advanced golem
            // without a core reads advanced 1 and core 0, and so on, which lets the item model
            // pick a separate override for each pairing.
            for (Item golem : new Item[] {
                    TCItems.GOLEM_STRAW.get(),
                    TCItems.GOLEM_WOOD.get(),
                    TCItems.GOLEM_TALLOW.get(),
                    TCItems.GOLEM_CLAY.get(),
                    TCItems.GOLEM_FLESH.get(),
                    TCItems.GOLEM_STONE.get(),
                    TCItems.GOLEM_IRON.get(),
                    TCItems.GOLEM_THAUMIUM.get()
            }) {
                // 1.0 when TC4ItemVisualData.isAdvancedGolem accepts the stack, else 0.0. The
                // level, entity and seed arguments go unused, so the value depends only on the
                // stack.
                ItemProperties.register(
                        golem,
                        advanced,
                        (stack, level, entity, seed) -> TC4ItemVisualData.isAdvancedGolem(stack) ? 1.0F : 0.0F
                );
                // Same shape for the core flag, driven by TC4ItemVisualData.hasGolemCore.
                ItemProperties.register(
                        golem,
                        core,
                        (stack, level, entity, seed) -> TC4ItemVisualData.hasGolemCore(stack) ? 1.0F : 0.0F
                );
            }
            // The magic mirror and the essentia mirror items share one linked id and the same
            // predicate, so both switch to their linked model under the same rule.
            ResourceLocation linked = ResourceLocation.fromNamespaceAndPath("thaumcraft", "linked");
            ItemProperties.register(
                    TCItems.MAGIC_MIRROR.get(),
                    linked,
                    (stack, level, entity, seed) -> TC4ItemVisualData.isLinkedMirror(stack) ? 1.0F : 0.0F
            );
            ItemProperties.register(
                    TCItems.ESSENTIA_MIRROR.get(),
                    linked,
                    (stack, level, entity, seed) -> TC4ItemVisualData.isLinkedMirror(stack) ? 1.0F : 0.0F
            );
            // Chooses each block's chunk render layer. The translucent layer blends partly
            // see-through faces with whatever lies behind them, as needed for glass, jar walls,
            // fluids and gas. Blocks not listed here keep the layer their models choose, which by
            // default is solid, where transparent texels are drawn opaque.
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.WARDED_GLASS.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.JAR_OF_ESSENTIA.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.VOID_JAR_OF_ESSENTIA.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.NODE_IN_A_JAR.get(), RenderType.translucent());
            // cutout discards fully transparent texels with no blending or sorting. This suits
            // machine models with open frames and is cheaper than translucent.
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ARCANE_ALEMBIC.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.THAUMATORIUM.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.THAUMATORIUM_TOP.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ARCANE_LIFTER.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.BELLOWS.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_CENTRIFUGE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_CRYSTALLIZER.get(), RenderType.cutout());
            // Both essentia reservoirs and both mirror blocks go back to translucent, because
            // their faces have to blend rather than just show holes.
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_RESERVOIR.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CREATIVE_ESSENTIA_RESERVOIR.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_MIRROR.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.MAGIC_MIRROR.get(), RenderType.translucent());
            // Flux goo and flux gas, like the purifying fluid further down, are translucent so
            // their faces blend with the blocks behind them.
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.FLUX_GOO.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.FLUX_GAS.get(), RenderType.translucent());
            // The tube family, from plain tube to restrict, shares cutout, so every tube variant
            // draws its open parts the same way.
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_TUBE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_VALVE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_BUFFER.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_FILTER.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_ONEWAY.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ESSENTIA_RESTRICT.get(), RenderType.cutout());
            // Saplings, flowers, the manashroom, the ethereal bloom, the sixteen candle colours
            // and the mana pod all use cutout, which fits textures whose texels are either opaque
            // or clear.
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.GREATWOOD_SAPLING.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.SILVERWOOD_SAPLING.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.SHIMMERLEAF.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CINDERPEARL.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.MANASHROOM.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.ETHEREAL_BLOOM.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_WHITE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_ORANGE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_MAGENTA.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_LIGHT_BLUE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_YELLOW.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_LIME.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_PINK.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_GRAY.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_LIGHT_GRAY.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_CYAN.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_PURPLE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_BLUE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_BROWN.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_GREEN.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_RED.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.CANDLE_BLACK.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.MANA_POD.get(), RenderType.cutout());
            // Purifying fluid and taint fibres join the translucent group. Each call only sets one
            // block's entry, so the order of these calls has no effect.
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.PURIFYING_FLUID.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.TAINT_FIBRES.get(), RenderType.translucent());
            // The leaves use cutoutMipped, which keeps the alpha test but samples mipmaps, so
            // distant leaves look less noisy than they would with plain cutout.
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.GREATWOOD_LEAVES.get(), RenderType.cutoutMipped());
            ItemBlockRenderTypes.setRenderLayer(TCBlocks.SILVERWOOD_LEAVES.get(), RenderType.cutoutMipped());
        });
    }

    /**
     * Maps the data-side tooltip component class to the client object that draws it. A
     * ScannedAspectTooltip in an item's tooltip is turned into a ScannedAspectClientTooltip
     * through that class's constructor.
     */
    @SubscribeEvent
    public static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(ScannedAspectTooltip.class, ScannedAspectClientTooltip::new);
    }

    /**
     * Binds each particle type to a provider that receives the sprite set named in that type's
     * particle definition JSON. Several types reuse one particle class through different
     * providers. For example, the nitor sparkle and the two nitor wisps use extra provider classes
     * on LegacySparkleParticle and LegacyWispParticle.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Each Provider::new reference is called once with the type's SpriteSet when the particle
        // engine loads its sprites, not when this line runs.
        event.registerSpriteSet(TCParticles.ZEPHYR_SMOKE.get(), ZephyrSmokeParticle.Provider::new);
        event.registerSpriteSet(TCParticles.STREAM_BUBBLE.get(), StreamBubbleParticle.Provider::new);
        event.registerSpriteSet(TCParticles.ALCHEMY_SLIMY_BUBBLE.get(), AlchemySlimyBubbleParticle.Provider::new);
        event.registerSpriteSet(TCParticles.EARTH_SPARKLE.get(), EarthSparkleParticle.Provider::new);
        event.registerSpriteSet(TCParticles.FOLLOWING_SPARKLE.get(), FollowingSparkleParticle.Provider::new);
        event.registerSpriteSet(TCParticles.BLOCK_RUNE.get(), BlockRuneParticle.Provider::new);
        event.registerSpriteSet(TCParticles.VENT.get(), VentParticle.Provider::new);
        event.registerSpriteSet(TCParticles.LEGACY_WISP.get(), LegacyWispParticle.Provider::new);
        event.registerSpriteSet(TCParticles.LEGACY_SPARKLE.get(), LegacySparkleParticle.Provider::new);
        event.registerSpriteSet(TCParticles.NITOR_SPARKLE.get(), LegacySparkleParticle.NitorProvider::new);
        event.registerSpriteSet(TCParticles.NITOR_WISP_LARGE.get(), LegacyWispParticle.NitorLargeProvider::new);
        event.registerSpriteSet(TCParticles.NITOR_WISP_SMALL.get(), LegacyWispParticle.NitorSmallProvider::new);
        event.registerSpriteSet(TCParticles.FIREBALL_TRAIL.get(), FireballTrailParticle.Provider::new);
        event.registerSpriteSet(TCParticles.FROST_SHARD_FRAGMENT.get(), FrostShardFragmentParticle.Provider::new);
        event.registerSpriteSet(TCParticles.EARTH_SHOCK_SPARK.get(), EarthShockSparkParticle.Provider::new);
        event.registerSpriteSet(TCParticles.LOCK_SPARKLE.get(), LockSparkleParticle.Provider::new);
        event.registerSpriteSet(TCParticles.LEGACY_GENERIC.get(), LegacyGenericParticle.Provider::new);
        event.registerSpriteSet(TCParticles.SMOKE_SPIRAL.get(), SmokeSpiralParticle.Provider::new);
        event.registerSpriteSet(TCParticles.ESSENTIA_TRAIL.get(), EssentiaTrailParticle.Provider::new);
        event.registerSpriteSet(TCParticles.SCORCH.get(), ScorchParticle.Provider::new);
        event.registerSpriteSet(TCParticles.SWARM.get(), SwarmParticle.Provider::new);
        event.registerSpriteSet(TCParticles.SHIELD_RUNE.get(), ShieldRuneParticle.Provider::new);
        event.registerSpriteSet(TCParticles.SONIC.get(), SonicParticle.Provider::new);
        event.registerSpriteSet(TCParticles.TAINT_DROPLET.get(), TaintDropletParticle.Provider::new);
        // PRIMAL_BURST_WISPS is a list of particle types that share one particle class. The list
        // position becomes the provider's colorType, so entry 0 gets colorType 0 and entry 3 gets
        // colorType 3, and reordering the list changes which colour each type uses.
        for (int index = 0; index < TCParticles.PRIMAL_BURST_WISPS.size(); index++) {
            // Copied into a final local because the lambda can capture only effectively final
            // variables, and index changes on every pass.
            final int colorType = index;
            // A lambda is needed here rather than a constructor reference, because the provider
            // takes colorType as a second argument alongside the sprites.
            event.registerSpriteSet(
                    TCParticles.PRIMAL_BURST_WISPS.get(index).get(),
                    sprites -> new PrimalBurstWispParticle.Provider(sprites, colorType)
            );
        }
    }

    /**
     * Registering is what makes each mapping show up in the controls screen and pick up its saved
     * binding. The KeyMapping objects themselves already exist, created when the class loaded.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(CHANGE_WAND_FOCUS);
        event.register(PREVIEW_VOID_RIFT);
        event.register(TOGGLE_HOVER_HARNESS);
        event.register(TOGGLE_WAND_AREA);
        event.register(TOGGLE_REVEALING_NIGHT_VISION);
    }

    /**
     * Registers the mesh builders for model layers that renderers bake through their context. A
     * renderer that bakes a layer not registered here fails when it is created, so each LAYER
     * constant used by the hungry chest renderer or an armor model needs its pair in this method.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(
                HungryChestBlockEntityRenderer.LAYER,
                HungryChestBlockEntityRenderer::createLegacyLayer
        );
        // The four armor models follow the same LAYER and createBodyLayer pairing. The hungry
        // chest builds its layer with createLegacyLayer.
        event.registerLayerDefinition(FortressArmorModel.LAYER, FortressArmorModel::createBodyLayer);
        event.registerLayerDefinition(RobeArmorModel.LAYER, RobeArmorModel::createBodyLayer);
        event.registerLayerDefinition(CultistKnightArmorModel.LAYER, CultistKnightArmorModel::createBodyLayer);
        event.registerLayerDefinition(CultistLeaderArmorModel.LAYER, CultistLeaderArmorModel::createBodyLayer);
    }

    /**
     * Supplies a renderer factory for each entity and block entity type. The constructor
     * references and lambdas run later with a renderer context, not now, so they can bake the
     * layers and models registered elsewhere in this class. When several types share one renderer
     * class, each type still gets its own instance from its own factory call.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // An entity type that can appear on the client without an entry here has no renderer to
        // draw it, so every new client-visible entity type needs a line in this method.
        event.registerEntityRenderer(TCEntityTypes.ASPECT_ORB.get(), AspectOrbRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.CRIMSON_HIEROPHANT.get(), CrimsonHierophantRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.CRIMSON_ENERGY_ORB.get(), CrimsonEnergyOrbRenderer::new);
        // Orbs that share LegacySpriteProjectileRenderer pick their look by Mode. The golem orb
        // and the shock orb both use ELECTRIC, the explosive orb uses EXPLOSIVE and the ember uses
        // EMBER.
        event.registerEntityRenderer(TCEntityTypes.GOLEM_ORB.get(),
                context -> new LegacySpriteProjectileRenderer<>(context, LegacySpriteProjectileRenderer.Mode.ELECTRIC));
        event.registerEntityRenderer(TCEntityTypes.ELDRITCH_ORB.get(), LegacyEldritchOrbRenderer::new);
        // The special and permanent item entities share SpecialItemRenderer. The following and
        // grate item entities use the vanilla ItemEntityRenderer, whose generic bound requires
        // these two entity types to be item entities.
        event.registerEntityRenderer(TCEntityTypes.SPECIAL_ITEM.get(), SpecialItemRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.PERMANENT_ITEM.get(), SpecialItemRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.FOLLOWING_ITEM.get(), ItemEntityRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.ITEM_GRATE_ENTITY.get(), ItemEntityRenderer::new);
        // The alumentum projectile, and the pech blast further down, use
        // ParticleOnlyProjectileRenderer.
        event.registerEntityRenderer(TCEntityTypes.ALUMENTUM.get(), ParticleOnlyProjectileRenderer::new);
        // The vanilla ThrownItemRenderer draws the bottled taint as an item sprite. Its generic
        // bound requires the entity to supply the item it displays.
        event.registerEntityRenderer(TCEntityTypes.BOTTLED_TAINT.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.SHOCK_ORB.get(),
                context -> new LegacySpriteProjectileRenderer<>(context, LegacySpriteProjectileRenderer.Mode.ELECTRIC));
        event.registerEntityRenderer(TCEntityTypes.EXPLOSIVE_ORB.get(),
                context -> new LegacySpriteProjectileRenderer<>(context, LegacySpriteProjectileRenderer.Mode.EXPLOSIVE));
        event.registerEntityRenderer(TCEntityTypes.EMBER.get(),
                context -> new LegacySpriteProjectileRenderer<>(context, LegacySpriteProjectileRenderer.Mode.EMBER));
        event.registerEntityRenderer(TCEntityTypes.PECH_BLAST.get(), ParticleOnlyProjectileRenderer::new);
        // The dart and the primal arrow have separate renderer classes, LegacyArrowRenderer and
        // PrimalArrowRenderer.
        event.registerEntityRenderer(TCEntityTypes.DART.get(), LegacyArrowRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.PRIMAL_ARROW.get(), PrimalArrowRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.PRIMAL_ORB.get(), PrimalOrbRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.FROST_SHARD.get(), FrostShardRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.FALLING_TAINT.get(), FallingTaintRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.GOLEM.get(), ThaumcraftGolemRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.GOLEM_BOBBER.get(), GolemBobberRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.WISP.get(), WispRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.FIRE_BAT.get(), FireBatRenderer::new);
        event.registerEntityRenderer(TCEntityTypes.MIND_SPIDER.get(), MindSpiderRenderer::new);
        // Each type returned by TCEntityTypes.legacyMobTypes gets its own
        // LegacyThaumcraftMobRenderer, so a legacy mob type added to that list is covered without
        // a new line here.
        for (Supplier<EntityType<LegacyThaumcraftMobEntity>> type : TCEntityTypes.legacyMobTypes()) {
            event.registerEntityRenderer(type.get(), LegacyThaumcraftMobRenderer::new);
        }

        // Block entity renderers follow the same pattern. A block entity type with no entry here
        // is simply not drawn by a renderer, though its block model still shows.
        event.registerBlockEntityRenderer(TCBlockEntityTypes.AURA_NODE.get(), AuraNodeBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ADVANCED_ALCHEMICAL_FURNACE.get(), AdvancedAlchemicalFurnaceBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_WORKBENCH.get(), ArcaneWorkbenchBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_ALEMBIC.get(), ArcaneAlembicBlockEntityRenderer::new);
        // Three lamp block entity types, the plain, growth and fertility lamps, share
        // ArcaneLampBlockEntityRenderer.
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_LAMP.get(), ArcaneLampBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_LAMP_GROWTH.get(), ArcaneLampBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_LAMP_FERTILITY.get(), ArcaneLampBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.BELLOWS.get(), BellowsBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.BRAIN_JAR.get(), BrainJarBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.CRUCIBLE.get(), CrucibleBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.CRYSTAL_CLUSTER.get(), CrystalClusterBlockEntityRenderer::new);
        // The eldritch altar and the eldritch cap both use EldritchCapBlockEntityRenderer.
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ELDRITCH_ALTAR.get(), EldritchCapBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ELDRITCH_CAP.get(), EldritchCapBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ELDRITCH_OBELISK.get(), EldritchObeliskBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ELDRITCH_CRAB_SPAWNER.get(), EldritchCrabSpawnerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ELDRITCH_CRYSTAL.get(), EldritchCrystalBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ELDRITCH_LOCK.get(), EldritchLockBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ELDRITCH_NOTHING.get(), EldritchNothingBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.DECONSTRUCTION_TABLE.get(), DeconstructionTableBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ESSENTIA_CENTRIFUGE.get(), EssentiaCentrifugeBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ESSENTIA_CRYSTALLIZER.get(), EssentiaCrystallizerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ESSENTIA_RESERVOIR.get(), EssentiaReservoirBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ESSENTIA_TUBE.get(), EssentiaTubeBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ESSENTIA_MIRROR.get(), EssentiaMirrorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.MAGIC_MIRROR.get(), MagicMirrorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.VIS_RELAY.get(), VisRelayBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.MAGIC_WORKBENCH_CHARGER.get(), MagicWorkbenchChargerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.WAND_RECHARGE_PEDESTAL.get(), WandRechargePedestalBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.PORTABLE_HOLE.get(), PortableHoleBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.WARDED_PROXY.get(), WardedProxyBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ELDRITCH_PORTAL.get(), EldritchPortalBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.THAUMATORIUM.get(), ThaumatoriumBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ESSENTIA_JAR.get(), JarBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.NODE_IN_A_JAR.get(), NodeJarBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.NODE_STABILIZER.get(), NodeStabilizerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.NODE_TRANSDUCER.get(), NodeTransducerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.RESEARCH_TABLE.get(), ResearchTableBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.PEDESTAL.get(), PedestalBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.INFUSION_MATRIX.get(), InfusionMatrixBlockEntityRenderer::new);
        // The hungry chest renderer is the one that bakes the layer registered in
        // registerLayerDefinitions.
        event.registerBlockEntityRenderer(TCBlockEntityTypes.HUNGRY_CHEST.get(), HungryChestBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ITEM_GRATE.get(), ItemGrateBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_BORE.get(), ArcaneBoreBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ARCANE_BORE_BASE.get(), ArcaneBoreBaseBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.FLUX_SCRUBBER.get(), FluxScrubberBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.ETHEREAL_BLOOM.get(), EtherealBloomBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.MANA_POD.get(), ManaPodBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.BANNER.get(), BannerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(TCBlockEntityTypes.FOCAL_MANIPULATOR.get(), FocalManipulatorBlockEntityRenderer::new);
    }

    /**
     * Models that no block state or item definition points to are loaded and baked only when they
     * are named here. That makes the models under these ids available from the model manager after
     * baking.
     */
    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // WandItemRenderer.SILVERWOOD_THAUMIUM_SCEPTER_BASE_MODEL and FrostShardRenderer.MODEL are
        // the only extra models registered.
        event.register(WandItemRenderer.SILVERWOOD_THAUMIUM_SCEPTER_BASE_MODEL);
        event.register(FrostShardRenderer.MODEL);
    }

    /**
     * Runs over every baked model once baking is done. replaceAll keeps each entry's key and swaps
     * the value only for infused stone locations, passing the original model to
     * InfusedStoneBakedModel.
     */
    @SubscribeEvent
    public static void modifyBakedModels(ModelEvent.ModifyBakingResult event) {
        // location.id() drops the variant part, so every variant of a matching model is wrapped.
        // For example, thaumcraft:fire_infused_stone with any block-state variant, or with the
        // inventory variant, has id thaumcraft:fire_infused_stone and matches, while
        // minecraft:stone fails the namespace test and is left as it was.
        event.getModels().replaceAll((location, model) -> isInfusedStoneModel(location.id())
                ? new InfusedStoneBakedModel(model)
                : model);
    }

    /**
     * True only for namespace thaumcraft with one of six exact paths. Any other path, including
     * one that adds a prefix or suffix to these names, returns false.
     */
    private static boolean isInfusedStoneModel(ResourceLocation location) {
        // Models from other namespaces return here without reaching the switch.
        if (!"thaumcraft".equals(location.getNamespace())) {
            return false;
        }
        // Adding a new infused stone element means adding its path to this case list. Otherwise
        // its model is left unwrapped.
        return switch (location.getPath()) {
            case "air_infused_stone", "fire_infused_stone", "water_infused_stone", "earth_infused_stone",
                    "order_infused_stone", "entropy_infused_stone" -> true;
            default -> false;
        };
    }

    /**
     * Adds the crimson awakening armor layer to player renderers.
     */
    @SuppressWarnings("unchecked")
    @SubscribeEvent
    public static void addEntityLayers(EntityRenderersEvent.AddLayers event) {
        // getSkins lists the player model types, the wide-arm and slim-arm ones. Each type has its
        // own PlayerRenderer, so the layer has to be added to every one for all players to show
        // it.
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = (PlayerRenderer) event.getSkin(skin);
            // A model type with no renderer returns null and is skipped instead of failing the
            // whole handler.
            if (renderer != null) {
                // The raw RenderLayerParent cast lets the layer's constructor accept the renderer
                // without its generic arguments. It causes the unchecked warning suppressed on
                // this method.
                renderer.addLayer(new CrimsonAwakeningRenderer.PlayerArmorLayer((RenderLayerParent) renderer));
            }
        }
    }

    /**
     * Maps each menu type to a screen constructor. When the server opens a menu, the client builds
     * the screen through this table, and a menu type with no entry here cannot show a screen.
     */
    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each lambda passes the menu, the player inventory and the title straight through, so the
        // screen class must accept exactly this argument order.
        event.register(TCMenuTypes.ALCHEMICAL_FURNACE.get(),
                (menu, playerInventory, title) -> new AlchemicalFurnaceScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.ARCANE_WORKBENCH.get(),
                (menu, playerInventory, title) -> new ArcaneWorkbenchScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.DECONSTRUCTION_TABLE.get(),
                (menu, playerInventory, title) -> new DeconstructionTableScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.RESEARCH_TABLE.get(),
                (menu, playerInventory, title) -> new ResearchTableScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.THAUMATORIUM.get(),
                (menu, playerInventory, title) -> new ThaumatoriumScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.ARCANE_BORE.get(),
                (menu, playerInventory, title) -> new ArcaneBoreScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.HAND_MIRROR.get(),
                (menu, playerInventory, title) -> new HandMirrorScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.FOCAL_MANIPULATOR.get(),
                (menu, playerInventory, title) -> new FocalManipulatorScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.TRAVELING_TRUNK.get(),
                (menu, playerInventory, title) -> new TravelingTrunkScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.PECH.get(),
                (menu, playerInventory, title) -> new PechScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.GOLEM.get(),
                (menu, playerInventory, title) -> new GolemScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.FOCUS_POUCH.get(),
                (menu, playerInventory, title) -> new FocusPouchScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.HOVER_HARNESS.get(),
                (menu, playerInventory, title) -> new HoverHarnessScreen(menu, playerInventory, title));
        event.register(TCMenuTypes.SPA.get(),
                (menu, playerInventory, title) -> new SpaScreen(menu, playerInventory, title));
    }

    /**
     * Block tints are registered in TCClientColors, and this handler only forwards the event.
     */
    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        TCClientColors.registerBlockColors(event);
    }

    /**
     * Item tints likewise go through TCClientColors.registerItemColors.
     */
    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        TCClientColors.registerItemColors(event);
    }

    /**
     * Attaches client extensions to items: custom renderers, an arm pose and armor models. One
     * extension object can be handed to several items in a single registerItem call, and through
     * it they share one renderer.
     */
    @SuppressWarnings({"CodeBlock2Expr", "unchecked"})
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Only the first call constructs the renderers; later calls skip every branch and go
        // straight to building the extension objects.
        if (auraNodeItemRenderer == null) {
            auraNodeItemRenderer = new AuraNodeItemRenderer();
        }
        if (crystalClusterRenderer == null) {
            crystalClusterRenderer = new CrystalClusterItemRenderer();
        }
        if (jarItemRenderer == null) {
            jarItemRenderer = new JarItemRenderer();
        }
        if (thaumometerRenderer == null) {
            thaumometerRenderer = new ThaumometerItemRenderer();
        }
        if (wandItemRenderer == null) {
            wandItemRenderer = new WandItemRenderer();
        }
        if (crimsonBladeRenderer == null) {
            crimsonBladeRenderer = new CrimsonBladeItemRenderer();
        }
        if (legacyMachineItemRenderer == null) {
            legacyMachineItemRenderer = new LegacyMachineItemRenderer();
        }
        if (placedMachineItemRenderer == null) {
            placedMachineItemRenderer = new PlacedMachineItemRenderer();
        }
        if (hungryChestItemRenderer == null) {
            hungryChestItemRenderer = new HungryChestItemRenderer();
        }
        if (bannerItemRenderer == null) {
            bannerItemRenderer = new BannerItemRenderer();
        }
        if (researchTableItemRenderer == null) {
            researchTableItemRenderer = new ResearchTableItemRenderer();
        }
        if (infusionMatrixItemRenderer == null) {
            infusionMatrixItemRenderer = new InfusionMatrixItemRenderer();
        }
        if (nodeDeviceItemRenderer == null) {
            nodeDeviceItemRenderer = new NodeDeviceItemRenderer();
        }
        if (arcaneWorkbenchItemRenderer == null) {
            arcaneWorkbenchItemRenderer = new ArcaneWorkbenchItemRenderer();
        }
        if (essentiaReservoirItemRenderer == null) {
            essentiaReservoirItemRenderer = new EssentiaReservoirItemRenderer();
        }
        if (travelingTrunkItemRenderer == null) {
            travelingTrunkItemRenderer = new TravelingTrunkItemRenderer();
        }

        // Each anonymous extension reads its static field when getCustomRenderer is called, not
        // when the extension is built. It returns whatever renderer the field holds at that
        // moment.
        IClientItemExtensions crystalClusterExtensions = new IClientItemExtensions() {
            @Override
            public CrystalClusterItemRenderer getCustomRenderer() {
                return crystalClusterRenderer;
            }
        };
        // The wand extension receives its renderer as a constructor argument, unlike the anonymous
        // extensions that read a field on each call.
        IClientItemExtensions wandExtensions = new WandCastingClientItemExtensions(wandItemRenderer);
        IClientItemExtensions crimsonBladeExtensions = new IClientItemExtensions() {
            @Override
            public CrimsonBladeItemRenderer getCustomRenderer() {
                return crimsonBladeRenderer;
            }
        };
        IClientItemExtensions jarExtensions = new IClientItemExtensions() {
            @Override
            public JarItemRenderer getCustomRenderer() {
                return jarItemRenderer;
            }
        };
        // Besides its renderer, the thaumometer extension overrides the holding arm pose.
        IClientItemExtensions thaumometerExtensions = new IClientItemExtensions() {
            @Override
            public ThaumometerItemRenderer getCustomRenderer() {
                return thaumometerRenderer;
            }

            // The deprecation warning is suppressed because this getArmPose overload is deprecated
            // in IClientItemExtensions.
            @SuppressWarnings("deprecation")
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                // Returned for any entity, hand and stack, so anyone holding a thaumometer raises
                // both arms as if aiming a loaded crossbow.
                return HumanoidModel.ArmPose.CROSSBOW_HOLD;
            }
        };
        IClientItemExtensions auraNodeExtensions = new IClientItemExtensions() {
            @Override
            public AuraNodeItemRenderer getCustomRenderer() {
                return auraNodeItemRenderer;
            }
        };
        IClientItemExtensions legacyMachineExtensions = new IClientItemExtensions() {
            @Override
            public LegacyMachineItemRenderer getCustomRenderer() {
                return legacyMachineItemRenderer;
            }
        };
        IClientItemExtensions placedMachineExtensions = new IClientItemExtensions() {
            @Override
            public PlacedMachineItemRenderer getCustomRenderer() {
                return placedMachineItemRenderer;
            }
        };
        IClientItemExtensions hungryChestExtensions = new IClientItemExtensions() {
            @Override
            public HungryChestItemRenderer getCustomRenderer() {
                return hungryChestItemRenderer;
            }
        };
        IClientItemExtensions bannerExtensions = new IClientItemExtensions() {
            @Override
            public BannerItemRenderer getCustomRenderer() {
                return bannerItemRenderer;
            }
        };
        IClientItemExtensions researchTableExtensions = new IClientItemExtensions() {
            @Override
            public ResearchTableItemRenderer getCustomRenderer() {
                return researchTableItemRenderer;
            }
        };
        IClientItemExtensions infusionMatrixExtensions = new IClientItemExtensions() {
            @Override
            public InfusionMatrixItemRenderer getCustomRenderer() {
                return infusionMatrixItemRenderer;
            }
        };
        IClientItemExtensions nodeDeviceExtensions = new IClientItemExtensions() {
            @Override
            public NodeDeviceItemRenderer getCustomRenderer() {
                return nodeDeviceItemRenderer;
            }
        };
        IClientItemExtensions arcaneWorkbenchExtensions = new IClientItemExtensions() {
            @Override
            public ArcaneWorkbenchItemRenderer getCustomRenderer() {
                return arcaneWorkbenchItemRenderer;
            }
        };
        IClientItemExtensions essentiaReservoirExtensions = new IClientItemExtensions() {
            @Override
            public EssentiaReservoirItemRenderer getCustomRenderer() {
                return essentiaReservoirItemRenderer;
            }
        };
        IClientItemExtensions travelingTrunkExtensions = new IClientItemExtensions() {
            @Override
            public TravelingTrunkItemRenderer getCustomRenderer() {
                return travelingTrunkItemRenderer;
            }
        };
        // Armor extensions select their model by the argument passed in. Fortress armor has its
        // own class with no argument, one RobeArmorClientItemExtensions class covers three robe
        // styles, and one CultistPlateArmorClientItemExtensions class covers knight and leader
        // plate.
        IClientItemExtensions fortressArmorExtensions = new FortressArmorClientItemExtensions();
        IClientItemExtensions thaumaturgeRobeExtensions = new RobeArmorClientItemExtensions(RobeArmorClientItemExtensions.Style.THAUMATURGE);
        IClientItemExtensions voidRobeExtensions = new RobeArmorClientItemExtensions(RobeArmorClientItemExtensions.Style.VOID);
        IClientItemExtensions cultistRobeExtensions = new RobeArmorClientItemExtensions(RobeArmorClientItemExtensions.Style.CULTIST);
        // The KNIGHT and LEADER variants correspond to the CultistKnightArmorModel and
        // CultistLeaderArmorModel layers registered in registerLayerDefinitions.
        IClientItemExtensions cultistPlateExtensions = new CultistPlateArmorClientItemExtensions(CultistPlateArmorClientItemExtensions.Variant.KNIGHT);
        IClientItemExtensions cultistLeaderPlateExtensions = new CultistPlateArmorClientItemExtensions(CultistPlateArmorClientItemExtensions.Variant.LEADER);

        // All seven aura node items share one extension and through it one renderer. Each item
        // should appear in only one registerItem call in this method, so that it keeps a single
        // extension.
        event.registerItem(
                auraNodeExtensions,
                TCItems.AURA_NODE.get(),
                TCItems.UNSTABLE_AURA_NODE.get(),
                TCItems.DARK_AURA_NODE.get(),
                TCItems.TAINTED_AURA_NODE.get(),
                TCItems.HUNGRY_AURA_NODE.get(),
                TCItems.PURE_AURA_NODE.get(),
                TCItems.GREATWOOD_HEART_AURA_NODE.get()
        );
        // The eldritch crystal is drawn by the crystal cluster renderer, together with the seven
        // cluster items.
        event.registerItem(
                crystalClusterExtensions,
                TCItems.AIR_CRYSTAL_CLUSTER.get(),
                TCItems.FIRE_CRYSTAL_CLUSTER.get(),
                TCItems.WATER_CRYSTAL_CLUSTER.get(),
                TCItems.EARTH_CRYSTAL_CLUSTER.get(),
                TCItems.ORDER_CRYSTAL_CLUSTER.get(),
                TCItems.ENTROPY_CRYSTAL_CLUSTER.get(),
                TCItems.MIXED_CRYSTAL_CLUSTER.get(),
                TCItems.ELDRITCH_CRYSTAL.get()
        );
        // Three wands and the silverwood thaumium scepter share the wand extension. The extra
        // model registered in registerAdditionalModels is named for the scepter.
        event.registerItem(
                wandExtensions,
                TCItems.WOOD_IRON_WAND.get(),
                TCItems.GREATWOOD_GOLD_WAND.get(),
                TCItems.SILVERWOOD_THAUMIUM_WAND.get(),
                TCItems.SILVERWOOD_THAUMIUM_SCEPTER.get()
        );
        // Essentia jars, void jars, node jars and brain jars all go through the one jar item
        // renderer.
        event.registerItem(
                jarExtensions,
                TCItems.JAR_OF_ESSENTIA.get(),
                TCItems.VOID_JAR_OF_ESSENTIA.get(),
                TCItems.NODE_IN_A_JAR.get(),
                TCItems.BRAIN_JAR.get()
        );
        // Items with a renderer all to themselves get single-item calls.
        event.registerItem(thaumometerExtensions, TCItems.THAUMOMETER.get());
        event.registerItem(crimsonBladeExtensions, TCItems.HIEROPHANT_SACRED_SWORD.get());
        event.registerItem(hungryChestExtensions, TCItems.HUNGRY_CHEST.get());
        event.registerItem(bannerExtensions, TCItems.BANNER.get());
        event.registerItem(researchTableExtensions, TCItems.RESEARCH_TABLE.get());
        event.registerItem(infusionMatrixExtensions, TCItems.INFUSION_MATRIX.get());
        // Both node stabilizer tiers and the node transducer share the node device renderer.
        event.registerItem(
                nodeDeviceExtensions,
                TCItems.NODE_STABILIZER.get(),
                TCItems.NODE_STABILIZER_ADVANCED.get(),
                TCItems.NODE_TRANSDUCER.get()
        );
        event.registerItem(arcaneWorkbenchExtensions, TCItems.ARCANE_WORKBENCH.get());
        // The creative essentia reservoir reuses the normal reservoir's extension and renderer.
        event.registerItem(essentiaReservoirExtensions, TCItems.ESSENTIA_RESERVOIR.get(), TCItems.CREATIVE_ESSENTIA_RESERVOIR.get());
        event.registerItem(travelingTrunkExtensions, TCItems.TRAVELING_TRUNK.get());
        // Each armor extension covers its set. Fortress armor and the knight and leader plate sets
        // register a helm, chestplate and leggings but no boots.
        event.registerItem(
                fortressArmorExtensions,
                TCItems.THAUMIUM_FORTRESS_HELM.get(),
                TCItems.THAUMIUM_FORTRESS_CHESTPLATE.get(),
                TCItems.THAUMIUM_FORTRESS_LEGGINGS.get()
        );
        event.registerItem(
                thaumaturgeRobeExtensions,
                TCItems.THAUMATURGE_ROBE.get(),
                TCItems.THAUMATURGE_LEGGINGS.get(),
                TCItems.THAUMATURGE_BOOTS.get()
        );
        event.registerItem(
                voidRobeExtensions,
                TCItems.VOID_ROBE_HOOD.get(),
                TCItems.VOID_ROBE_CHESTPLATE.get(),
                TCItems.VOID_ROBE_LEGGINGS.get()
        );
        // The cultist robe set is the only robe set here with four pieces, since it adds cultist
        // boots to hood, chestplate and leggings.
        event.registerItem(
                cultistRobeExtensions,
                TCItems.CULTIST_ROBE_HOOD.get(),
                TCItems.CULTIST_ROBE_CHESTPLATE.get(),
                TCItems.CULTIST_ROBE_LEGGINGS.get(),
                TCItems.CULTIST_BOOTS.get()
        );
        event.registerItem(
                cultistPlateExtensions,
                TCItems.CULTIST_PLATE_HELM.get(),
                TCItems.CULTIST_PLATE_CHESTPLATE.get(),
                TCItems.CULTIST_PLATE_LEGGINGS.get()
        );
        event.registerItem(
                cultistLeaderPlateExtensions,
                TCItems.CULTIST_LEADER_PLATE_HELM.get(),
                TCItems.CULTIST_LEADER_PLATE_CHESTPLATE.get(),
                TCItems.CULTIST_LEADER_PLATE_LEGGINGS.get()
        );
        // Five machines use the legacy machine renderer, and the seven items in the call below use
        // the placed machine renderer. The list an item sits in decides which renderer draws it as
        // an item.
        event.registerItem(
                legacyMachineExtensions,
                TCItems.BELLOWS.get(),
                TCItems.ESSENTIA_CENTRIFUGE.get(),
                TCItems.ARCANE_BORE.get(),
                TCItems.ARCANE_BORE_BASE.get(),
                TCItems.FLUX_SCRUBBER.get()
        );
        event.registerItem(
                placedMachineExtensions,
                TCItems.FOCAL_MANIPULATOR.get(),
                TCItems.ANCIENT_STONE_PEDESTAL.get(),
                TCItems.DECONSTRUCTION_TABLE.get(),
                TCItems.ARCANE_ALEMBIC.get(),
                TCItems.THAUMATORIUM.get(),
                TCItems.ESSENTIA_CRYSTALLIZER.get(),
                TCItems.ADVANCED_ALCHEMICAL_FURNACE.get()
        );
    }
}
