/*
 * Wires the mod into the game: the constructor attaches the server config, the research
 * availability filters, the content registries and the mod-bus listeners, then subscribes this
 * instance to the game bus for command registration. The listeners then run as the loader reaches
 * each lifecycle stage. Common setup bootstraps aspects, wand components and recipes on the main
 * thread. Inter-mod processing collects supported messages into a batch and applies it, and that
 * step also triggers the research bootstrap. Optional integrations are registered only when their
 * mod is loaded.
 */
package thaumic.tinkerer;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModProcessEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

import thaumcraft.api.research.ResearchAvailabilityRegistry;
import thaumcraft.api.research.ResearchPageAvailabilityRegistry;

import thaumic.tinkerer.common.aspect.TTAspectRegistration;
import thaumic.tinkerer.common.capability.TTCapabilityRegistration;
import thaumic.tinkerer.common.command.TTCommands;
import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.enchantment.OsmoticEnchantments;
import thaumic.tinkerer.common.imc.TTInterModComms;
import thaumic.tinkerer.common.item.TTArmorMaterials;
import thaumic.tinkerer.common.network.TTInfusedPotionNetwork;
import thaumic.tinkerer.common.network.TTNetwork;
import thaumic.tinkerer.common.recipe.TTRecipes;
import thaumic.tinkerer.common.recipe.TTWandComponents;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTCreativeTabs;
import thaumic.tinkerer.common.registry.TTEntityTypes;
import thaumic.tinkerer.common.registry.TTFeatures;
import thaumic.tinkerer.common.registry.TTItems;
import thaumic.tinkerer.common.registry.TTMenuTypes;
import thaumic.tinkerer.common.registry.TTMobEffects;
import thaumic.tinkerer.common.registry.TTParticles;
import thaumic.tinkerer.common.research.TTResearch;
import thaumic.tinkerer.common.research.TTResearchAvailability;
import thaumic.tinkerer.compat.computercraft.TTComputerCraftCompat;
import thaumic.tinkerer.compat.enderio.TTEnderIOCompat;

@Mod(ThaumicTinkerer.MODID)
public final class ThaumicTinkerer {
    /**
     * Namespace for the mod's resource locations and the target id under which InterModComms
     * messages are read in processInterModComms.
     */
    public static final String MODID = "thaumic_tinkerer";
    public static final String MODNAME = "Thaumic Tinkerer";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader passes in the mod bus and container. Deferred registers and mod-bus listeners
     * have to be attached here, before the registry and lifecycle events they wait for are fired.
     */
    public ThaumicTinkerer(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, TTServerConfig.SPEC, "thaumic-tinkerer-server.toml");
        TTServerConfig.register(modEventBus);
        // Both filters are passed as method references, so each availability answer is computed
        // when the research registry calls them, not fixed at construction.
        ResearchAvailabilityRegistry.register(TTResearchAvailability::isEnabled);
        ResearchPageAvailabilityRegistry.register(TTResearchAvailability::isPageEnabled);
        TTBlocks.register(modEventBus);
        TTMobEffects.register(modEventBus);
        TTFeatures.register(modEventBus);
        TTBlockEntityTypes.register(modEventBus);
        TTEntityTypes.register(modEventBus);
        TTArmorMaterials.register(modEventBus);
        TTItems.register(modEventBus);
        TTParticles.register(modEventBus);
        TTMenuTypes.register(modEventBus);
        TTCreativeTabs.register(modEventBus);
        modEventBus.addListener(TTNetwork::register);
        modEventBus.addListener(TTInfusedPotionNetwork::register);
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::processInterModComms);
        // LOWEST priority makes this listener run after the other listeners of the same event on
        // the mod bus.
        modEventBus.addListener(EventPriority.LOWEST, TTCapabilityRegistration::register);
        // Each compat hook is registered only when the named mod is present in the mod list.
        if (ModList.get().isLoaded("computercraft")) TTComputerCraftCompat.register(modEventBus);
        if (ModList.get().isLoaded("enderio")) TTEnderIOCompat.register(modEventBus);
        // Puts this instance on the game event bus, which is where registerCommands receives
        // RegisterCommandsEvent.
        NeoForge.EVENT_BUS.register(this);

        LOGGER.info("Initializing {} for NeoForge 1.21.1 and Thaumcraft 4", MODNAME);
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        TTCommands.register(event.getDispatcher());
    }

    /**
     * The bootstraps go through enqueueWork, so they run on the main thread in the order aspects,
     * wand components, recipes, not on the parallel setup thread.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            TTAspectRegistration.bootstrap();
            TTWandComponents.bootstrap();
            TTRecipes.bootstrap();
        });
    }

    /**
     * The supplier keeps only messages whose method isSupportedMethod accepts and resolves each
     * payload by calling its supplier. deferredDrain pairs that list with applyInterModComms, and
     * the result is queued to run on the main thread.
     */
    private void processInterModComms(final InterModProcessEvent event) {
        event.enqueueWork(TTInterModComms.deferredDrain(
                () -> InterModComms.getMessages(MODID, TTInterModComms::isSupportedMethod)
                        .map(message -> new TTInterModComms.Message(message.method(), message.messageSupplier().get()))
                        .toList(),
                this::applyInterModComms
        ));
    }

    /**
     * Kami blacklist prefixes are added before TTResearch.bootstrap is called. ComputerCraft class
     * entries apply only when that mod is loaded. An Osmotic payload that registerExternal rejects
     * is logged and skipped, and the rest of the batch is still applied.
     */
    private void applyInterModComms(TTInterModComms.Batch batch) {
        batch.researchBlacklistPrefixes().forEach(TTResearch::addKamiBlacklistPrefix);
        TTResearch.bootstrap();

        if (ModList.get().isLoaded("computercraft")) batch.computerCraftBlacklistClasses().forEach(TTComputerCraftCompat::blacklist);

        batch.osmoticEnchantments().forEach(payload -> {
            if (!OsmoticEnchantments.registerExternal(payload)) LOGGER.warn("Ignored malformed Osmotic Enchanter IMC payload: {}", payload);
        });
    }
}
