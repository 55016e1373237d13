/*
 * Keeps a player's research, aspect, scan, warp and navigation progress in the player's persistent
 * NBT, using a NeoForge data attachment only as the carrier that moves that data across
 * serialisation and death. Serialising copies each PROGRESS_KEYS entry out of persistent data into
 * the attachment's tag, and deserialising replaces those entries in persistent data, so the
 * attachment keeps no progress fields of its own. Every static helper calls get first, so the
 * attachment exists before persistent data is touched. The navigation helpers also rewrite the
 * navigation subtree in its current form and stamp its version.
 */
package thaumcraft.common.research;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The MOD bus subscription registers the static register method below automatically, so TYPE
 * enters the attachment registry without an explicit call.
 */
@EventBusSubscriber(modid = "thaumcraft", bus = EventBusSubscriber.Bus.MOD)
public final class PlayerProgressData implements INBTSerializable<CompoundTag> {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("thaumcraft", "player_progress_data");
    public static final String NAVIGATION_ROOT = "ThaumcraftThaumonomiconNavigation";
    public static final String NAVIGATION_DATA_VERSION = "ThaumcraftNavigationDataVersion";
    public static final String RESEARCH_TABLE_STARTER_GRANTED = "ThaumcraftResearchTableStarterGranted";
    /**
     * Stamped beside every navigation save; nothing here reads it back or compares against it.
     */
    public static final int CURRENT_NAVIGATION_DATA_VERSION = 1;
    private static final String ATTACHMENT_FORMAT_VERSION = "AttachmentFormatVersion";
    private static final int CURRENT_ATTACHMENT_FORMAT_VERSION = 1;
    /**
     * The only persistent keys that travel with the attachment. A key left out of this list is
     * neither serialised nor cleared on deserialise, so new progress data needs an entry here.
     */
    private static final List<String> PROGRESS_KEYS = List.of(
            "ThaumcraftResearch",
            "ThaumcraftAspectPool",
            "ThaumcraftDiscoveredAspects",
            "ThaumcraftKnowledgeDataVersion",
            "THAUMCRAFT.RESEARCH",
            "THAUMCRAFT.ASPECTS",
            "ThaumcraftScannedObjects",
            "ThaumcraftScannedObjectsByWorld",
            "ThaumcraftScanDataVersion",
            "THAUMCRAFT.SCAN.OBJECTS",
            "THAUMCRAFT.SCAN.ENTITIES",
            "THAUMCRAFT.SCAN.PHENOMENA",
            "ThaumcraftWarp",
            "ThaumcraftWarpTemporary",
            "ThaumcraftWarpSticky",
            "ThaumcraftWarpCounter",
            "ThaumcraftWarpWard",
            "ThaumcraftWarpDataVersion",
            "ThaumcraftWarpWardEffectMigrated",
            "ThaumcraftResearchTableStarterGranted",
            "ThaumcraftWarpPerm",
            "ThaumcraftWarpTemp",
            "Thaumcraft.eldritch",
            "Thaumcraft.eldritch.temp",
            "Thaumcraft.eldritch.sticky",
            "Thaumcraft.eldritch.counter",
            "Thaumcraft.eldritch.ward",
            NAVIGATION_ROOT,
            NAVIGATION_DATA_VERSION);
    /**
     * copyOnDeath gives the respawned player a copy of this attachment, so the listed keys reach
     * the new player's persistent data.
     */
    public static final AttachmentType<PlayerProgressData> TYPE = AttachmentType.serializable(PlayerProgressData::new)
            .copyOnDeath()
            .build();

    private final Player owner;

    /**
     * The attachment factory passes in its holder; any holder that is not a player throws, so TYPE
     * must only be requested from players.
     */
    private PlayerProgressData(IAttachmentHolder holder) {
        if (holder instanceof Player player) {
            this.owner = player;
        } else {
            throw new IllegalArgumentException("Thaumcraft player progress can only be attached to a player");
        }
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, ID, () -> TYPE);
    }

    public static PlayerProgressData get(Player player) {
        if (player == null) {
            throw new IllegalArgumentException("player");
        }
        // getData builds the attachment through the constructor on first access and returns the
        // same instance afterwards.
        return player.getData(TYPE);
    }

    /**
     * Calls get only so the attachment exists (and a null player throws) before the live
     * persistent tag is returned; writes to that tag go straight onto the player.
     */
    public static CompoundTag persistentData(Player player) {
        get(player);
        return player.getPersistentData();
    }

    public static ThaumonomiconNavigationState navigation(Player player) {
        CompoundTag persistent = persistentData(player);
        // A missing or non-compound entry yields an empty state, and the state is saved back at
        // once, so even a plain read creates or rewrites the stored subtree.
        ThaumonomiconNavigationState navigation = persistent.contains(NAVIGATION_ROOT, Tag.TAG_COMPOUND)
                ? ThaumonomiconNavigationState.load(persistent.getCompound(NAVIGATION_ROOT))
                : ThaumonomiconNavigationState.empty();
        persistent.put(NAVIGATION_ROOT, navigation.save());
        persistent.putInt(NAVIGATION_DATA_VERSION, CURRENT_NAVIGATION_DATA_VERSION);
        return navigation;
    }

    public static void setNavigation(Player player, ThaumonomiconNavigationState navigation) {
        CompoundTag persistent = persistentData(player);
        // A null state is stored as an empty one rather than deleting the key.
        ThaumonomiconNavigationState safe = navigation == null ? ThaumonomiconNavigationState.empty() : navigation;
        persistent.put(NAVIGATION_ROOT, safe.save());
        persistent.putInt(NAVIGATION_DATA_VERSION, CURRENT_NAVIGATION_DATA_VERSION);
    }

    /**
     * Either player null makes this a no-op. The copy is a serialise then deserialise round trip,
     * so any listed key absent on the original is removed from the clone.
     */
    public static void copyPersistentData(Player original, Player clone) {
        if (original == null || clone == null) {
            return;
        }
        PlayerProgressData source = get(original);
        PlayerProgressData target = get(clone);
        target.deserializeNBT(clone.registryAccess(), source.serializeNBT(original.registryAccess()));
    }

    public static List<String> progressKeys() {
        return PROGRESS_KEYS;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag nbt = new CompoundTag();
        // Written for the stored format, though deserializeNBT does not read it.
        nbt.putInt(ATTACHMENT_FORMAT_VERSION, CURRENT_ATTACHMENT_FORMAT_VERSION);
        CompoundTag persistent = owner.getPersistentData();
        for (String key : PROGRESS_KEYS) {
            if (persistent.contains(key)) {
                // The copy keeps the attachment tag from sharing mutable tags with the player's
                // live persistent data.
                nbt.put(key, persistent.get(key).copy());
            }
        }
        return nbt;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        CompoundTag persistent = owner.getPersistentData();
        for (String key : PROGRESS_KEYS) {
            // Removing first means a key missing from the incoming tag is cleared rather than left
            // stale.
            persistent.remove(key);
            if (nbt.contains(key)) {
                persistent.put(key, nbt.get(key).copy());
            }
        }
        // Re-normalises navigation the same way navigation() does; a non-compound value under the
        // key is left untouched and unstamped.
        if (persistent.contains(NAVIGATION_ROOT, Tag.TAG_COMPOUND)) {
            ThaumonomiconNavigationState navigation = ThaumonomiconNavigationState.load(persistent.getCompound(NAVIGATION_ROOT));
            persistent.put(NAVIGATION_ROOT, navigation.save());
            persistent.putInt(NAVIGATION_DATA_VERSION, CURRENT_NAVIGATION_DATA_VERSION);
        }
    }
}
