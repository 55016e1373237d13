/*
 * Tracks one portal's maze: its source, its entrance block, the chunk rectangle it reserves, its
 * Layout and which cells have been built. Cells are addressed by the row-major index z * width +
 * x. Only active cells, those with exits or a feature, count toward progress; generationOrder
 * lists them nearest the portal first. State moves from RESERVED to GENERATING through
 * requestGeneration, then to COMPLETE through markCellGenerated or markComplete. save and load
 * round-trip the reservation through NBT. load rejects data whose dimensions or footprint disagree
 * with the layout, and normalizeState repairs a saved state that contradicts the saved bits.
 */
package thaumcraft.common.worldgen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * A portal's reserved Outer Lands maze footprint and its generation progress.
 */
public final class OuterLandsMazeReservation {

    /**
     * load rejects any reservation whose entrance centre has a different Y.
     */
    public static final int ENTRANCE_Y = 53;

    private final UUID id;
    private final ResourceKey<Level> sourceDimension;
    private final BlockPos sourcePortal;
    private final BlockPos entranceCenter;
    private final ChunkRectangle footprint;
    private final OuterLandsMazeLayout.Layout layout;
    /**
     * Holds one bit per grid cell by row-major index. Bits on inactive cells are ignored by every
     * progress count.
     */
    private final BitSet generatedCells;
    private final int[] generationOrder;
    private GenerationState generationState;

    OuterLandsMazeReservation(UUID id, ResourceKey<Level> sourceDimension, BlockPos sourcePortal,
            BlockPos entranceCenter, ChunkRectangle footprint, OuterLandsMazeLayout.Layout layout) {
        this(id, sourceDimension, sourcePortal, entranceCenter, footprint, layout,
                GenerationState.RESERVED, new BitSet(layout.width() * layout.height()));
    }

    private OuterLandsMazeReservation(UUID id, ResourceKey<Level> sourceDimension, BlockPos sourcePortal,
            BlockPos entranceCenter, ChunkRectangle footprint, OuterLandsMazeLayout.Layout layout,
            GenerationState generationState, BitSet generatedCells) {
        this.id = id;
        this.sourceDimension = sourceDimension;
        this.sourcePortal = sourcePortal.immutable();
        this.entranceCenter = entranceCenter.immutable();
        this.footprint = footprint;
        this.layout = layout;
        this.generatedCells = generatedCells;
        // This must be built before normalizeState runs, because normalizeState counts generated
        // cells by walking this array.
        this.generationOrder = createGenerationOrder(layout);
        this.generationState = normalizeState(generationState);
    }

    public UUID id() { return id; }
    public ResourceKey<Level> sourceDimension() { return sourceDimension; }
    public BlockPos sourcePortal() { return sourcePortal; }
    public BlockPos entranceCenter() { return entranceCenter; }
    public ChunkRectangle footprint() { return footprint; }
    public OuterLandsMazeLayout.Layout layout() { return layout; }

    public Optional<OuterLandsBossRoom> bossRoom() {
        return OuterLandsBossRoom.find(this);
    }

    public Optional<OuterLandsBossRoom> bossRoomAtChunk(int chunkX, int chunkZ) {
        return bossRoom().filter(room -> room.containsChunk(chunkX, chunkZ));
    }

    public long seed() { return layout.seed(); }
    public GenerationState generationState() { return generationState; }
    /**
     * Subtracting the portal's column from the entrance chunk puts column portalX in the entrance
     * chunk. For example, entrance x = -20 gives chunk -2 by arithmetic shift, and with portalX 6
     * the origin chunk is -8.
     */
    public int originChunkX() { return (entranceCenter.getX() >> 4) - layout.portalX(); }
    public int originChunkZ() { return (entranceCenter.getZ() >> 4) - layout.portalZ(); }
    public int cellCount() { return layout.width() * layout.height(); }
    /**
     * Counts only the cells that will be built. cellCount also includes empty cells.
     */
    public int activeCellCount() { return generationOrder.length; }

