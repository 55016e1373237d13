package garlebex.common.network;

import java.util.Map;
import java.util.WeakHashMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

import garlebex.common.entities.BackpackSkins;

/**
 * Client-side cache of backpack-connection status per golem entity.
 * <p>
 * Entries are removed automatically when the golem entity is GC'd.
 */
@OnlyIn(Dist.CLIENT)
public final class GolemBackpackClientData {

    /**
     * Static holder only; it is never instantiated.
     */
    private GolemBackpackClientData() {
    }

    // WeakHashMap<ThaumcraftGolemEntity mapping to int> — value is the connection status code.
    // WeakHashMap keys are weak so entities that are no longer referenced are removed automatically.
    private static final Map<ThaumcraftGolemEntity, Integer> connectionStatusMap = new WeakHashMap<>();
    /**
     * Keyed the same way as connectionStatusMap. update writes or removes both maps together, so
     * each golem has either both entries or neither.
     */
    private static final Map<ThaumcraftGolemEntity, BackpackSkins> skinMap = new WeakHashMap<>();

    // ------------------------------------------------------------------
    // Updates
    // ------------------------------------------------------------------

    /**
     * Stores the synced backpack state for a golem.
     *
     * @param golem            the golem this status applies to
     * @param connectionStatus {@code 0} = no backpack,
     *                         {@code 1} = backpack equipped and in range,
     *                         any other value = backpack equipped but not in range
     * @param skinOrdinal      ordinal index of the active {@link BackpackSkins} value
     */
    public static void update(final ThaumcraftGolemEntity golem,
                              final int connectionStatus,
                              final int skinOrdinal) {
        // Status 0 removes the entries instead of storing 0. The getters already fall back to 0
        // and the default skin when no entry exists.
        if (connectionStatus == 0) {
            connectionStatusMap.remove(golem);
            skinMap.remove(golem);
        } else {
            connectionStatusMap.put(golem, connectionStatus);
            // The skin is resolved from its ordinal when the update arrives rather than on each
            // query.
            skinMap.put(golem, BackpackSkins.fromOrdinal(skinOrdinal));
        }
    }

    // ------------------------------------------------------------------
    // Queries
    // ------------------------------------------------------------------

    /**
     * @return the last known connection-status code for this golem.
     * {@code 0} = no backpack; {@code 1} = in range; any other value = not in range.
     */
    public static int getConnectionStatus(final ThaumcraftGolemEntity golem) {
        // A golem with no synced entry reports 0, which means no backpack.
        return connectionStatusMap.getOrDefault(golem, 0);
    }

    /**
     * @return {@code true} if the golem is currently in range.
     */
    public static boolean isInRange(final ThaumcraftGolemEntity golem) {
        return getConnectionStatus(golem) == 1;
    }

    /**
     * @return {@code true} if a backpack item is equipped on the golem.
     */
    public static boolean hasBackpack(final ThaumcraftGolemEntity golem) {
        // Any nonzero code counts as equipped, including codes for not in range.
        return getConnectionStatus(golem) != 0;
    }

    /**
     * @return the {@link BackpackSkins} last synced for this golem, defaulting to
     * {@link BackpackSkins#Thaumium} if no data has been received yet.
     */
    public static BackpackSkins getSkin(final ThaumcraftGolemEntity golem) {
        return skinMap.getOrDefault(golem, BackpackSkins.Thaumium);
    }
}
