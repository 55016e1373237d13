/*
 * Tracks, per player, which named providers currently grant survival flight and which have changed
 * flying speed, so several sources can overlap without undoing each other. Flight is granted by
 * one transient CREATIVE_FLIGHT attribute modifier per provider, keyed by the provider id, while
 * speed changes are recorded as leases holding the speed before and after. State lives in a
 * concurrent map keyed by player UUID and is discarded once a player has no providers and no
 * leases. Creative and spectator players fly through vanilla abilities, so every entry point backs
 * off for them. Game mode changes, respawn resets and logout release the tracked state.
 */
package thaumcraft.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForgeMod;

public final class FlightAbilityManager {
   private static final float EPSILON = 1.0E-4f;
   /**
    * Entries exist only while a player has at least one provider or lease, because
    * discardEmptyState removes empty ones.
    */
   private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

   private FlightAbilityManager() {
   }

   // Flying speed before a provider changed it, and the speed that provider applied
   private record SpeedLease(float originalSpeed, float appliedSpeed) {
   }

   private static ResourceLocation id(String path) {
      return ResourceLocation.fromNamespaceAndPath("thaumcraft", path);
   }

   /**
    * Turning a provider on adds its modifier only if one is missing, so repeated calls each tick
    * do not stack. Turning it off removes the modifier even when no state is tracked, clearing any
    * left over from earlier.
    */
   public static void updateFlight(ServerPlayer player, ResourceLocation provider, boolean active) {
      AttributeInstance flight = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
      if (flight == null) {
         return;
      }
      // In creative or spectator the provider's modifier and marker are dropped, so flight is not
      // left behind after switching back to survival.
      if (usesVanillaFlight(player)) {
         flight.removeModifier(provider);
         clearProviderMarker(player.getUUID(), provider);
         return;
      }
      if (active) {
         State state = STATES.computeIfAbsent(player.getUUID(), ignored -> {
            return new State();
         });
         state.providers.add(provider);
         if (flight.getModifier(provider) == null) {
            flight.addOrUpdateTransientModifier(new AttributeModifier(provider, 1.0d, AttributeModifier.Operation.ADD_VALUE));
         }
         return;
      }
      State state = STATES.get(player.getUUID());
      flight.removeModifier(provider);
      if (state == null) {
         return;
      }
      state.providers.remove(provider);
      discardEmptyState(player.getUUID(), state);
   }

   /**
    * Applies a target speed through a lease. Example: the player flies at 0.05 and a provider
    * activates with 0.1, which records lease (0.05, 0.1) and sets 0.1. Retargeting to 0.15 updates
    * the lease to (0.05, 0.15), but only moves the live speed if it still reads 0.1. Deactivating
    * restores 0.05 only if the live speed still equals the lease's applied speed, so a speed
    * another source set meanwhile is not overwritten.
    */
   public static void updateFlightSpeed(ServerPlayer player, ResourceLocation provider, boolean active, float targetSpeed) {
      if (usesVanillaFlight(player)) {
         clearSpeedMarker(player.getUUID(), provider);
         return;
      }
      // Created even for an inactive call with no lease, then removed again by discardEmptyState
      // below if it stays empty.
      State state = STATES.computeIfAbsent(player.getUUID(), ignored -> {
         return new State();
      });
      SpeedLease lease = state.speedLeases.get(provider);
      boolean changed = false;
      if (active && lease == null) {
         float original = player.getAbilities().getFlyingSpeed();
         lease = new SpeedLease(original, targetSpeed);
         state.speedLeases.put(provider, lease);
         if (!sameSpeed(original, targetSpeed)) {
            player.getAbilities().setFlyingSpeed(targetSpeed);
            changed = true;
         }
      } else if (active && !sameSpeed(lease.appliedSpeed(), targetSpeed)) {
         if (sameSpeed(player.getAbilities().getFlyingSpeed(), lease.appliedSpeed())) {
            player.getAbilities().setFlyingSpeed(targetSpeed);
            changed = true;
         }
         lease = new SpeedLease(lease.originalSpeed(), targetSpeed);
         state.speedLeases.put(provider, lease);
      } else if (!active && lease != null) {
         if (sameSpeed(player.getAbilities().getFlyingSpeed(), lease.appliedSpeed())) {
            player.getAbilities().setFlyingSpeed(lease.originalSpeed());
            changed = true;
         }
         state.speedLeases.remove(provider);
      }
      discardEmptyState(player.getUUID(), state);
      // onUpdateAbilities sends the changed abilities to the client, and is skipped when nothing
      // moved to avoid redundant packets.
      if (changed) {
         player.onUpdateAbilities();
      }
   }

