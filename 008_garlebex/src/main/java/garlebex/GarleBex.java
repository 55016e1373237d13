/*
 * Sets up the mod when the loader constructs it. The constructor attaches the static deferred
 * registers to the mod event bus and adds listeners that run later in the loading lifecycle. It
 * also does some registration right away: AE2 integration, the essentia grid service, networking,
 * the wrench handler and the part models. The common-setup listeners put their registry-dependent
 * work into `enqueueWork`. `registerKeyTypes` reacts only to the AE key-type registry event, and
 * the screen factories are attached only on a client distribution.
 */
package garlebex;

import appeng.api.AECapabilities;
import appeng.api.features.GridLinkables;
import appeng.api.features.P2PTunnelAttunement;
import appeng.api.networking.GridServices;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.parts.PartModels;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypesInternal;
import appeng.api.upgrades.Upgrades;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.client.gui.style.StyleManager;
import appeng.core.definitions.AEItems;
import appeng.items.tools.powered.WirelessTerminalItem;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import garlebex.api.grid.IEssentiaGrid;
import garlebex.client.ClientInit;
import garlebex.common.blocks.ThEWrenchHandler;
import garlebex.common.container.GuiArcaneAssembler;
import garlebex.common.container.GuiArcaneCraftingTerminal;
import garlebex.common.container.GuiDistillationPatternEncoder;
import garlebex.common.container.GuiEssentiaCellWorkbench;
import garlebex.common.container.GuiEssentiaExportBus;
import garlebex.common.container.GuiEssentiaImportBus;
import garlebex.common.container.GuiEssentiaLevelEmitter;
import garlebex.common.container.GuiEssentiaStorageBus;
import garlebex.common.container.GuiEssentiaTerminal;
import garlebex.common.container.GuiEssentiaVibrationChamber;
import garlebex.common.container.GuiKnowledgeInscriber;
import garlebex.common.features.RecipeRegistration;
import garlebex.common.grid.EssentiaGridService;
import garlebex.common.integration.appeng.AEssentiaKeyType;
import garlebex.common.integration.appeng.ThEAppliedEnergistics;
import garlebex.common.integration.tc.ThEThaumcraft;
import garlebex.common.items.ItemGolemWirelessBackpack;
import garlebex.common.items.PartItemEssentiaExportBus;
import garlebex.common.items.PartItemEssentiaImportBus;
import garlebex.common.items.PartItemEssentiaStorageBus;
import garlebex.common.network.ThENetworking;
import garlebex.common.parts.ArcaneCraftingTerminalPart;
import garlebex.common.parts.EssentiaExportBusPart;
import garlebex.common.parts.EssentiaImportBusPart;
import garlebex.common.parts.EssentiaLevelEmitterPart;
import garlebex.common.parts.EssentiaStorageBusPart;
import garlebex.common.parts.EssentiaTerminalPart;
import garlebex.common.parts.VisInterfacePart;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModBlocks;
import garlebex.init.ModCreativeTab;
import garlebex.init.ModItems;
import garlebex.init.ModMenuTypes;

/**
 * Thaumic Energistics mod entry point.
 *
 * Registration objects live in the static registers of ModBlocks / ModItems /
 * ModBlockEntities / ModMenuTypes / ModCreativeTab and are only hooked onto the mod bus here.
 */
@Mod("garlebex")
public final class GarleBex
{
    public static final String MODID = "garlebex";
    public static final Logger LOG = LoggerFactory.getLogger("GarleBex");

