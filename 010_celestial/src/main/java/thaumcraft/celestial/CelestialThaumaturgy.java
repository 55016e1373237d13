/*
 * Entry point of the mod, which NeoForge builds once at load time and hands the mod event bus. The
 * constructor attaches the blocks, block entities, entities, items, menus, creative tabs and
 * sounds registries to that bus. It then adds listeners for entity attributes, player data, common
 * setup and the network. On the game bus it registers a CelestialEvents instance and a command
 * hook. Recipe and research tables are built later, during common setup.
 */
package thaumcraft.celestial;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

import thaumcraft.celestial.common.CelestialEvents;
import thaumcraft.celestial.common.command.CelestialCommands;
import thaumcraft.celestial.common.data.CelestialPlayerData;
import thaumcraft.celestial.common.registry.CelestialBlockEntities;
import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.celestial.common.registry.CelestialCreativeTabs;
import thaumcraft.celestial.common.registry.CelestialEntities;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.registry.CelestialMenus;
import thaumcraft.celestial.common.registry.CelestialNetwork;
import thaumcraft.celestial.common.registry.CelestialSounds;
import thaumcraft.celestial.common.research.CelestialRecipes;
import thaumcraft.celestial.common.research.CelestialResearch;

/**
 * The annotation value is the mod id that NeoForge matches against the mod's metadata, so it must
 * equal MODID.
 */
@Mod(CelestialThaumaturgy.MODID)
public final class CelestialThaumaturgy {
    /**
     * The client classes also use this as the resource namespace when they build texture
     * locations.
     */
    public static final String MODID = "thaumcraftcelestial";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CelestialThaumaturgy(IEventBus modEventBus, ModContainer container) {
        CelestialBlocks.register(modEventBus);
        CelestialBlockEntities.register(modEventBus);
        CelestialEntities.register(modEventBus);
        CelestialItems.register(modEventBus);
        CelestialMenus.register(modEventBus);
        CelestialCreativeTabs.register(modEventBus);
        CelestialSounds.register(modEventBus);

        // These mod-bus listeners fire later, during loading, when their event types are posted.
        modEventBus.addListener(CelestialEntities::registerAttributes);
        modEventBus.addListener(CelestialPlayerData::register);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(CelestialNetwork::register);
        // Registering an instance subscribes its non-static @SubscribeEvent methods on the game
        // bus.
        NeoForge.EVENT_BUS.register(new CelestialEvents());
        NeoForge.EVENT_BUS.addListener(this::registerCommands);

        LOGGER.info("Initializing standalone Celestial Thaumaturgy addon");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Common setup runs in parallel across mods, so enqueueWork defers both bootstraps to the
        // main thread, where they run in this order.
        event.enqueueWork(() -> {
            CelestialRecipes.bootstrap();
            CelestialResearch.bootstrap();
        });
    }

    /**
     * RegisterCommandsEvent fires on the game bus when a command dispatcher is built, so the
     * commands are added to each new dispatcher.
     */
    private void registerCommands(RegisterCommandsEvent event) {
        CelestialCommands.register(event.getDispatcher());
    }
}
