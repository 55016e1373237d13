/*
 * Keeps, per server level, a persisted record of which origin position has claimed each village
 * key and piece kind. The first claim for a key wins. get() fetches or creates the single instance
 * in the level's data storage under DATA_NAME. load() rebuilds the map from NBT and save() writes
 * it back. claim() marks the data dirty only when it adds an entry, so unchanged data is not
 * rewritten. claim, claimCount and save lock on the instance; load only fills a fresh object that
 * no other caller holds yet.
 */
package thaumcraft.common.worldgen.village;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class VillagePlacementSavedData extends SavedData {
    private static final String DATA_NAME = "thaumcraft_village_piece_claims";

    /**
     * Keys have the form villageKey + ':' + kind id. Insertion order is kept, so save() writes
     * claims in the order they were first made.
     */
    private final Map<String, BlockPos> claims = new LinkedHashMap<>();

    public static VillagePlacementSavedData get(ServerLevel level) {
        // The factory pairs the no-arg constructor for a new level with load() for existing data,
        // and passes null for the data-fix type, so stored claims are read as they are.
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(VillagePlacementSavedData::new, VillagePlacementSavedData::load, null),
                DATA_NAME
        );
    }

    /**
     * Returns true when this origin is the first for the key or equals the stored one, and false
     * when another origin already holds it. Example: claim("v1", K, (10,64,5)) stores it and
     * returns true, and repeating it returns true again; claim("v1", K, (12,64,5)) then returns
     * false and leaves the map unchanged.
     */
    public synchronized boolean claim(String villageKey, LegacyVillagePoolElement.PieceKind kind, BlockPos origin) {
        String claimKey = villageKey + ':' + kind.id();
        BlockPos existing = this.claims.get(claimKey);
        if (existing != null) {
            return existing.equals(origin);
        }
        // immutable() keeps a mutable BlockPos passed by the caller from changing the stored claim
        // later.
        this.claims.put(claimKey, origin.immutable());
        this.setDirty();
        return true;
    }

    public synchronized int claimCount() {
        return this.claims.size();
    }

    public static VillagePlacementSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        VillagePlacementSavedData data = new VillagePlacementSavedData();
        ListTag entries = tag.getList("Claims", Tag.TAG_COMPOUND);
        for (int index = 0; index < entries.size(); ++index) {
            CompoundTag entry = entries.getCompound(index);
            // Entries lacking a string Key or a long Origin are skipped silently rather than
            // failing the whole load.
            if (entry.contains("Key", Tag.TAG_STRING) && entry.contains("Origin", Tag.TAG_LONG)) {
                // BlockPos.of unpacks the long written by asLong() in save().
                data.claims.put(entry.getString("Key"), BlockPos.of(entry.getLong("Origin")));
            }
        }
        return data;
    }

    @Override
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        this.claims.forEach((key, origin) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Key", key);
            entry.putLong("Origin", origin.asLong());
            entries.add(entry);
        });
        tag.put("Claims", entries);
        return tag;
    }
}