   /**
    * Called before switching into creative or spectator, while the player still counts as
    * survival, so tracked speeds can be restored first.
    */
   public static void beforeGameModeChange(ServerPlayer player, GameType newMode) {
      if (newMode == GameType.CREATIVE || newMode == GameType.SPECTATOR) {
         releaseSurvivalState(player);
      }
   }

   public static void resetPlayer(ServerPlayer player) {
      if (usesVanillaFlight(player)) {
         // For a player already in vanilla flight only the modifiers are removed, and any tracked
         // speed is left as it is.
         removeProviderModifiers(player, STATES.remove(player.getUUID()));
      } else {
         releaseSurvivalState(player);
      }
   }

   public static void playerLoggedOut(ServerPlayer player) {
      if (usesVanillaFlight(player)) {
         removeProviderModifiers(player, STATES.remove(player.getUUID()));
      } else {
         releaseSurvivalState(player);
      }
   }

   public static void clearRuntimeState() {
      STATES.clear();
   }

   /**
    * Transient modifiers are not saved with the player, so this restores one for every tracked
    * provider whose modifier has gone missing, without touching speed.
    */
   public static void reconcile(ServerPlayer player) {
      if (usesVanillaFlight(player)) {
         return;
      }
      State state = STATES.get(player.getUUID());
      AttributeInstance flight = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
      if (state == null || flight == null) {
         return;
      }
      for (ResourceLocation provider : state.providers) {
         if (flight.getModifier(provider) == null) {
            flight.addOrUpdateTransientModifier(new AttributeModifier(provider, 1.0d, AttributeModifier.Operation.ADD_VALUE));
         }
      }
   }

   /**
    * True only for a survival or adventure player with at least one tracked provider.
    */
   public static boolean hasActiveFlightProvider(ServerPlayer player) {
      State state;
      if (usesVanillaFlight(player) || (state = STATES.get(player.getUUID())) == null || state.providers.isEmpty()) {
         return false;
      }
      return true;
   }

   /** Whether a provider other than {@code own} currently grants the player flight. */
   public static boolean hasActiveFlightProvider(ServerPlayer player, ResourceLocation own) {
      State state = STATES.get(player.getUUID());
      // Lets a provider check whether turning itself off would still leave the player able to fly.
      return !usesVanillaFlight(player) && state != null && state.providers.stream().anyMatch(provider -> !provider.equals(own));
   }

   private static boolean usesVanillaFlight(ServerPlayer player) {
      return player.getAbilities().instabuild || player.isSpectator();
   }

   /**
    * Removes the whole entry first, then strips every provider modifier and walks each lease,
    * restoring its original speed when the live speed still matches that lease's applied value.
    */
   private static void releaseSurvivalState(ServerPlayer player) {
      State state = STATES.remove(player.getUUID());
      if (state == null) {
         return;
      }
      removeProviderModifiers(player, state);
      boolean changed = false;
      for (SpeedLease lease : state.speedLeases.values()) {
         if (sameSpeed(player.getAbilities().getFlyingSpeed(), lease.appliedSpeed())) {
            player.getAbilities().setFlyingSpeed(lease.originalSpeed());
            changed = true;
         }
      }
      if (changed) {
         player.onUpdateAbilities();
      }
   }

   private static void removeProviderModifiers(ServerPlayer player, State state) {
      if (state == null) {
         return;
      }
      AttributeInstance flight = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
      if (flight == null) {
         return;
      }
      for (ResourceLocation provider : state.providers) {
         flight.removeModifier(provider);
      }
   }

   private static void clearProviderMarker(UUID playerId, ResourceLocation provider) {
      State state = STATES.get(playerId);
      if (state == null) {
         return;
      }
      state.providers.remove(provider);
      discardEmptyState(playerId, state);
   }

   private static void clearSpeedMarker(UUID playerId, ResourceLocation provider) {
      State state = STATES.get(playerId);
      if (state == null) {
         return;
      }
      state.speedLeases.remove(provider);
      discardEmptyState(playerId, state);
   }

   /**
    * The two-argument remove deletes the entry only if it still maps to this same State object, so
    * a State created concurrently by another call is not dropped.
    */
   private static void discardEmptyState(UUID playerId, State state) {
      if (state.providers.isEmpty() && state.speedLeases.isEmpty()) {
         STATES.remove(playerId, state);
      }
   }

   /**
    * Float tolerance of 1.0E-4, so speeds that differ only by rounding count as equal and are not
    * rewritten.
    */
   private static boolean sameSpeed(float first, float second) {
      return Math.abs(first - second) < 1.0E-4f;
   }

   /**
    * Mutable per-player record. Its plain HashSet and HashMap are not synchronized, unlike the map
    * that holds them.
    */
   private static final class State {
      private final Set<ResourceLocation> providers;
      private final Map<ResourceLocation, SpeedLease> speedLeases;

      private State() {
         this.providers = new HashSet<>();
         this.speedLeases = new HashMap<>();
      }
   }
}