    /**
     * Only active indices are counted, so stray bits on inactive cells can never reach completion.
     */
    public int generatedCellCount() {
        int count = 0;
        for (int index : generationOrder)
            if (generatedCells.get(index))
                count++;
        return count;
    }

    public boolean isCellGenerated(int index) {
        checkCellIndex(index);
        return generatedCells.get(index);
    }

    /**
     * Returns a copy, so callers cannot reorder the array the reservation relies on.
     */
    public int[] generationOrder() {
        return generationOrder.clone();
    }

    /**
     * With width 11, index 25 is column 3 of row 2.
     */
    public int cellX(int index) {
        checkCellIndex(index);
        return index % layout.width();
    }

    public int cellZ(int index) {
        checkCellIndex(index);
        return index / layout.width();
    }

    public int cellValue(int index) {
        return layout.cell(cellX(index), cellZ(index));
    }

    public int cellChunkX(int index) {
        return originChunkX() + cellX(index);
    }

    public int cellChunkZ(int index) {
        return originChunkZ() + cellZ(index);
    }

    /**
     * Chunks a cell may write to: the cell's own chunk plus a one-chunk margin
     * on every horizontal side.
     */
    public ChunkRectangle cellWriteFootprint(int index) {
        int chunkX = cellChunkX(index);
        int chunkZ = cellChunkZ(index);
        return new ChunkRectangle(chunkX - 1, chunkZ - 1, chunkX + 1, chunkZ + 1);
    }

    /**
     * Returns true when an active cell's chunk lies within radiusX and radiusZ of the centre
     * chunk, edges included.
     */
    boolean hasActiveCellInRange(int centerChunkX, int centerChunkZ, int radiusX, int radiusZ) {
        for (int index : generationOrder)
            if (Math.abs(cellChunkX(index) - centerChunkX) <= radiusX
                    && Math.abs(cellChunkZ(index) - centerChunkZ) <= radiusZ)
                return true;
        return false;
    }

    boolean hasActiveCellAtChunk(int chunkX, int chunkZ) {
        for (int index : generationOrder)
            if (cellChunkX(index) == chunkX && cellChunkZ(index) == chunkZ)
                return true;
        return false;
    }

    /**
     * Compares chunks cell by cell, so reservations whose rectangles overlap only over empty cells
     * do not conflict.
     */
    boolean activeCellsOverlap(OuterLandsMazeReservation other) {
        for (int index : generationOrder)
            if (other.hasActiveCellAtChunk(cellChunkX(index), cellChunkZ(index)))
                return true;
        return false;
    }

    /**
     * Only a RESERVED maze can start. One with no active cells goes straight to COMPLETE.
     */
    boolean requestGeneration() {
        if (generationState != GenerationState.RESERVED)
            return false;
        generationState = generationOrder.length == 0
                ? GenerationState.COMPLETE
                : GenerationState.GENERATING;
        return true;
    }

    /**
     * Returns false while the maze is RESERVED or when the bit is already set.
     */
    boolean markCellGenerated(int index) {
        checkCellIndex(index);
        if (generationState == GenerationState.RESERVED || generatedCells.get(index))
            return false;
        generatedCells.set(index);
        if (generatedCellCount() == generationOrder.length)
            generationState = GenerationState.COMPLETE;
        return true;
    }

    /** Marks every active cell as generated. */
    boolean markComplete() {
        // This also succeeds from RESERVED, bypassing requestGeneration.
        if (generationState == GenerationState.COMPLETE)
            return false;
        for (int index : generationOrder)
            generatedCells.set(index);
        generationState = GenerationState.COMPLETE;
        return true;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("SourceDimension", sourceDimension.location().toString());
        tag.putLong("SourcePortal", sourcePortal.asLong());
        tag.putLong("EntranceCenter", entranceCenter.asLong());
        tag.putLong("Seed", layout.seed());
        tag.putInt("Width", layout.width());
        tag.putInt("Height", layout.height());
        tag.putInt("PortalX", layout.portalX());
        tag.putInt("PortalZ", layout.portalZ());
        // Cells are written row-major so that load can rebuild each row with one array copy.
        tag.putIntArray("Layout", flatten(layout));
        tag.putInt("MinChunkX", footprint.minChunkX());
        tag.putInt("MinChunkZ", footprint.minChunkZ());
        tag.putInt("MaxChunkX", footprint.maxChunkX());
        tag.putInt("MaxChunkZ", footprint.maxChunkZ());
        tag.putString("GenerationState", generationState.getSerializedName());
        tag.putLongArray("GeneratedCells", generatedCells.toLongArray());
        return tag;
    }

