/*
 * Per-level saved data that holds, for each chunk, a current amount and a base amount of every
 * primal aspect. Entries are created lazily: any read or write through chunk() seeds a missing
 * chunk from its biome and from a seed built from the world seed and chunk position. The base
 * array starts as a copy of the seeded amounts. Drains, additions and sets change the arrays in
 * place and mark the data dirty, so save() writes every chunk held in memory.
 */
package tb.common.aura;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.worldgen.ThaumcraftBiomeInfo;

public final class PrimalAuraFieldData extends SavedData {
    private static final String DATA_NAME = "thaumicbases_primal_aura";
    /**
     * Fixed order of primal aspects. An aspect's position here is its slot in every aura and base
     * array.
     */
    private static final List<Aspect> PRIMALS = List.copyOf(Aspect.getPrimalAspects());
    /**
     * Keyed by ChunkPos.asLong, so any block in a chunk maps to the same entry.
     */
    private final Map<Long, AuraChunk> chunks = new HashMap<>();

    public static PrimalAuraFieldData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new Factory<>(PrimalAuraFieldData::new, PrimalAuraFieldData::load, null), DATA_NAME);
    }

    private static PrimalAuraFieldData load(CompoundTag tag, HolderLookup.Provider registries) {
        PrimalAuraFieldData data = new PrimalAuraFieldData();
        ListTag entries = tag.getList("Chunks", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); ++i) {
            CompoundTag entry = entries.getCompound(i);
            int[] aura = entry.getIntArray("Aura");
            int[] base = entry.getIntArray("Base");
            // Entries whose arrays do not match the primal count are dropped, and the chunk is
            // reseeded on its next access.
            if (aura.length == PRIMALS.size() && base.length == PRIMALS.size()) {
                data.chunks.put(entry.getLong("Chunk"), new AuraChunk(aura, base));
            }
        }
        return data;
    }

    /**
     * Reads can create and seed a chunk entry without marking the data dirty.
     */
    public int getAura(ServerLevel level, BlockPos pos, Aspect aspect) {
        return chunk(level, pos).aura[index(aspect)];
    }

    public int getBase(ServerLevel level, BlockPos pos, Aspect aspect) {
        return chunk(level, pos).base[index(aspect)];
    }

    /**
     * Takes the whole amount or nothing: it returns false and leaves the value unchanged when less
     * is stored. Non-positive amounts succeed without creating a chunk entry.
     */
    public boolean drainAura(ServerLevel level, BlockPos pos, Aspect aspect, int amount) {
        if (amount <= 0) {
            return true;
        }
        AuraChunk chunk = chunk(level, pos);
        int index = index(aspect);
        if (chunk.aura[index] < amount) {
            return false;
        }
        chunk.aura[index] -= amount;
        setDirty();
        return true;
    }

    public void addAura(ServerLevel level, BlockPos pos, Aspect aspect, int amount) {
        if (amount <= 0) {
            return;
        }
        AuraChunk chunk = chunk(level, pos);
        // No upper limit is applied, so the current amount can grow past its base.
        chunk.aura[index(aspect)] += amount;
        setDirty();
    }

    public void setAura(ServerLevel level, BlockPos pos, Aspect aspect, int amount, int base) {
        AuraChunk chunk = chunk(level, pos);
        int index = index(aspect);
        // Negative inputs are clamped to zero for both values.
        chunk.aura[index] = Math.max(0, amount);
        chunk.base[index] = Math.max(0, base);
        setDirty();
    }

    private AuraChunk chunk(ServerLevel level, BlockPos pos) {
        long key = ChunkPos.asLong(pos);
        // The biome used for seeding is sampled at whichever position first reaches this chunk.
        return chunks.computeIfAbsent(key, ignored -> initialize(level, pos));
    }

    private static AuraChunk initialize(ServerLevel level, BlockPos pos) {
        // The biome value is raised to at least 6. For example, with 24 and six primals, common is
        // 4 and spread is 2. Each slot is then 4 plus a value from -2 to 2, giving 2 to 6, and
        // never below 1.
        int biomeAura = Math.max(6, ThaumcraftBiomeInfo.aura(level.getBiome(pos)));
        long seed = level.getSeed() ^ ChunkPos.asLong(pos) ^ 0x5442415552414c4cL;
        RandomSource random = RandomSource.create(seed);
        int[] aura = new int[PRIMALS.size()];
        int common = Math.max(1, biomeAura / PRIMALS.size());
        int spread = Math.max(1, common / 2);
        for (int i = 0; i < aura.length; ++i) {
            aura[i] = Math.max(1, common + random.nextInt(spread * 2 + 1) - spread);
        }
        Aspect favored = ThaumcraftBiomeInfo.randomAspect(level.getBiome(pos), random);
        if (favored != null && PRIMALS.contains(favored)) {
            // A favored primal picked from the biome gets an extra quarter of the biome value,
            // which is 6 in the example above.
            aura[index(favored)] += Math.max(1, biomeAura / 4);
        }
        // The base is a separate copy of the seeded amounts, so later changes to aura leave it
        // untouched.
        return new AuraChunk(aura, aura.clone());
    }

    private static int index(Aspect aspect) {
        int index = PRIMALS.indexOf(aspect);
        if (index < 0) {
            // Non-primal aspects are rejected here, so every public accessor throws for them.
            throw new IllegalArgumentException("Not a primal aspect: " + aspect.tag());
        }
        return index;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        chunks.forEach((key, chunk) -> {
            CompoundTag entry = new CompoundTag();
            entry.putLong("Chunk", key);
            entry.putIntArray("Aura", chunk.aura);
            entry.putIntArray("Base", chunk.base);
            entries.add(entry);
        });
        tag.put("Chunks", entries);
        return tag;
    }

    private record AuraChunk(int[] aura, int[] base) {}
}
