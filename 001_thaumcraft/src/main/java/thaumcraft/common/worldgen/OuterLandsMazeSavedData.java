/*
 * Keeps, per level, the Outer Lands maze reservations keyed by UUID, plus a second map that links
 * each source portal (dimension id and packed block position) to a reservation id; several sources
 * may share one id. ensureReservation derives a deterministic seed, size and id from the world
 * seed, dimension and portal. It then reuses an existing link, or shares the nearest reservation
 * with an active cell in range, or else generates a new layout with its entrance centred in the
 * portal's chunk. Generation progress goes through requestGeneration, markCellGenerated and
 * markComplete, which act only on the stored instance and mark the data dirty. save writes both
 * maps, and load rebuilds them while dropping bad, duplicate or overlapping entries. Every public
 * instance method is synchronized on this object.
 */
package thaumcraft.common.worldgen;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import thaumcraft.Thaumcraft;

/// Persisted store of Outer Lands maze reservations, their source portal links
/// and their generation state.
public final class OuterLandsMazeSavedData extends SavedData {
    /**
     * Bounds of the odd side lengths selectMazeDimensions produces: 15 plus an even step from 0 to
     * 14 gives 15, 17, up to 29. The maximum also caps surface altar mazes.
     */
    public static final int MIN_MAZE_SIZE = 15;
    public static final int MAX_MAZE_SIZE = 29;

    /**
     * Key under which the level's data storage files this object.
     */
    public static final String DATA_NAME = "thaumcraft_outer_lands_mazes";

    /**
     * Written into the saved tag as "Version".
     */
    private static final int DATA_VERSION = 2;

    /**
     * Insertion order is kept, so findFirst lookups, nearest-maze tie scans and the saved order
     * stay deterministic.
     */
    private final Map<UUID, OuterLandsMazeReservation> reservations = new LinkedHashMap<>();
    /**
     * Not a one-to-one inverse: ensureReservation can point several sources at one shared
     * reservation id.
     */
    private final Map<SourcePortal, UUID> reservationsBySource = new LinkedHashMap<>();