    static OuterLandsMazeReservation load(CompoundTag tag) {
        if (!tag.hasUUID("Id"))
            throw new IllegalArgumentException("Maze reservation has no id");
        ResourceLocation sourceId = ResourceLocation.tryParse(tag.getString("SourceDimension"));
        if (sourceId == null)
            throw new IllegalArgumentException("Maze reservation has an invalid source dimension");

        int width = tag.getInt("Width");
        int height = tag.getInt("Height");
        int portalX = tag.getInt("PortalX");
        int portalZ = tag.getInt("PortalZ");
        int[] flattened = tag.getIntArray("Layout");
        // On top of the generator's odd, at-least-11 rule, sizes above 29 are refused. The portal
        // must lie inside the grid, and the flat array must hold exactly width * height values.
        if (width < 11 || height < 11 || (width & 1) == 0 || (height & 1) == 0
                || width > 29 || height > 29 || portalX < 0 || portalX >= width
                || portalZ < 0 || portalZ >= height || flattened.length != width * height)
            throw new IllegalArgumentException("Maze reservation has invalid layout dimensions");

        int[][] cells = new int[height][width];
        for (int z = 0; z < height; z++)
            System.arraycopy(flattened, z * width, cells[z], 0, width);
        OuterLandsMazeLayout.Layout layout = new OuterLandsMazeLayout.Layout(
                width, height, tag.getLong("Seed"), cells, portalX, portalZ);
        ChunkRectangle footprint = new ChunkRectangle(
                tag.getInt("MinChunkX"), tag.getInt("MinChunkZ"),
                tag.getInt("MaxChunkX"), tag.getInt("MaxChunkZ"));
        BlockPos entranceCenter = BlockPos.of(tag.getLong("EntranceCenter"));
        validateFootprint(entranceCenter, layout, footprint);

        // An unknown name falls back to RESERVED. normalizeState lifts that to GENERATING if any
        // active cell bit was saved.
        GenerationState state = GenerationState.fromSerializedName(tag.getString("GenerationState"));
        BitSet generated = BitSet.valueOf(tag.getLongArray("GeneratedCells"));
        // Math.max keeps the end from falling below the start, since BitSet.clear throws when from
        // exceeds to. For an 11 by 11 grid whose highest set bit is 40, this clears the empty
        // range 121 to 121.
        generated.clear(width * height, Math.max(width * height, generated.length()));
        return new OuterLandsMazeReservation(
                tag.getUUID("Id"), ResourceKey.create(Registries.DIMENSION, sourceId),
                BlockPos.of(tag.getLong("SourcePortal")), entranceCenter, footprint,
                layout, state, generated);
    }

    /**
     * Covers the grid's chunks plus a one-chunk margin on each side, matching cellWriteFootprint.
     * For width 11 and origin chunk -8, x runs from -9 to 3.
     */
    static ChunkRectangle footprintFor(BlockPos entranceCenter, OuterLandsMazeLayout.Layout layout) {
        int originChunkX = (entranceCenter.getX() >> 4) - layout.portalX();
        int originChunkZ = (entranceCenter.getZ() >> 4) - layout.portalZ();
        return new ChunkRectangle(originChunkX - 1, originChunkZ - 1,
                originChunkX + layout.width(), originChunkZ + layout.height());
    }

