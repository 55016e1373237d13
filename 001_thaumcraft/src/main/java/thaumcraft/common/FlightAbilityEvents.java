/*
 * Forwards server-side player events to FlightAbilityManager: each post-tick, game mode change,
 * respawn and logout. The instanceof checks filter out client-side and non-player entities, so the
 * manager only ever receives server players.
 */
package thaumcraft.common;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import thaumcraft.api.FlightAbilityManager;

/**
 * Forwards server player lifecycle events to the flight ability manager.
 */
@EventBusSubscriber(modid = "thaumcraft")
public final class FlightAbilityEvents {
    private FlightAbilityEvents() {
    }

    /**
     * LOWEST priority runs this after higher-priority tick handlers, so reconciliation sees the
     * state they leave behind.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(EntityTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FlightAbilityManager.reconcile(player);
        }
    }

    /**
     * Runs after higher-priority handlers and passes the requested new mode while the player still
     * holds the old one.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerChangeGameMode(PlayerEvent.PlayerChangeGameModeEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FlightAbilityManager.beforeGameModeChange(player, event.getNewGameMode());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FlightAbilityManager.resetPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FlightAbilityManager.playerLoggedOut(player);
        }
    }
}
