/*
 * Mod entry point that wires the mod into NeoForge at construction. The constructor registers
 * three config specs, attaches each deferred registry to the mod event bus, and adds mod-bus
 * listeners for setup, networking, entity attributes, spawn placements and capabilities. It also
 * subscribes this instance and a shared event handler to the game bus. Server lifecycle handlers
 * install biome and village worldgen before the server starts, register commands, and clear the
 * static runtime caches of several subsystems once the server stops.
 */
package thaumcraft;

import com.mojang.logging.LogUtils;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

import org.slf4j.Logger;

import thaumcraft.api.FlightAbilityManager;
import thaumcraft.common.TCCommonEvents;
import thaumcraft.common.commands.TCCommands;
import thaumcraft.common.config.TCClientConfig;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.foci.WardingFocusLogic;
import thaumcraft.common.lib.crafting.TCArcaneRecipes;
import thaumcraft.common.lib.crafting.TCInfusionRecipes;
import thaumcraft.common.network.SanityCheckerSyncEvents;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCAdvancementTriggers;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCCreativeTabs;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCFeatures;
import thaumcraft.common.registry.TCFluids;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCLootRegistries;
import thaumcraft.common.registry.TCMenuTypes;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.registry.TCRecipeSerializers;
import thaumcraft.common.registry.TCSounds;
import thaumcraft.common.world.CrimsonAwakening;
import thaumcraft.common.worldgen.ThaumcraftOverworldBiomes;
import thaumcraft.common.worldgen.WorldgenRetroGeneration;
import thaumcraft.common.worldgen.village.TCVillageWorldgen;

@Mod(Thaumcraft.MODID)
public final class Thaumcraft {
   public static final String MODID = "thaumcraft";
   public static final String MODNAME = "Thaumcraft";
   /**
    * Shared logger, also used for the startup and shutdown messages below.
    */
   public static final Logger LOGGER = LogUtils.getLogger();

   /**
    * NeoForge supplies the mod event bus and container. Deferred registries must be attached here,
    * before the registry events fire, or their entries are never registered.
    */
   public Thaumcraft(IEventBus modEventBus, ModContainer modContainer) {
      modContainer.registerConfig(ModConfig.Type.CLIENT, TCClientConfig.SPEC, "thaumcraft-client.toml");
      // No file name is given, so this spec uses the default server config file name, while the
      // gameplay spec below gets its own file.
      modContainer.registerConfig(ModConfig.Type.SERVER, TCWorldgenConfig.SPEC);
      modContainer.registerConfig(ModConfig.Type.SERVER, TCServerConfig.SPEC, "thaumcraft-gameplay-server.toml");
      TCFluids.register(modEventBus);
      TCAdvancementTriggers.register(modEventBus);
      TCBlocks.register(modEventBus);
      TCBlockEntityTypes.register(modEventBus);
      TCEntityTypes.register(modEventBus);
      TCVillageWorldgen.register(modEventBus);
      TCFeatures.register(modEventBus);
      TCItems.register(modEventBus);
      TCLootRegistries.register(modEventBus);
      TCMenuTypes.register(modEventBus);
      TCMobEffects.register(modEventBus);
      TCParticles.register(modEventBus);
      TCSounds.register(modEventBus);
      TCRecipeSerializers.register(modEventBus);
      TCCreativeTabs.register(modEventBus);
      // These listeners run later, during mod-bus lifecycle events, so they can rely on the
      // registry entries attached above.
      modEventBus.addListener(this::commonSetup);
      modEventBus.addListener(TCNetwork::register);
      modEventBus.addListener(TCEntityTypes::registerAttributes);
      modEventBus.addListener(TCEntityTypes::registerSpawnPlacements);
      modEventBus.addListener(this::registerCapabilities);
      // Subscribes this instance's @SubscribeEvent methods, the server lifecycle and command
      // handlers, to the game bus rather than the mod bus.
      NeoForge.EVENT_BUS.register(this);
      NeoForge.EVENT_BUS.register(new TCCommonEvents());
      NeoForge.EVENT_BUS.addListener(TCVillageWorldgen::onVillagerTrades);
      LOGGER.info("Initializing {} {} for NeoForge 1.21.1", MODNAME, modContainer.getModInfo().getVersion());
   }