    /**
     * Returns the instance held in the level's data storage under DATA_NAME, creating an empty one
     * or loading a saved one on first access. The factory passes no data-fix type.
     */
    public static OuterLandsMazeSavedData get(ServerLevel outerLevel) {
        return outerLevel.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        OuterLandsMazeSavedData::new,
                        OuterLandsMazeSavedData::load,
                        null
                ),
                DATA_NAME
        );
    }

    /**
     * Returns the reservation linked to this portal, or the nearest existing one that has an
     * active cell in range, or a newly generated one. For fixed inputs the seed, size and id come
     * out the same each time.
     */
    public synchronized OuterLandsMazeReservation ensureReservation(
            long outerSeed,
            ResourceKey<Level> sourceDimension,
            BlockPos sourcePortal
    ) {
        SourcePortal source = new SourcePortal(sourceDimension.location(), sourcePortal.asLong());
        UUID existingId = reservationsBySource.get(source);
        // A link whose reservation is missing falls through, and the link is then overwritten by a
        // newly created or shared reservation.
        if (existingId != null) {
            OuterLandsMazeReservation existing = reservations.get(existingId);
            if (existing != null) {
                return existing;
            }
        }

        long requestedSeed = reservationSeed(outerSeed, sourceDimension.location(), sourcePortal);
        // The size is chosen before the sharing check because the range test uses the width and
        // height this portal's maze would have.
        MazeDimensions dimensions = selectMazeDimensions(requestedSeed);
        // An arithmetic shift floors toward negative infinity, so x = -1 gives chunk -1 and x = 37
        // gives chunk 2.
        int sourceChunkX = sourcePortal.getX() >> 4;
        int sourceChunkZ = sourcePortal.getZ() >> 4;
        // Picks the candidate whose entrance is closest to the portal by squared distance. Ties
        // are broken by UUID order, so the result does not depend on map order.
        Optional<OuterLandsMazeReservation> nearby = reservations.values().stream()
                .filter(candidate -> candidate.hasActiveCellInRange(
                        sourceChunkX,
                        sourceChunkZ,
                        dimensions.width(),
                        dimensions.height()
                ))
                .min(Comparator
                        .comparingDouble((OuterLandsMazeReservation candidate) ->
                                candidate.entranceCenter().distSqr(sourcePortal))
                        .thenComparing(OuterLandsMazeReservation::id));
        // Sharing only adds a link from this source; no layout is generated and no new reservation
        // is stored.
        if (nearby.isPresent()) {
            OuterLandsMazeReservation shared = nearby.orElseThrow();
            reservationsBySource.put(source, shared.id());
            setDirty();
            return shared;
        }
        OuterLandsMazeLayout.Layout layout = OuterLandsMazeLayout.generate(
                dimensions.width(),
                dimensions.height(),
                dimensions.layoutSeed()
        );
        // The entrance sits at the middle block of the source chunk at y 53; for example, portal x
        // 37 gives chunk 2 and entrance x 40.
        BlockPos entranceCenter = new BlockPos(
                sourceChunkX * 16 + 8,
                53,
                sourceChunkZ * 16 + 8
        );
        OuterLandsMazeReservation.ChunkRectangle footprint =
                OuterLandsMazeReservation.footprintFor(entranceCenter, layout);

        // Name-based id from seed, dimension and position, so recreating the same source yields
        // the same UUID.
        UUID id = reservationId(outerSeed, sourceDimension.location(), sourcePortal);
        OuterLandsMazeReservation reservation = new OuterLandsMazeReservation(
                id,
                sourceDimension,
                sourcePortal,
                entranceCenter,
                footprint,
                layout
        );
        reservations.put(id, reservation);
        reservationsBySource.put(source, id);
        setDirty();
        return reservation;
    }

    /// Reserves a maze with the given dimensions and layout seed for a surface
    /// altar, or returns the one already linked to that altar. Returns empty,
    /// without allocating or dirtying state, if an active maze is in range.
    public synchronized Optional<OuterLandsMazeReservation> tryReserveSurfaceAltar(
            long outerSeed,
            ResourceKey<Level> sourceDimension,
            BlockPos sourcePortal,
            int width,
            int height,
            long layoutSeed
    ) {
        // Both sides must be odd and lie between 11 and MAX_MAZE_SIZE, so 13 by 13 passes while 12
        // or 31 throws. The lower bound sits below MIN_MAZE_SIZE.
        if (width < 11 || height < 11 || (width & 1) == 0 || (height & 1) == 0
                || width > MAX_MAZE_SIZE || height > MAX_MAZE_SIZE) {
            throw new IllegalArgumentException("Invalid TC4 surface altar maze dimensions");
        }
        SourcePortal source = new SourcePortal(sourceDimension.location(), sourcePortal.asLong());
        UUID existingId = reservationsBySource.get(source);
        if (existingId != null) {
            // A linked source returns its reservation, or empty if the id has no entry. It never
            // creates a replacement.
            return Optional.ofNullable(reservations.get(existingId));
        }

        int sourceChunkX = sourcePortal.getX() >> 4;
        int sourceChunkZ = sourcePortal.getZ() >> 4;
        if (hasActiveMazeInRange(sourceChunkX, sourceChunkZ, width, height)) {
            return Optional.empty();
        }

        OuterLandsMazeLayout.Layout layout = OuterLandsMazeLayout.generate(width, height, layoutSeed);
        BlockPos entranceCenter = new BlockPos(
                sourceChunkX * 16 + 8,
                53,
                sourceChunkZ * 16 + 8
        );
        OuterLandsMazeReservation.ChunkRectangle footprint =
                OuterLandsMazeReservation.footprintFor(entranceCenter, layout);

        // The id ignores width, height and layoutSeed, so it depends only on the seed, dimension
        // and portal, as in ensureReservation.
        UUID id = reservationId(outerSeed, sourceDimension.location(), sourcePortal);
        OuterLandsMazeReservation reservation = new OuterLandsMazeReservation(
                id,
                sourceDimension,
                sourcePortal,
                entranceCenter,
                footprint,
                layout
        );
        reservations.put(id, reservation);
        reservationsBySource.put(source, id);
        setDirty();
        return Optional.of(reservation);
    }

    /**
     * True if any stored reservation reports an active cell within the width by height range
     * around the given chunk.
     */
    public synchronized boolean hasActiveMazeInRange(
            int centerChunkX,
            int centerChunkZ,
            int width,
            int height
    ) {
        return reservations.values().stream().anyMatch(reservation -> reservation.hasActiveCellInRange(
                centerChunkX,
                centerChunkZ,
                width,
                height
        ));
    }

    /**
     * A link whose id has no reservation yields empty.
     */
    public synchronized Optional<OuterLandsMazeReservation> findBySource(
            ResourceKey<Level> sourceDimension,
            BlockPos sourcePortal
    ) {
        UUID id = reservationsBySource.get(new SourcePortal(sourceDimension.location(), sourcePortal.asLong()));
        return Optional.ofNullable(id == null ? null : reservations.get(id));
    }

    public synchronized Optional<OuterLandsMazeReservation> findById(UUID id) {
        return Optional.ofNullable(reservations.get(id));
    }

    /**
     * Linear scan for an exact block match with an entrance centre; the earliest inserted match
     * wins.
     */
    public synchronized Optional<OuterLandsMazeReservation> findByEntrance(BlockPos entrancePortal) {
        return reservations.values().stream()
                .filter(reservation -> reservation.entranceCenter().equals(entrancePortal))
                .findFirst();
    }

    /**
     * Returns the earliest inserted reservation with an active cell covering this chunk.
     */
    public synchronized Optional<OuterLandsMazeReservation> findAtChunk(int chunkX, int chunkZ) {
        return reservations.values().stream()
                .filter(reservation -> reservation.hasActiveCellAtChunk(chunkX, chunkZ))
                .findFirst();
    }

    /**
     * Asks each reservation in insertion order and returns the first boss room found at the chunk.
     */
    public synchronized Optional<OuterLandsBossRoom> findBossRoomAtChunk(int chunkX, int chunkZ) {
        return reservations.values().stream()
                .map(reservation -> reservation.bossRoomAtChunk(chunkX, chunkZ))
                .flatMap(Optional::stream)
                .findFirst();
    }

    /**
     * Tests whole footprint rectangles, not just active cells as load does.
     */
    public synchronized boolean overlaps(OuterLandsMazeReservation.ChunkRectangle footprint) {
        return reservations.values().stream()
                .anyMatch(reservation -> reservation.footprint().overlaps(footprint));
    }

    public synchronized List<OuterLandsMazeReservation> reservationsOverlapping(
            OuterLandsMazeReservation.ChunkRectangle footprint
    ) {
        return reservations.values().stream()
                .filter(reservation -> reservation.footprint().overlaps(footprint))
                .toList();
    }

    /**
     * Unmodifiable snapshot of the current reservations. The reservation objects themselves are
     * shared, not copied.
     */
    public synchronized List<OuterLandsMazeReservation> reservations() {
        return List.copyOf(reservations.values());
    }

    /**
     * The owns check rejects null and any instance that is not the one stored under its id. Dirty
     * is set only when the reservation reports a change.
     */
    public synchronized boolean requestGeneration(OuterLandsMazeReservation reservation) {
        if (!owns(reservation) || !reservation.requestGeneration()) {
            return false;
        }
        setDirty();
        return true;
    }

    /**
     * Same ownership and dirty rule as requestGeneration; the reservation decides whether
     * cellIndex is accepted.
     */
    public synchronized boolean markCellGenerated(OuterLandsMazeReservation reservation, int cellIndex) {
        if (!owns(reservation) || !reservation.markCellGenerated(cellIndex)) {
            return false;
        }
        setDirty();
        return true;
    }

    /**
     * Same ownership and dirty rule as requestGeneration.
     */
    public synchronized boolean markComplete(OuterLandsMazeReservation reservation) {
        if (!owns(reservation) || !reservation.markComplete()) {
            return false;
        }
        setDirty();
        return true;
    }

    @Override
    public synchronized CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("Version", DATA_VERSION);
        ListTag mazeList = new ListTag();
        for (OuterLandsMazeReservation reservation : reservations.values()) {
            mazeList.add(reservation.save());
        }
        tag.put("Mazes", mazeList);

        // Every source link is written, including those that share a reservation. Each stores the
        // dimension as a string and the position as a packed long.
        ListTag linkList = new ListTag();
        for (Map.Entry<SourcePortal, UUID> entry : reservationsBySource.entrySet()) {
            CompoundTag linkTag = new CompoundTag();
            linkTag.putString("Dimension", entry.getKey().dimension().toString());
            linkTag.putLong("Position", entry.getKey().position());
            linkTag.putUUID("ReservationId", entry.getValue());
            linkList.add(linkTag);
        }
        tag.put("SourceLinks", linkList);
        return tag;
    }

    /**
     * Mazes are read before links because each link is kept only if its reservation id was loaded.
     */
    public static OuterLandsMazeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        OuterLandsMazeSavedData data = new OuterLandsMazeSavedData();
        ListTag mazeList = tag.getList("Mazes", Tag.TAG_COMPOUND);
        for (int i = 0; i < mazeList.size(); i++) {
            try {
                OuterLandsMazeReservation reservation = OuterLandsMazeReservation.load(mazeList.getCompound(i));
                // Each maze re-links its own source first. Later entries with a repeated id, a
                // repeated source or active cells overlapping an accepted maze are skipped, so the
                // earlier entry wins.
                SourcePortal source = new SourcePortal(
                        reservation.sourceDimension().location(),
                        reservation.sourcePortal().asLong()
                );
                boolean activeCollision = data.reservations.values().stream()
                        .anyMatch(existing -> existing.activeCellsOverlap(reservation));
                if (data.reservations.containsKey(reservation.id())
                        || data.reservationsBySource.containsKey(source)
                        || activeCollision) {
                    Thaumcraft.LOGGER.warn(
                            "Ignoring duplicate or active-cell-overlapping Outer Lands maze reservation {}",
                            reservation.id()
                    );
                    continue;
                }
                data.reservations.put(reservation.id(), reservation);
                data.reservationsBySource.put(source, reservation.id());
            } catch (RuntimeException exception) {
                Thaumcraft.LOGGER.warn("Ignoring invalid Outer Lands maze reservation at index {}", i, exception);
            }
        }

        ListTag linkList = tag.getList("SourceLinks", Tag.TAG_COMPOUND);
        for (int i = 0; i < linkList.size(); i++) {
            CompoundTag linkTag = linkList.getCompound(i);
            // tryParse returns null for a malformed id, which the next check rejects.
            ResourceLocation dimension = ResourceLocation.tryParse(linkTag.getString("Dimension"));
            if (dimension == null || !linkTag.hasUUID("ReservationId")) {
                Thaumcraft.LOGGER.warn("Ignoring invalid Outer Lands source link at index {}", i);
                continue;
            }
            UUID reservationId = linkTag.getUUID("ReservationId");
            if (!data.reservations.containsKey(reservationId)) {
                Thaumcraft.LOGGER.warn("Ignoring Outer Lands source link {} without reservation {}", i, reservationId);
                continue;
            }
            // putIfAbsent lets the links rebuilt from the mazes themselves take priority over
            // saved links for the same source.
            data.reservationsBySource.putIfAbsent(new SourcePortal(dimension, linkTag.getLong("Position")), reservationId);
        }
        return data;
    }

    /**
     * Compares by identity, so an equal but separately loaded reservation with the same id does
     * not count.
     */
    private boolean owns(OuterLandsMazeReservation reservation) {
        return reservation != null && reservations.get(reservation.id()) == reservation;
    }

    /**
     * XORs the world seed with the packed position and with the dimension string's hash times a
     * fixed 64-bit constant, then scrambles the result with mix64.
     */
    private static long reservationSeed(long worldSeed, ResourceLocation sourceDimension, BlockPos sourcePortal) {
        long mixed = worldSeed ^ sourcePortal.asLong();
        mixed ^= sourceDimension.toString().hashCode() * 0x9E3779B97F4A7C15L;
        return mix64(mixed);
    }

    /**
     * Makes the same first draw as selectMazeDimensions, so for one seed it equals that method's
     * width.
     */
    public static int selectMazeSize(long requestedSeed) {
        Random random = new Random(requestedSeed);
        return MIN_MAZE_SIZE + random.nextInt(8) * 2;
    }

    /**
     * Draws width, height and then layout seed in that order; changing the order would change
     * every maze for existing seeds. A draw of 3 gives 15 + 6 = 21.
     */
    public static MazeDimensions selectMazeDimensions(long requestedSeed) {
        Random random = new Random(requestedSeed);
        int width = MIN_MAZE_SIZE + random.nextInt(8) * 2;
        int height = MIN_MAZE_SIZE + random.nextInt(8) * 2;
        return new MazeDimensions(width, height, random.nextLong());
    }

    /**
     * Builds a name-based (MD5) UUID from the string "seed|dimension|position".
     */
    private static UUID reservationId(long worldSeed, ResourceLocation sourceDimension, BlockPos sourcePortal) {
        String identity = worldSeed + "|" + sourceDimension + "|" + sourcePortal.asLong();
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Three xor-shift and multiply steps spread the input bits across the whole 64-bit result.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 30)) * 0xbf58476d1ce4e5b9L;
        value = (value ^ (value >>> 27)) * 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    /**
     * Record equality over both fields makes this a value key for source lookups.
     */
    private record SourcePortal(ResourceLocation dimension, long position) {
    }

    public record MazeDimensions(int width, int height, long layoutSeed) {}
}
