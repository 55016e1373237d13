/*
 * Keeps one random UUID per server as saved data, always in the overworld's data storage whichever
 * level is passed, so every dimension reads the same id. New data, and saved data lacking the tag,
 * get a fresh UUID marked dirty so that it is written at the next save.
 */
package thaumcraft.common.world;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ThaumcraftWorldIdentityData extends SavedData {
    private static final String DATA_NAME = "thaumcraft_world_identity";
    private static final String WORLD_ID_TAG = "WorldId";

    private final UUID worldId;

    public ThaumcraftWorldIdentityData() {
        this(UUID.randomUUID());
        setDirty();
    }

    private ThaumcraftWorldIdentityData(UUID worldId) {
        this.worldId = worldId;
    }

    public static ThaumcraftWorldIdentityData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ThaumcraftWorldIdentityData::new, ThaumcraftWorldIdentityData::load, null),
                DATA_NAME);
    }

    /**
     * When the tag is missing, a new random id replaces it and the data is marked dirty, so the
     * repaired id is saved and stays stable afterwards.
     */
    private static ThaumcraftWorldIdentityData load(CompoundTag tag, HolderLookup.Provider lookup) {
        if (tag.hasUUID(WORLD_ID_TAG)) {
            return new ThaumcraftWorldIdentityData(tag.getUUID(WORLD_ID_TAG));
        }
        ThaumcraftWorldIdentityData repaired = new ThaumcraftWorldIdentityData(UUID.randomUUID());
        repaired.setDirty();
        return repaired;
    }

    public String id() {
        return worldId.toString();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putUUID(WORLD_ID_TAG, worldId);
        return tag;
    }
}