   /**
    * Exposes fluid handlers for the spa and crucible, and item handlers for each inventory block
    * entity type listed, so pipes and hoppers from other mods can reach them.
    */
   private void registerCapabilities(RegisterCapabilitiesEvent event) {
      // The spa exposes no fluid handler on its top face
      event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, TCBlockEntityTypes.SPA.get(), (blockEntity, side) -> {
         return side == Direction.UP ? null : blockEntity;
      });
      // The crucible returns itself for every side, including a null side, so it can be filled or
      // drained from any face.
      event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, TCBlockEntityTypes.CRUCIBLE.get(), (blockEntity, side) -> {
         return blockEntity;
      });
      // Each type passed here must be both a BlockEntity and a Container, as the generic bound of
      // registerItemHandler enforces at compile time.
      registerItemHandler(event, TCBlockEntityTypes.ALCHEMICAL_FURNACE.get());
      registerItemHandler(event, TCBlockEntityTypes.ARCANE_BORE.get());
      registerItemHandler(event, TCBlockEntityTypes.ARCANE_FURNACE.get());
      registerItemHandler(event, TCBlockEntityTypes.ARCANE_WORKBENCH.get());
      registerItemHandler(event, TCBlockEntityTypes.DECONSTRUCTION_TABLE.get());
      registerItemHandler(event, TCBlockEntityTypes.FOCAL_MANIPULATOR.get());
      registerItemHandler(event, TCBlockEntityTypes.HUNGRY_CHEST.get());
      registerItemHandler(event, TCBlockEntityTypes.ITEM_GRATE.get());
      registerItemHandler(event, TCBlockEntityTypes.MAGIC_BOX.get());
      registerItemHandler(event, TCBlockEntityTypes.MAGIC_MIRROR.get());
      registerItemHandler(event, TCBlockEntityTypes.PEDESTAL.get());
      registerItemHandler(event, TCBlockEntityTypes.RESEARCH_TABLE.get());
      registerItemHandler(event, TCBlockEntityTypes.SPA.get());
      registerItemHandler(event, TCBlockEntityTypes.THAUMATORIUM.get());
      registerItemHandler(event, TCBlockEntityTypes.THAUMATORIUM_TOP.get());
      registerItemHandler(event, TCBlockEntityTypes.WAND_RECHARGE_PEDESTAL.get());
   }

   /**
    * Builds the item handler for each query. A known face on a WorldlyContainer gets a
    * SidedInvWrapper, which limits access to that face's slots. A null side, or a container with
    * no sides, gets an InvWrapper over every slot.
    */
   private static <T extends BlockEntity & Container> void registerItemHandler(RegisterCapabilitiesEvent event, BlockEntityType<T> type) {
      event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, (blockEntity, side) -> {
         BlockEntity container = (BlockEntity) blockEntity;
         Direction face = side;
         if (face != null && (container instanceof WorldlyContainer)) {
            WorldlyContainer sided = (WorldlyContainer) container;
            return new SidedInvWrapper(sided, face);
         }
         return new InvWrapper((Container) container);
      });
   }

   /**
    * enqueueWork defers the lambda to the main thread after the parallel setup phase. Registering
    * dispenser behaviour and bootstrapping recipe tables are not safe to run concurrently.
    */
   private void commonSetup(FMLCommonSetupEvent event) {
      event.enqueueWork(() -> {
         DispenserBlock.registerProjectileBehavior(TCItems.ALUMENTUM.get());
         TCArcaneRecipes.bootstrap();
         TCInfusionRecipes.bootstrap();
      });
   }

   /**
    * Runs before worlds load, so the biome and village changes are already in the registries when
    * chunk generation starts.
    */
   @SubscribeEvent
   public void onServerAboutToStart(ServerAboutToStartEvent event) {
      ThaumcraftOverworldBiomes.install(event.getServer().registryAccess());
      TCVillageWorldgen.install(event.getServer());
   }

   @SubscribeEvent
   public void onServerStarting(ServerStartingEvent event) {
      LOGGER.info("{} server hooks loaded", MODNAME);
   }

   @SubscribeEvent
   public void onRegisterCommands(RegisterCommandsEvent event) {
      TCCommands.register(event.getDispatcher());
   }

   /**
    * Static caches outlive a single server in the same JVM, for example when a world is reopened
    * in singleplayer. Clearing them here stops player and world data leaking into the next server.
    */
   @SubscribeEvent
   public void onServerStopped(ServerStoppedEvent event) {
      TCCommonEvents.clearRuntimeState();
      SanityCheckerSyncEvents.clearCache();
      CrimsonAwakening.clearTransientServerState();
      WorldgenRetroGeneration.clearPendingState();
      EssentiaHandler.clearCaches();
      WardingFocusLogic.clearTransientState();
      FlightAbilityManager.clearRuntimeState();
      LOGGER.info("{} dedicated-server runtime state cleared", MODNAME);
   }
}