    /**
     * The loader passes in the mod event bus. Each listener added here fires later, during its own
     * lifecycle event, so nothing in this body can rely on registered objects already existing.
     */
    public GarleBex(final IEventBus modEventBus)
    {
        LOG.info("GarleBex loading...");

        // Register all blocks, items, block entities, menu types and the creative tab
        ModBlocks.REGISTRY.register(modEventBus);
        // Calling `register` on a register only attaches it to the bus. Its entries are created
        // later, when the matching `RegisterEvent` fires.
        ModItems.REGISTRY.register(modEventBus);
        ModBlockEntities.REGISTRY.register(modEventBus);
        ModMenuTypes.REGISTRY.register(modEventBus);
        ModCreativeTab.REGISTRY.register(modEventBus);

        // Mod-bus event listeners
        modEventBus.addListener(this::commonSetup);
        // `RegisterEvent` fires once for each registry, so this single listener is called many
        // times and has to filter by registry key itself.
        modEventBus.addListener(this::registerKeyTypes);

        // Upgrade card registrations
        modEventBus.addListener(this::registerUpgrades);

        // Client-only setup
        if (FMLLoader.getDist().isClient()) {
            // Only a client distribution attaches the screen factories and the client setup hook.
            modEventBus.addListener(this::registerScreens);
            modEventBus.addListener(ClientInit::onClientSetup);
        }

        // AE2 integration
        ThEAppliedEnergistics.init();

        // Register our essentia grid service with AE2
        GridServices.register(IEssentiaGrid.class, EssentiaGridService.class);

        // Networking and wrench
        ThENetworking.init(modEventBus);
        ThEWrenchHandler.register();

        // Expose our block entities as AE2 grid node hosts
        modEventBus.addListener(this::registerCapabilities);

        // Part model registration
        PartModels.registerModels(new ResourceLocation[] {
            EssentiaImportBusPart.RL_BASE, EssentiaImportBusPart.RL_OFF,
            EssentiaImportBusPart.RL_HAS_CHANNEL, EssentiaImportBusPart.RL_ON });
        // Each part lists the model locations AE2 may need for it. The three buses and the arcane
        // crafting terminal each register a base model plus off, has-channel and on states.
        PartModels.registerModels(new ResourceLocation[] {
            EssentiaExportBusPart.RL_BASE, EssentiaExportBusPart.RL_OFF,
            EssentiaExportBusPart.RL_HAS_CHANNEL, EssentiaExportBusPart.RL_ON });
        PartModels.registerModels(new ResourceLocation[] {
            EssentiaStorageBusPart.RL_BASE, EssentiaStorageBusPart.RL_OFF,
            EssentiaStorageBusPart.RL_HAS_CHANNEL, EssentiaStorageBusPart.RL_ON });
        // The essentia terminal lists only base, off and on, with no has-channel model, unlike the
        // buses above.
        PartModels.registerModels(new ResourceLocation[] {
            EssentiaTerminalPart.RL_BASE, EssentiaTerminalPart.RL_OFF,
            EssentiaTerminalPart.RL_ON });
        PartModels.registerModels(new ResourceLocation[] {
            ArcaneCraftingTerminalPart.RL_BASE, ArcaneCraftingTerminalPart.RL_OFF,
            ArcaneCraftingTerminalPart.RL_HAS_CHANNEL, ArcaneCraftingTerminalPart.RL_ON });
        // The level emitter splits its models into two base models (off and on) and three status
        // overlays, five locations in all.
        PartModels.registerModels(new ResourceLocation[] {
            EssentiaLevelEmitterPart.RL_BASE_OFF, EssentiaLevelEmitterPart.RL_BASE_ON,
            EssentiaLevelEmitterPart.RL_STATUS_HAS_CHANNEL, EssentiaLevelEmitterPart.RL_STATUS_ON,
            EssentiaLevelEmitterPart.RL_STATUS_OFF });
        // The vis interface registers a single model, with no separate state variants.
        PartModels.registerModels(new ResourceLocation[] { VisInterfacePart.MODEL_VIS_INTERFACE });

        // This logs when the constructor finishes, before any of the listeners added above have
        // run.
        LOG.info("GarleBex setup complete");
    }

