package thaumcraft.common.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.common.registry.TCItems;
import thaumcraft.common.warp.TCWarpEvents;

/**
 * Server-side warp sync for the SanityChecker: each tick, players carrying a
 * SanityChecker receive their warp snapshot only when it differs from the last
 * one sent to them.
 */
@EventBusSubscriber(modid = "thaumcraft")
public final class SanityCheckerSyncEvents {
    /**
     * Last snapshot sent to each player. A missing entry forces the next snapshot to be sent.
     */
    private static final Map<UUID, SanityWarpSyncPayload> LAST_SENT = new HashMap<>();

    private SanityCheckerSyncEvents() {
    }

    /** Drop all cached snapshots. */
    public static void clearCache() {
        LAST_SENT.clear();
    }

    /** Sends changed snapshots and forgets players who went offline or dropped the checker. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            UUID key = player.getUUID();
            online.add(key);
            if (!hasSanityChecker(player.getInventory())) {
                // Dropping the entry means that if the checker is picked up again, a fresh
                // snapshot is sent even when the warp is unchanged.
                LAST_SENT.remove(key);
                continue;
            }
            SanityWarpSyncPayload payload = snapshot(player);
            // The new snapshot is stored before comparing. On the first tick, previous is null,
            // equals returns false, and the snapshot is sent.
            SanityWarpSyncPayload previous = LAST_SENT.put(key, payload);
            if (!payload.equals(previous)) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
        // Removes players who logged out, so the map only holds players who are online now.
        LAST_SENT.keySet().retainAll(online);
    }

    /** Whether any inventory slot holds a SanityChecker. */
    public static boolean hasSanityChecker(Inventory inventory) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(TCItems.SANITY_CHECKER.get())) {
                return true;
            }
        }
        return false;
    }

    /** Snapshot of the player's permanent, temporary and sticky warp. */
    public static SanityWarpSyncPayload snapshot(ServerPlayer player) {
        // Migration runs before the keys are read, so the snapshot reflects the current storage
        // keys. Missing keys read as 0.
        TCWarpEvents.migratePersistentData(player);
        CompoundTag data = player.getPersistentData();
        return new SanityWarpSyncPayload(
                data.getInt("ThaumcraftWarp"),
                data.getInt("ThaumcraftWarpTemporary"),
                data.getInt("ThaumcraftWarpSticky"));
    }
}
