/*
 * Persists, per server level, a running boss counter and one entry per claimed boss room keyed by
 * room id. claimRoom gives a new room the next boss type and a seed; later calls bind entity types
 * to the type's roles, move the room from CLAIMED to ACTIVE, and record defeated roles until every
 * expected role is down and the room is DEFEATED. Every public instance method synchronizes on the
 * instance, changes call setDirty, and callers only receive immutable Claim snapshots. save and
 * load round-trip the map through NBT, dropping unreadable rooms and repairing inconsistent state.
 */
package thaumcraft.common.worldgen;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import thaumcraft.Thaumcraft;

/**
 * Tracks the global Outer Lands boss sequence and the boss state of each claimed room.
 */
public final class OuterLandsBossSavedData extends SavedData {
    public static final String DATA_NAME = "thaumcraft_outer_lands_bosses";
    private static final int DATA_VERSION = 3;

    /**
     * Returns the level's shared instance, creating an empty one or reading one through load on
     * first access; the null argument means no data-fixer type is applied.
     */
    public static OuterLandsBossSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                OuterLandsBossSavedData::new, OuterLandsBossSavedData::load, null), DATA_NAME);
    }

    /**
     * Insertion-ordered, so claims() and save list rooms in claim order.
     */
    private final Map<UUID, RoomEntry> rooms = new LinkedHashMap<>();
    private int bossCount;

    /**
     * A known room returns its current state with fresh false and leaves the counter alone. A new
     * room advances the counter once, or twice with extraIncrement, skipping a boss type: from 0
     * the first claim gets count 1 (WARDEN), or 2 (CULTIST) with extraIncrement.
     */
    public synchronized Claim claimRoom(UUID roomId, boolean extraIncrement) {
        RoomEntry existing = rooms.get(roomId);
        if (existing != null) return existing.claim(roomId, false);
        bossCount++;
        if (extraIncrement) bossCount++;
        BossType type = BossType.fromBossCount(bossCount);
        // Combines both UUID halves, the count in the high word and the type ordinal, then
        // scrambles the bits so neighbouring counts give unrelated seeds.
        long seed = mix64(roomId.getMostSignificantBits() ^ roomId.getLeastSignificantBits()
                ^ ((long) bossCount << 32) ^ type.ordinal());
        RoomEntry created = new RoomEntry(type, seed, RoomState.CLAIMED, Set.of(), Map.of());
        rooms.put(roomId, created);
        setDirty();
        return created.claim(roomId, true);
    }

    public synchronized Optional<Claim> findClaim(UUID roomId) {
        RoomEntry entry = rooms.get(roomId);
        return Optional.ofNullable(entry == null ? null : entry.claim(roomId, false));
    }

    public synchronized List<Claim> claims() {
        return rooms.entrySet().stream().map(entry -> entry.getValue().claim(entry.getKey(), false)).toList();
    }

    /**
     * Binds an entity type to a role once; repeating the same type returns false without marking
     * dirty, and a different type throws instead of overwriting.
     */
    public synchronized boolean recordRoleType(UUID roomId, String role, ResourceLocation entityType) {
        RoomEntry entry = rooms.get(roomId);
        if (entry == null || !entry.type.expectedRoles().contains(role)) return false;
        ResourceLocation prior = entry.roleTypes.putIfAbsent(role, entityType);
        if (prior != null) {
            if (!prior.equals(entityType)) {
                throw new IllegalStateException("Outer Lands role " + role + " changed from " + prior + " to " + entityType);
            }
            return false;
        }
        setDirty();
        return true;
    }

    /**
     * Throws unless every role was bound through recordRoleType. If all roles were already
     * defeated while CLAIMED, activation goes straight to DEFEATED; returns false when the state
     * would not change.
     */
    public synchronized boolean markActive(UUID roomId) {
        RoomEntry entry = rooms.get(roomId);
        if (entry == null || entry.state == RoomState.DEFEATED) return false;
        if (!entry.roleTypes.keySet().containsAll(entry.type.expectedRoles())) {
            throw new IllegalStateException("Outer Lands room " + roomId + " has no complete boss role plan");
        }
        RoomState next = entry.defeatedRoles.containsAll(entry.type.expectedRoles())
                ? RoomState.DEFEATED : RoomState.ACTIVE;
        if (entry.state == next) return false;
        entry.state = next;
        setDirty();
        return true;
    }

    public synchronized boolean markDefeatedRole(UUID roomId, String role) {
        RoomEntry entry = rooms.get(roomId);
        if (entry == null || entry.state == RoomState.DEFEATED
                || !entry.type.expectedRoles().contains(role)) return false;
        // A role already recorded returns false, so duplicate defeat events don't mark dirty
        // again.
        if (!entry.defeatedRoles.add(role)) return false;
        // Only an ACTIVE room finishes here; a CLAIMED room keeps collecting roles and reaches
        // DEFEATED later through markActive.
        if (entry.state == RoomState.ACTIVE
                && entry.defeatedRoles.containsAll(entry.type.expectedRoles())) {
            entry.state = RoomState.DEFEATED;
        }
        setDirty();
        return true;
    }

    public synchronized boolean markComplete(UUID roomId) {
        RoomEntry entry = rooms.get(roomId);
        if (entry == null || entry.state == RoomState.DEFEATED) return false;
        // Forces completion from CLAIMED or ACTIVE, filling in every expected role so state and
        // role set agree.
        entry.defeatedRoles.addAll(entry.type.expectedRoles());
        entry.state = RoomState.DEFEATED;
        setDirty();
        return true;
    }

    public synchronized int bossCount() { return bossCount; }

    @Override
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Version", DATA_VERSION);
        tag.putInt("bossCount", bossCount);
        ListTag list = new ListTag();
        for (var mapEntry : rooms.entrySet()) {
            RoomEntry room = mapEntry.getValue();
            CompoundTag room_tag = new CompoundTag();
            room_tag.putUUID("RoomId", mapEntry.getKey());
            room_tag.putString("BossType", room.type.serializedName());
            room_tag.putLong("Seed", room.seed);
            room_tag.putString("State", room.state.serializedName());
            // Only read back when the State field is missing.
            room_tag.putBoolean("Complete", room.state == RoomState.DEFEATED);
            // Stored as one newline-separated string that load splits again.
            room_tag.putString("DefeatedRoles", String.join("\n", room.defeatedRoles));
            ListTag roles = new ListTag();
            for (var roleEntry : room.roleTypes.entrySet()) {
                CompoundTag role = new CompoundTag();
                role.putString("Role", roleEntry.getKey());
                role.putString("EntityType", roleEntry.getValue().toString());
                roles.add(role);
            }
            room_tag.put("RoleTypes", roles);
            list.add(room_tag);
        }
        tag.put("Rooms", list);
        return tag;
    }

    public static OuterLandsBossSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        OuterLandsBossSavedData data = new OuterLandsBossSavedData();
        // A negative stored counter is clamped to zero.
        data.bossCount = Math.max(0, tag.getInt("bossCount"));
        // Tag type 10 is compound, so entries of other types are not returned.
        ListTag list = tag.getList("Rooms", 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag room_tag = list.getCompound(index);
            if (!room_tag.hasUUID("RoomId")) {
                Thaumcraft.LOGGER.warn("Ignoring Outer Lands boss room without an id at index {}", index);
                continue;
            }
            // An unknown boss type or state name throws IllegalArgumentException, caught below so
            // only this room is dropped.
            try {
                BossType type = BossType.byName(room_tag.getString("BossType"));
                // The value 8 is the NBT string tag id. Old data without State maps Complete to
                // DEFEATED.
                RoomState state = room_tag.contains("State", 8)
                        ? RoomState.byName(room_tag.getString("State"))
                        : room_tag.getBoolean("Complete") ? RoomState.DEFEATED : RoomState.CLAIMED;
                Set<String> defeated = new LinkedHashSet<>();
                String rolesLine = room_tag.getString("DefeatedRoles");
                if (!rolesLine.isEmpty()) {
                    for (String role : rolesLine.split("\\n")) {
                        // Role names the boss type does not expect are discarded.
                        if (type.expectedRoles().contains(role)) defeated.add(role);
                    }
                }
                Map<String, ResourceLocation> roles = new LinkedHashMap<>();
                ListTag roleList = room_tag.getList("RoleTypes", 10);
                for (int roleIndex = 0; roleIndex < roleList.size(); roleIndex++) {
                    CompoundTag role = roleList.getCompound(roleIndex);
                    ResourceLocation entityType = ResourceLocation.tryParse(role.getString("EntityType"));
                    String roleName = role.getString("Role");
                    // Entries with an unparseable entity type or unexpected role are skipped;
                    // putIfAbsent keeps the first of duplicate roles.
                    if (entityType != null && type.expectedRoles().contains(roleName)) {
                        roles.putIfAbsent(roleName, entityType);
                    }
                }
                // Repairs both directions: a DEFEATED room gets all roles marked, and a room with
                // all roles defeated becomes DEFEATED whatever its stored state.
                if (state == RoomState.DEFEATED) {
                    defeated.addAll(type.expectedRoles());
                } else if (defeated.containsAll(type.expectedRoles())) {
                    state = RoomState.DEFEATED;
                }
                // With duplicate room ids the first entry in the list wins.
                data.rooms.putIfAbsent(room_tag.getUUID("RoomId"), new RoomEntry(type,
                        room_tag.getLong("Seed"), state, defeated, roles));
            } catch (IllegalArgumentException exception) {
                Thaumcraft.LOGGER.warn("Ignoring invalid Outer Lands boss room at index {}", index, exception);
            }
        }
        return data;
    }

    /**
     * Shift-xor and multiply rounds spread every input bit across the 64-bit result.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    public enum BossType {
        GOLEM("golem", "tc.boss.golem", Set.of("golem")),
        WARDEN("warden", "tc.boss.warden", Set.of("warden")),
        CULTIST("cultist", "tc.boss.crimson", Set.of("cultist_portal")),
        TAINT("taint", "tc.boss.taint", Set.of("taint_1", "taint_2", "taint_3", "taint_4", "taint_5"));

        private final String serializedName, messageKey;
        private final Set<String> expectedRoles;

        BossType(String serializedName, String messageKey, Set<String> expectedRoles) {
            this.serializedName = serializedName;
            this.messageKey = messageKey;
            this.expectedRoles = expectedRoles;
        }

        /**
         * Cycles GOLEM, WARDEN, CULTIST, TAINT by count, so counts 4 and 8 both give GOLEM;
         * floorMod keeps negative counts in range.
         */
        public static BossType fromBossCount(int count) {
            return values()[Math.floorMod(count, values().length)];
        }

        /**
         * Case-insensitive match on the serialized name; anything else throws, which load treats
         * as a bad room.
         */
        static BossType byName(String name) {
            String key = name.toLowerCase(Locale.ROOT);
            for (BossType type : values()) if (type.serializedName.equals(key)) return type;
            throw new IllegalArgumentException("Unknown Outer Lands boss type " + name);
        }

        public String serializedName() { return serializedName; }
        public String messageKey() { return messageKey; }
        public Set<String> expectedRoles() { return expectedRoles; }
    }

    /** Lifecycle of a boss room, from claimed through active to defeated. */
    public enum RoomState {
        CLAIMED("claimed"),
        ACTIVE("active"),
        DEFEATED("defeated");

        private final String serializedName;

        RoomState(String serializedName) { this.serializedName = serializedName; }

        String serializedName() { return serializedName; }

        static RoomState byName(String name) {
            for (RoomState value : values()) {
                if (value.serializedName.equals(name.toLowerCase(Locale.ROOT))) return value;
            }
            throw new IllegalArgumentException("Unknown Outer Lands boss state " + name);
        }
    }

    /**
     * Snapshot of a room; fresh is true only for the claimRoom call that created the entry.
     */
    public record Claim(UUID roomId, BossType type, long seed, RoomState state,
                        Set<String> defeatedRoles, Map<String, ResourceLocation> roleTypes, boolean fresh) {
        /**
         * Set.copyOf and Map.copyOf take unmodifiable copies, so later changes to the live
         * RoomEntry don't show through a handed-out claim.
         */
        public Claim { defeatedRoles = Set.copyOf(defeatedRoles); roleTypes = Map.copyOf(roleTypes); }

        /**
         * Builds a claim with no roles recorded, either CLAIMED or DEFEATED.
         */
        public Claim(UUID roomId, BossType type, long seed, boolean complete, boolean fresh) {
            this(roomId, type, seed, complete ? RoomState.DEFEATED : RoomState.CLAIMED,
                    Set.of(), Map.of(), fresh);
        }

        public boolean active() { return state == RoomState.ACTIVE; }

        public boolean complete() { return state == RoomState.DEFEATED; }
    }

    /**
     * Mutable per-room record guarded by the outer instance's lock; only state, defeatedRoles and
     * roleTypes change after creation.
     */
    private static final class RoomEntry {
        private final BossType type;
        private final long seed;
        private RoomState state;
        private final Set<String> defeatedRoles;
        private final Map<String, ResourceLocation> roleTypes;

        private RoomEntry(BossType type, long seed, RoomState state,
                          Set<String> defeatedRoles, Map<String, ResourceLocation> roleTypes) {
            this.type = type;
            this.seed = seed;
            this.state = state;
            // Copies into mutable ordered collections, since claimRoom passes immutable Set.of()
            // and Map.of().
            this.defeatedRoles = new LinkedHashSet<>(defeatedRoles);
            this.roleTypes = new LinkedHashMap<>(roleTypes);
        }

        private Claim claim(UUID roomId, boolean fresh) {
            return new Claim(roomId, type, seed, state, defeatedRoles, roleTypes, fresh);
        }
    }
}