    /**
     * Convenience: create a ResourceLocation in the mod namespace.
     */
    public static ResourceLocation id(final String path)
    {
        // For example, id("essentia_terminal") gives garlebex:essentia_terminal; the
        // path must be a valid resource path or this throws.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * The two `registerBlockEntityItem` calls run directly on the event thread. Everything inside
     * `enqueueWork` is deferred to the main thread. All the `.get()` calls here need registration
     * to be finished, which has happened by the time common setup runs.
     */
    private void commonSetup(final FMLCommonSetupEvent event)
    {
        // Associate the provider block entities with their items.
        AEBaseBlockEntity.registerBlockEntityItem(
            ModBlockEntities.ESSENTIA_PROVIDER.get(), ModItems.ESSENTIA_PROVIDER_ITEM.get());
        AEBaseBlockEntity.registerBlockEntityItem(
            ModBlockEntities.INFUSION_PROVIDER.get(), ModItems.INFUSION_PROVIDER_ITEM.get());

        // Deferred work that needs the registered items.
        event.enqueueWork(() -> {
            // Inside the queued lambda, these steps run in the order written: recipes first, then
            // the Thaumcraft integration, then the attunement and linkable registrations.
            RecipeRegistration.registerAll();
            ThEThaumcraft.init();
            // This registers the vis interface item as an attunement tag with AE2's P2P tunnel
            // attunement.
            P2PTunnelAttunement.registerAttunementTag(ModItems.VIS_INTERFACE.get());
            // The golem backpack has its own link handler. The wireless essentia terminal reuses
            // the handler from AE2's `WirelessTerminalItem`, so both items can be bound to a grid
            // through AE2's linking.
            GridLinkables.register(ModItems.GOLEM_WIFI_BACKPACK.get(),
                ItemGolemWirelessBackpack.LINKABLE_HANDLER);
            GridLinkables.register(ModItems.WIRELESS_ESSENTIA_TERMINAL.get(),
                WirelessTerminalItem.LINKABLE_HANDLER);
        });
    }

    /**
     * Registers the AE2 upgrade cards each of our parts and machines accepts.
     */
    private void registerUpgrades(final FMLCommonSetupEvent event)
    {
        // This is a second `FMLCommonSetupEvent` listener, separate from `commonSetup`. The number
        // in each `Upgrades.add` call is the maximum count of that card the item accepts. For
        // example, the import bus takes up to 5 capacity cards and 4 speed cards, but only 1 of
        // each other card.
        event.enqueueWork(() -> {
            // Import bus upgrades
            final PartItemEssentiaImportBus importBus = ModItems.ESSENTIA_IMPORT_BUS.get();
            Upgrades.add(AEItems.FUZZY_CARD, importBus, 1);
            Upgrades.add(AEItems.REDSTONE_CARD, importBus, 1);
            Upgrades.add(AEItems.CAPACITY_CARD, importBus, 5);
            Upgrades.add(AEItems.SPEED_CARD, importBus, 4);
            // Only the import and storage buses accept an inverter card.
            Upgrades.add(AEItems.INVERTER_CARD, importBus, 1);

            // Export bus upgrades
            final PartItemEssentiaExportBus exportBus = ModItems.ESSENTIA_EXPORT_BUS.get();
            Upgrades.add(AEItems.FUZZY_CARD, exportBus, 1);
            Upgrades.add(AEItems.REDSTONE_CARD, exportBus, 1);
            Upgrades.add(AEItems.CAPACITY_CARD, exportBus, 5);
            Upgrades.add(AEItems.SPEED_CARD, exportBus, 4);
            // The export bus is the only bus here that accepts a crafting card, and it takes no
            // inverter card.
            Upgrades.add(AEItems.CRAFTING_CARD, exportBus, 1);

            // Storage bus upgrades
            final PartItemEssentiaStorageBus storageBus = ModItems.ESSENTIA_STORAGE_BUS.get();
            // The storage bus takes a void card but no speed or redstone card.
            Upgrades.add(AEItems.FUZZY_CARD, storageBus, 1);
            Upgrades.add(AEItems.INVERTER_CARD, storageBus, 1);
            Upgrades.add(AEItems.CAPACITY_CARD, storageBus, 5);
            Upgrades.add(AEItems.VOID_CARD, storageBus, 1);

            // Arcane assembler speed cards
            Upgrades.add(AEItems.SPEED_CARD, ModItems.ARCANE_ASSEMBLER_ITEM.get(), 4);
        });
    }

    /**
     * Each factory lambda runs every time a menu of its type opens on the client. Where a style
     * document is passed, `loadStyleDoc` is called inside the lambda, so it runs again each time
     * such a screen is built.
     */
    private void registerScreens(final RegisterMenuScreensEvent event)
    {
        // Terminal and part screens are built with their AE2 style document,
        // loaded via StyleManager.

        event.register(ModMenuTypes.ESSENTIA_CELL_WORKBENCH.get(),
            (menu, inv, title) -> new GuiEssentiaCellWorkbench(
                menu, inv, title));

        // The vibration chamber, assembler, inscriber and encoder screens, like the cell workbench
        // above, are built without a style document argument.
        event.register(ModMenuTypes.EVC.get(),
            (menu, inv, title) -> new GuiEssentiaVibrationChamber(
                menu, inv, title));

        event.register(ModMenuTypes.ARCANE_ASSEMBLER.get(),
            (menu, inv, title) -> new GuiArcaneAssembler(
                menu, inv, title));

        event.register(ModMenuTypes.ESSENTIA_TERMINAL.get(),
            (menu, inv, title) -> new GuiEssentiaTerminal(
                menu, inv, title,
                StyleManager.loadStyleDoc("/screens/terminals/terminal.json")));

        // The wireless terminal reuses the `GuiEssentiaTerminal` class and differs only in the
        // style document it loads.
        event.register(ModMenuTypes.WIRELESS_ESSENTIA_TERMINAL.get(),
            (menu, inv, title) -> new GuiEssentiaTerminal(
                menu, inv, title,
                StyleManager.loadStyleDoc("/screens/terminals/wireless_terminal.json")));

        event.register(ModMenuTypes.KNOWLEDGE_INSCRIBER.get(),
            (menu, inv, title) -> new GuiKnowledgeInscriber(
                menu, inv, title));

        event.register(ModMenuTypes.DISTILLATION_ENCODER.get(),
            (menu, inv, title) -> new GuiDistillationPatternEncoder(
                menu, inv, title));

        // ── Parts ───────────────────────────────────────────────────────
        event.register(ModMenuTypes.ESSENTIA_IMPORT_BUS.get(),
            (menu, inv, title) -> new GuiEssentiaImportBus(
                menu, inv, title,
                StyleManager.loadStyleDoc("/screens/import_bus.json")));

        event.register(ModMenuTypes.ESSENTIA_EXPORT_BUS.get(),
            (menu, inv, title) -> new GuiEssentiaExportBus(
                menu, inv, title,
                StyleManager.loadStyleDoc("/screens/export_bus.json")));

        event.register(ModMenuTypes.ESSENTIA_STORAGE_BUS.get(),
            (menu, inv, title) -> new GuiEssentiaStorageBus(
                menu, inv, title,
                StyleManager.loadStyleDoc("/screens/storage_bus.json")));

        event.register(ModMenuTypes.ARCANE_CRAFTING_TERMINAL.get(),
            (menu, inv, title) -> new GuiArcaneCraftingTerminal(
                menu, inv, title,
                StyleManager.loadStyleDoc("/screens/arcane_crafting_terminal.json")));

        event.register(ModMenuTypes.ESSENTIA_LEVEL_EMITTER.get(),
            (menu, inv, title) -> new GuiEssentiaLevelEmitter(
                menu, inv, title,
                StyleManager.loadStyleDoc("/screens/essentia_level_emitter.json")));
    }

    /**
     * Of all the registry events this listener receives, only the one for AE2's key-type registry
     * registers the essentia key type. This keeps the registration to that single event.
     */
    private void registerKeyTypes(final RegisterEvent event)
    {
        // This logs one line for every registry event, not only the AE key-type one.
        LOG.info("registerKeyTypes fired, registryKey={}", event.getRegistryKey());
        // Reference comparison works here because both sides name the same registry key object
        // that AE2 exposes.
        if (event.getRegistryKey() == AEKeyType.REGISTRY_KEY) {
            AEKeyTypesInternal.register(AEssentiaKeyType.INSTANCE);
            LOG.info("AEssentiaKeyType registered successfully!");
        }
    }

    /**
     * Register AE2's {@code IN_WORLD_GRID_NODE_HOST} capability for each of our grid-hosting
     * block entities; each block entity is its own host.
     */
    private void registerCapabilities(final RegisterCapabilitiesEvent event)
    {
        LOG.info("Registering AE2 grid node capabilities...");
        // Each provider casts the block entity to `IInWorldGridNodeHost` and ignores `side`, so
        // every face exposes the same host. If a listed block entity type did not implement that
        // interface, the cast would throw a `ClassCastException` when the capability is queried.
        event.registerBlockEntity(
            AECapabilities.IN_WORLD_GRID_NODE_HOST,
            ModBlockEntities.ESSENTIA_PROVIDER.get(),
            (be, side) -> (IInWorldGridNodeHost) be);
        event.registerBlockEntity(
            AECapabilities.IN_WORLD_GRID_NODE_HOST,
            ModBlockEntities.INFUSION_PROVIDER.get(),
            (be, side) -> (IInWorldGridNodeHost) be);
        event.registerBlockEntity(
            AECapabilities.IN_WORLD_GRID_NODE_HOST,
            ModBlockEntities.ESSENTIA_VIBRATION_CHAMBER.get(),
            (be, side) -> (IInWorldGridNodeHost) be);
        event.registerBlockEntity(
            AECapabilities.IN_WORLD_GRID_NODE_HOST,
            ModBlockEntities.ARCANE_ASSEMBLER.get(),
            (be, side) -> (IInWorldGridNodeHost) be);
        // The infusion monitor is the fifth block entity type exposed as a grid node host,
        // alongside the two providers, the vibration chamber and the assembler.
        event.registerBlockEntity(
            AECapabilities.IN_WORLD_GRID_NODE_HOST,
            ModBlockEntities.INFUSION_MONITOR.get(),
            (be, side) -> (IInWorldGridNodeHost) be);
    }

}