    /**
     * A saved state other than RESERVED becomes COMPLETE when every active cell is marked. A
     * COMPLETE claim without all bits drops to GENERATING. A RESERVED save with any marked active
     * cell becomes GENERATING. A new reservation has no bits, so it stays RESERVED even with zero
     * active cells.
     */
    private GenerationState normalizeState(GenerationState savedState) {
        int generated = generatedCellCount();
        if (generated == generationOrder.length && savedState != GenerationState.RESERVED)
            return GenerationState.COMPLETE;
        if (savedState == GenerationState.COMPLETE)
            return GenerationState.GENERATING;
        if (savedState == GenerationState.RESERVED && generated > 0)
            return GenerationState.GENERATING;
        return savedState;
    }

    /** Cells nearest the entrance appear first. Ties are ordered by cell index. */
    private static int[] createGenerationOrder(OuterLandsMazeLayout.Layout layout) {
        List<Integer> active = new ArrayList<>();
        for (int z = 0; z < layout.height(); z++)
            for (int x = 0; x < layout.width(); x++) {
                int value = layout.cell(x, z);
                // Boss quadrants and the portal count as active through their feature even when
                // they have no exits.
                if (OuterLandsMazeLayout.feature(value) != 0 || (value & 0xf) != 0)
                    active.add(z * layout.width() + x);
            }
        // Sorts by Manhattan distance from the portal. With the portal at (6,6), cell (6,5) at
        // distance 1 comes before (4,6) at distance 2.
        active.sort(Comparator.comparingInt((Integer index) -> distanceFromEntrance(layout, index))
                .thenComparingInt(Integer::intValue));
        return active.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int distanceFromEntrance(OuterLandsMazeLayout.Layout layout, int index) {
        int x = index % layout.width();
        int z = index / layout.width();
        return Math.abs(x - layout.portalX()) + Math.abs(z - layout.portalZ());
    }

    private static int[] flatten(OuterLandsMazeLayout.Layout layout) {
        int[] flattened = new int[layout.width() * layout.height()];
        for (int z = 0; z < layout.height(); z++)
            for (int x = 0; x < layout.width(); x++)
                flattened[z * layout.width() + x] = layout.cell(x, z);
        return flattened;
    }

    private static void validateFootprint(BlockPos entranceCenter, OuterLandsMazeLayout.Layout layout,
            ChunkRectangle footprint) {
        ChunkRectangle expected = footprintFor(entranceCenter, layout);
        // The saved bounds must equal those recomputed from the entrance chunk and portal cell,
        // and Y must equal ENTRANCE_Y.
        if (!expected.equals(footprint) || entranceCenter.getY() != ENTRANCE_Y)
            throw new IllegalArgumentException("Maze reservation footprint does not match its layout");
    }

    private void checkCellIndex(int index) {
        // The allowed range covers every grid cell, active or not.
        if (index < 0 || index >= cellCount())
            throw new IndexOutOfBoundsException("Maze cell " + index + " is outside " + cellCount());
    }

    public enum GenerationState {
        RESERVED("reserved"),
        GENERATING("generating"),
        COMPLETE("complete");

        private final String serializedName;

        GenerationState(String serializedName) {
            this.serializedName = serializedName;
        }

        public String getSerializedName() { return serializedName; }

        static GenerationState fromSerializedName(String name) {
            return Arrays.stream(values())
                    .filter(state -> state.serializedName.equals(name))
                    .findFirst()
                    .orElse(RESERVED);
        }
    }

    public record ChunkRectangle(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {

        /**
         * Bounds are inclusive, so equal min and max give a one-chunk rectangle.
         */
        public ChunkRectangle {
            if (minChunkX > maxChunkX || minChunkZ > maxChunkZ)
                throw new IllegalArgumentException("Inverted maze chunk rectangle");
        }

        /**
         * The test is inclusive on both axes, so rectangles that share only an edge row of chunks
         * still overlap.
         */
        public boolean overlaps(ChunkRectangle other) {
            return minChunkX <= other.maxChunkX && maxChunkX >= other.minChunkX
                    && minChunkZ <= other.maxChunkZ && maxChunkZ >= other.minChunkZ;
        }

        public boolean contains(int chunkX, int chunkZ) {
            return chunkX >= minChunkX && chunkX <= maxChunkX
                    && chunkZ >= minChunkZ && chunkZ <= maxChunkZ;
        }
    }
}
