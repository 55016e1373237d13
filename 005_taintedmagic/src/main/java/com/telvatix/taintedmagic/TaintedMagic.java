/*
 * Wires the mod into the loader when it is constructed. Deferred registers for blocks, entity
 * types, armor materials, items and creative tabs are attached to the mod bus, and the remaining
 * content is bootstrapped later during common setup. Two game-bus listeners handle per-player work
 * on the server: every player tick refreshes charm flight and boots movement, and every login
 * migrates stored research data.
 */
package com.telvatix.taintedmagic;

import com.mojang.logging.LogUtils;
import com.telvatix.taintedmagic.common.item.FlyteCharmItem;
import com.telvatix.taintedmagic.common.item.TMArmorMaterials;
import com.telvatix.taintedmagic.common.item.VoidwalkerBootsItem;
import com.telvatix.taintedmagic.common.registry.TMAspectRegistration;
import com.telvatix.taintedmagic.common.registry.TMBlocks;
import com.telvatix.taintedmagic.common.registry.TMCreativeTabs;
import com.telvatix.taintedmagic.common.registry.TMEntityTypes;
import com.telvatix.taintedmagic.common.registry.TMFocusUpgrades;
import com.telvatix.taintedmagic.common.registry.TMItems;
import com.telvatix.taintedmagic.common.registry.TMResearchRecipes;
import com.telvatix.taintedmagic.common.registry.TMWandComponents;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

@Mod(TaintedMagic.MODID)
public final class TaintedMagic {
	public static final String MODID = "taintedmagic";
	public static final Logger LOGGER = LogUtils.getLogger();

	public TaintedMagic(IEventBus modBus, ModContainer container) {
		// Registration is attached here because the constructor is where the mod bus is handed in;
		// the setup bootstrap below runs only after these registries exist.
		TMBlocks.register(modBus);
		TMEntityTypes.register(modBus);
		TMArmorMaterials.register(modBus);
		TMItems.register(modBus);
		TMCreativeTabs.register(modBus);
		// enqueueWork defers the four bootstrap calls to the main thread after parallel setup, so
		// they run one after another and not alongside other mods' setup work.
		modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
			TMFocusUpgrades.bootstrap();
			TMWandComponents.bootstrap();
			TMResearchRecipes.bootstrap();
			TMAspectRegistration.bootstrap();
		}));
		// Post fires after the player's own tick; the ServerPlayer check skips client-side
		// players, so flight, speed and step changes are applied on the server only.
		NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
			if (event.getEntity() instanceof ServerPlayer player) {
				FlyteCharmItem.updateFlight(player);
				VoidwalkerBootsItem.updateFlightSpeed(player);
				VoidwalkerBootsItem.updateStepHeight(player);
			}
		});
		// Research migration runs once per login and only for server players.
		NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player) {
				TMResearchRecipes.migrateResearchWarp(player);
			}
		});
		LOGGER.info("Initializing the authorized Tainted Magic 1.21.1 port");
	}
}
