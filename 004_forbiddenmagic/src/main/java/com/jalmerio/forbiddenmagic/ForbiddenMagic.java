/*
 * Bootstraps the mod when the loader constructs it with the mod event bus. The constructor first
 * builds the dark aspect definitions. It then registers blocks, block entity types, items, the
 * optional Botania content and the creative tabs on the mod bus. Next it queues the aspect,
 * wand-component and research-recipe bootstraps for common setup. The drop, food, pain,
 * entity-join, villager-trade and respawn handlers are attached to the game bus rather than the
 * mod bus.
 */
package com.jalmerio.forbiddenmagic;

import com.mojang.logging.LogUtils;
import com.jalmerio.forbiddenmagic.common.FMVillagerTrades;
import com.jalmerio.forbiddenmagic.common.ForbiddenEvents;
import com.jalmerio.forbiddenmagic.common.registry.FMBlockEntityTypes;
import com.jalmerio.forbiddenmagic.common.registry.FMBlocks;
import com.jalmerio.forbiddenmagic.common.registry.FMCreativeTabs;
import com.jalmerio.forbiddenmagic.common.registry.FMDarkAspects;
import com.jalmerio.forbiddenmagic.common.registry.FMItems;
import com.jalmerio.forbiddenmagic.common.registry.FMResearchRecipes;
import com.jalmerio.forbiddenmagic.common.registry.FMWandComponents;
import com.jalmerio.forbiddenmagic.compat.botania.FMBotaniaCompat;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * NeoForge mod bootstrap: registers content, schedules the common-setup
 * bootstraps and hooks the game-bus event handlers.
 */
@Mod(ForbiddenMagic.MODID)
public final class ForbiddenMagic {
    public static final String MODID = "forbiddenmagic";

    public static final Logger LOGGER = LogUtils.getLogger();

    public ForbiddenMagic(IEventBus modBus, ModContainer container) {

        // Dark aspect definitions are created before any registration.
        FMDarkAspects.bootstrapDefinitions();

        FMBlocks.register(modBus);
        FMBlockEntityTypes.register(modBus);
        FMItems.register(modBus);
        // Botania compat content is registered only when a mod with the id botania is loaded;
        // otherwise the call is skipped entirely.
        if (ModList.get().isLoaded("botania")) {
            FMBotaniaCompat.register(modBus);
        }
        FMCreativeTabs.register(modBus);

        // enqueueWork runs the three bootstraps one after another on the main thread once the
        // parallel common-setup dispatch has finished, which is after content registration.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
            FMDarkAspects.bootstrap();
            FMWandComponents.bootstrap();
            FMResearchRecipes.bootstrap();
        }));

        NeoForge.EVENT_BUS.addListener(ForbiddenEvents::onDrops);
        NeoForge.EVENT_BUS.addListener(ForbiddenEvents::onFoodFinished);
        NeoForge.EVENT_BUS.addListener(ForbiddenEvents::onFeelPain);
        NeoForge.EVENT_BUS.addListener(ForbiddenEvents::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(FMVillagerTrades::onTrades);
        // On each respawn, the warp migration runs before the wand-research migration, and both
        // act on the respawned player.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent e) -> {
            ForbiddenEvents.migrateResearchWarp(e.getEntity());
            ForbiddenEvents.migrateAccidentallyUnlockedWandResearch(e.getEntity());
        });

        LOGGER.info("Initializing the Forbidden Magic 1.21.1 port");
    }
}
