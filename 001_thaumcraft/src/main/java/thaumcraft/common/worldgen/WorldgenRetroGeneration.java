/*
 * Tracks and fills in missing Thaumcraft natural generation, feature by feature, on chunks loaded
 * from disk. On chunk load, the code compares each feature's stored version marker with its
 * configured target version and queues the chunk position per dimension if anything is stale. At
 * the end of each level tick, a bounded number of still-loaded chunks is drained from that queue.
 * Each stale feature is generated with its own seeded random and then its marker is updated. The
 * queue is only touched from these event handlers and is dropped when a level unloads.
 */
package thaumcraft.common.worldgen;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import thaumcraft.common.config.TCWorldgenConfig;

/**
 * Adds missing Thaumcraft natural generation to chunks that arrive already saved.
 *
 * <p>New chunks are marked as current without generating anything. For an existing chunk, each
 * Thaumcraft feature carries its own version marker, so a version bump regenerates only that
 * feature. A deterministic seed derived from world seed, feature salt, version, and chunk makes
 * every retry identical.
 */
@EventBusSubscriber(modid = "thaumcraft")
public final class WorldgenRetroGeneration {
    /**
     * One queue per dimension. An entry is created on the first stale chunk load and removed once
     * its queue drains or its level unloads.
     */
    private static final Map<ResourceKey<Level>, PendingChunks> PENDING = new HashMap<>();

    private WorldgenRetroGeneration() {}

    /**
     * Forgets every queued position in all dimensions. Their markers stay stale, so those chunks
     * are queued again the next time they load.
     */
    public static void clearPendingState() {
        PENDING.clear();
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only server-side, fully built chunks are handled. Proto-chunks and client levels are
        // ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        // A freshly generated chunk is stamped with every feature's current version, even for
        // features disabled in config. Enabling one later does not touch such chunks unless its
        // version is raised.
        if (event.isNewChunk()) {
            markAllCurrent(chunk);
            return;
        }
        // This global switch is checked only after the new-chunk stamping, so new chunks are
        // stamped even when retro generation is off.
        if (!TCWorldgenConfig.anyRetroGenerationEnabled()) return;

        // Loading only queues the position. The actual generation is deferred to the tick handler,
        // and the missing set is recomputed there.
        EnumSet<RetroFeature> missing = pendingFeatures(level, chunk);
        if (!missing.isEmpty()) {
            PENDING.computeIfAbsent(level.dimension(), dimension -> new PendingChunks())
                    .add(chunk.getPos());
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        PendingChunks pending = PENDING.get(level.dimension());
        if (pending == null) return;

        // The limit counts only chunks actually processed. For example, with a limit of 2 and a
        // queue of A (unloaded), B and C, A is dropped without counting, and B and C are processed
        // in the same tick.
        int processed = 0;
        while (processed < TCWorldgenConfig.retroChunksPerTick()) {
            ChunkPos position = pending.poll();
            // An empty queue removes the dimension entry, so later ticks stop at the null check
            // above.
            if (position == null) {
                PENDING.remove(level.dimension());
                break;
            }
            // getChunkNow returns null instead of forcing a load. A chunk unloaded since queuing
            // is dropped from the queue and is picked up again when it next loads.
            LevelChunk chunk = level.getChunkSource().getChunkNow(position.x, position.z);
            if (chunk == null) continue;

            processChunk(level, chunk);
            processed++;
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) PENDING.remove(level.dimension());
    }

    /**
     * A feature counts as missing only if it is enabled, allowed in this dimension, and the
     * chunk's marker for its id does not match its target version.
     */
    public static EnumSet<RetroFeature> pendingFeatures(ServerLevel level, LevelChunk chunk) {
        EnumSet<RetroFeature> missing = EnumSet.noneOf(RetroFeature.class);
        for (RetroFeature feature : RetroFeature.values()) {
            if (feature.enabled() && feature.allowedIn(level)
                    && !WorldgenChunkVersions.isCurrent(chunk, feature.id, feature.targetVersion())) {
                missing.add(feature);
            }
        }
        return missing;
    }

    /**
     * The missing set is recomputed here, so a chunk whose markers were updated after queuing
     * generates nothing. Each feature is marked only after its generate call returns, so an
     * exception leaves that marker stale for a later retry. The return value is the number of
     * features generated.
     */
    public static int processChunk(ServerLevel level, LevelChunk chunk) {
        EnumSet<RetroFeature> missing = pendingFeatures(level, chunk);
        for (RetroFeature feature : missing) {
            RandomSource random = RandomSource.create(retroSeed(level.getSeed(), chunk.getPos(), feature));
            feature.generate(level, random, chunk.getPos());
            WorldgenChunkVersions.mark(chunk, feature.id, feature.targetVersion());
        }
        return missing.size();
    }

    /** Mixes world seed, feature salt, version and chunk position into a deterministic seed. */
    public static long retroSeed(long worldSeed, ChunkPos chunk, RetroFeature feature) {
        // The version term is zero at version 0, which leaves just worldSeed ^ salt before the
        // chunk terms. Chunk (0, 0) likewise adds nothing on the next two lines.
        long seed = worldSeed ^ feature.salt ^ ((long) feature.targetVersion() * 0x9E3779B97F4A7C95L);
        seed ^= (long) chunk.x * 341873128712L;
        seed ^= (long) chunk.z * 132897987541L;
        // These shift and multiply steps are the SplitMix64 finalizer. They spread small
        // differences between neighbouring chunk coordinates across all 64 bits.
        seed ^= seed >>> 30;
        seed *= 0xBF58476D1CE4E5B9L;
        seed ^= seed >>> 27;
        seed *= 0x94D049BB133111EBL;
        return seed ^ (seed >>> 31);
    }

    /**
     * Every feature is stamped, regardless of its enabled or allowedIn result.
     */
    private static void markAllCurrent(LevelChunk chunk) {
        for (RetroFeature feature : RetroFeature.values()) {
            WorldgenChunkVersions.mark(chunk, feature.id, feature.targetVersion());
        }
    }

    /**
     * This is the shared dimension rule for the cinnabar and amber features. The infused stone and
     * crystal features pair it with an overworld-like check.
     */
    private static boolean oresAllowed(ServerLevel level) {
        return TCWorldgenConfig.allowsDimension(level.dimension(), TCWorldgenConfig.WorldgenCategory.ORES);
    }

    /**
     * Holds a FIFO of positions plus a set of their packed long forms. The set stops a chunk that
     * reloads while still queued from being queued twice.
     */
    private static final class PendingChunks {
        private final Queue<ChunkPos> queue = new ArrayDeque<>();
        private final Set<Long> queued = new HashSet<>();

        void add(ChunkPos position) {
            // The position is added to the queue only when its packed key was not already in the
            // set. A duplicate add is a no-op.
            if (queued.add(position.toLong())) queue.add(position);
        }

        ChunkPos poll() {
            ChunkPos position = queue.poll();
            // The key is released on poll, so the same position can be queued again after it has
            // been taken.
            if (position != null) queued.remove(position.toLong());
            return position;
        }
    }

    /**
     * Each constant supplies a config switch, a target version, a dimension rule and a generator.
     * Its id keys the chunk's version marker, and its salt keeps each feature's seed distinct
     * within the same chunk.
     */
    public enum RetroFeature {
        AURA_NODES("aura_nodes", 4707759425925891141L) {
            @Override
            boolean enabled() {
                // Retro generation requires both the regenerate switch and the normal generate
                // switch to be on.
                return TCWorldgenConfig.regenerateAuraNodes() && TCWorldgenConfig.generateAuraNodes();
            }

            @Override
            int targetVersion() {
                return TCWorldgenConfig.auraNodeVersion();
            }

            @Override
            boolean allowedIn(ServerLevel level) {
                return TCWorldgenConfig.allowsDimension(
                        level.dimension(), TCWorldgenConfig.WorldgenCategory.AURA_NODES);
            }

            @Override
            void generate(ServerLevel level, RandomSource random, ChunkPos chunk) {
                AuraNodeFeature.generateChunkNodes(level, random, chunk);
            }
        },

        CINNABAR("cinnabar_ore", 4848492571850326354L) {
            @Override
            boolean enabled() {
                return TCWorldgenConfig.regenerateCinnabar() && TCWorldgenConfig.generateCinnabar();
            }

            @Override
            int targetVersion() {
                return TCWorldgenConfig.cinnabarVersion();
            }

            @Override
            boolean allowedIn(ServerLevel level) {
                return oresAllowed(level);
            }

            @Override
            void generate(ServerLevel level, RandomSource random, ChunkPos chunk) {
                ThaumcraftOreFeature.generateCinnabar(level, random, chunk);
            }
        },

        AMBER("amber_ore", 4705490051173143109L) {
            @Override
            boolean enabled() {
                return TCWorldgenConfig.regenerateAmber() && TCWorldgenConfig.generateAmber();
            }

            @Override
            int targetVersion() {
                return TCWorldgenConfig.amberVersion();
            }

            @Override
            boolean allowedIn(ServerLevel level) {
                return oresAllowed(level);
            }

            @Override
            void generate(ServerLevel level, RandomSource random, ChunkPos chunk) {
                ThaumcraftOreFeature.generateAmber(level, random, chunk);
            }
        },

        INFUSED_STONE("infused_stone", 5282236745235383372L) {
            @Override
            boolean enabled() {
                return TCWorldgenConfig.regenerateInfusedStone()
                        && TCWorldgenConfig.generateInfusedStone();
            }

            @Override
            int targetVersion() {
                return TCWorldgenConfig.infusedStoneVersion();
            }

            @Override
            boolean allowedIn(ServerLevel level) {
                // Infused stone needs an overworld-like level in addition to the shared ore
                // dimension rule.
                return WorldgenDimensionSupport.isOverworldLike(level) && oresAllowed(level);
            }

            @Override
            void generate(ServerLevel level, RandomSource random, ChunkPos chunk) {
                // Unlike the other generators, this one also receives the level's chunk generator.
                ThaumcraftOreFeature.generateInfusedStone(
                        level, level.getChunkSource().getGenerator(), random, chunk);
            }
        },

        CRYSTALS("crystals", 4851037963062168659L) {
            @Override
            boolean enabled() {
                return TCWorldgenConfig.regenerateCrystals() && TCWorldgenConfig.generateCrystals();
            }

            @Override
            int targetVersion() {
                return TCWorldgenConfig.crystalVersion();
            }

            @Override
            boolean allowedIn(ServerLevel level) {
                // Crystals follow the same two-part dimension rule as infused stone.
                return WorldgenDimensionSupport.isOverworldLike(level) && oresAllowed(level);
            }

            @Override
            void generate(ServerLevel level, RandomSource random, ChunkPos chunk) {
                ThaumcraftOreFeature.generateCrystals(level, random, chunk);
            }
        },

        TREES("trees", 6075995011328790350L) {
            @Override
            boolean enabled() {
                return TCWorldgenConfig.regenerateTrees() && TCWorldgenConfig.generateTrees();
            }

            @Override
            int targetVersion() {
                return TCWorldgenConfig.treeVersion();
            }

            @Override
            boolean allowedIn(ServerLevel level) {
                return TCWorldgenConfig.allowsDimension(
                        level.dimension(), TCWorldgenConfig.WorldgenCategory.TREES);
            }

            @Override
            void generate(ServerLevel level, RandomSource random, ChunkPos chunk) {
                ThaumcraftVegetationFeature.generateChunk(level, random, chunk);
            }
        },

        STRUCTURES("structures", 6004514729347011922L) {
            @Override
            boolean enabled() {
                return TCWorldgenConfig.regenerateStructures() && TCWorldgenConfig.generateStructures();
            }

            @Override
            int targetVersion() {
                return TCWorldgenConfig.structureVersion();
            }

            @Override
            boolean allowedIn(ServerLevel level) {
                // The three-argument allowsDimension also passes whether the level is
                // overworld-like to the structure category check.
                return TCWorldgenConfig.allowsDimension(
                        level.dimension(), TCWorldgenConfig.WorldgenCategory.STRUCTURES,
                        WorldgenDimensionSupport.isOverworldLike(level));
            }

            @Override
            void generate(ServerLevel level, RandomSource random, ChunkPos chunk) {
                ThaumcraftSurfaceStructureFeature.generateChunkStructures(
                        level, random, chunk, false);
            }
        };

        /**
         * The id is used as the marker key in WorldgenChunkVersions. The salt is used only by
         * retroSeed.
         */
        private final String id;
        private final long salt;

        RetroFeature(String id, long salt) {
            this.id = id;
            this.salt = salt;
        }

        public String id() {
            return id;
        }

        /**
         * Reports whether this feature should be regenerated at all under the current config.
         */
        abstract boolean enabled();
        /**
         * Chunks whose stored marker differs from this value are regenerated. Changing it makes
         * every stale chunk eligible again.
         */
        abstract int targetVersion();
        /**
         * Decides per dimension whether this feature may generate there.
         */
        abstract boolean allowedIn(ServerLevel level);
        /**
         * Places the feature into the given chunk using only the seeded random it receives.
         */
        abstract void generate(ServerLevel level, RandomSource random, ChunkPos chunk);
    }
}
