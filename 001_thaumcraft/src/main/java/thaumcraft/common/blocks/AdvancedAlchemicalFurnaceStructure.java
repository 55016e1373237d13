/*
 * Checks, builds, upgrades and dismantles a two-layer, three-by-three furnace multiblock around a
 * central core block. A wand click runs tryForm, which searches the 27 positions around the click
 * for a core whose raw blocks match the blueprint. It charges vis, then swaps the core for the
 * advanced furnace and the 16 surrounding blocks for nozzle blocks linked back to it. partAt,
 * partPositions, outputFacing and rawStateAt share one scheme of offsets from the core, so
 * placing, validating and restoring agree on the role of each position. A per-thread CHANGING flag
 * is raised around each bulk change, and removeParts, breakFromPart and upgradeLegacyLayout return
 * early while it is set.
 */
package thaumcraft.common.blocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.AdvancedAlchemicalFurnaceNozzleBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

public final class AdvancedAlchemicalFurnaceStructure {
    /**
     * Amount charged for each of fire, water and order by consumeFormationVis on every formation.
     */
    private static final int FORMATION_COST_CENTIVIS = 5000;
    /**
     * Kept per thread so a change running on one thread does not suppress removal or upgrade on
     * another; every mutator clears it in a finally block, so an exception cannot leave it stuck
     * at true.
     */
    private static final ThreadLocal<Boolean> CHANGING = ThreadLocal.withInitial(() -> false);

    private AdvancedAlchemicalFurnaceStructure() {
    }

    /**
     * True only while one of this class's bulk block changes is running on the calling thread.
     */
    public static boolean isChanging() {
        return CHANGING.get();
    }

    /**
     * Returns false on the client, for any item other than a casting wand, or without the
     * research, before any blocks are inspected.
     */
    public static boolean tryForm(Level level, BlockPos clicked, Player player, ItemStack wandStack, Direction clickedFace) {
        if (!(level instanceof ServerLevel serverLevel)
                || !(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)
                || !TCResearchManager.has(player, "ADVALCHEMYFURNACE")) {
            return false;
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos core = clicked.offset(dx, dy, dz);
                    // Because of the short-circuit, vis is charged only for a candidate that
                    // already matches; a failed charge moves on to the next candidate rather than
                    // ending the search.
                    if (!matchesBlueprint(level, core) || !consumeFormationVis(player, wandStack, wand)) {
                        continue;
                    }
                    // Top and bottom faces have no horizontal direction, so the furnace then faces
                    // back toward the player, opposite the way they look.
                    Direction facing = clickedFace.getAxis().isHorizontal() ? clickedFace : player.getDirection().getOpposite();
                    if (formBlueprint(serverLevel, core, facing)) {
                        return true;
                    }
                    // The first paid candidate ends the search whether or not forming worked, so
                    // one click charges vis at most once.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Core layer: the centre is an alchemical furnace and the ring of eight is advanced
     * constructs. Layer above: the centre is air, the four edge centres are alchemical constructs
     * and the four corners are alembics. With the core at (0,64,0), (1,65,0) must be an alchemical
     * construct and (1,65,1) an alembic.
     */
    public static boolean matchesBlueprint(Level level, BlockPos core) {
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = core.offset(dx, dy, dz);
                    // An unloaded chunk counts as a mismatch instead of forcing a load.
                    if (!level.hasChunkAt(pos)) {
                        return false;
                    }
                    boolean center = dx == 0 && dz == 0;
                    BlockState state = level.getBlockState(pos);
                    if (dy == 0) {
                        if (center) {
                            if (!state.is(TCBlocks.ALCHEMICAL_FURNACE.get())) return false;
                        } else if (!state.is(TCBlocks.ADVANCED_ALCHEMICAL_CONSTRUCT.get())) {
                            return false;
                        }
                    } else if (center) {
                        if (!state.isAir()) return false;
                    } else if (dx == 0 || dz == 0) {
                        if (!state.is(TCBlocks.ALCHEMICAL_CONSTRUCT.get())) return false;
                    } else if (!state.is(TCBlocks.ARCANE_ALEMBIC.get())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Succeeds only if all 16 part positions are loaded and replaceable; the core position itself
     * is not checked.
     */
    public static boolean canForm(Level level, BlockPos core) {
        for (BlockPos partPos : partPositions(core)) {
            if (!level.hasChunkAt(partPos) || !level.getBlockState(partPos).canBeReplaced()) {
                return false;
            }
        }
        return true;
    }

    /**
     * On the client it reports success without placing anything. On the server the core must
     * already be the advanced furnace. Base-layer edge nozzles face outward and every other part
     * takes the core's facing.
     */
    public static boolean form(Level level, BlockPos core) {
        if (level.isClientSide) return true;
        if (!level.getBlockState(core).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get()) || !canForm(level, core)) {
            return false;
        }

        // Any failure rolls back already-placed parts.
        List<BlockPos> placed = new ArrayList<>(16);
        CHANGING.set(true);
        try {
            Direction coreFacing = level.getBlockState(core).getValue(AdvancedAlchemicalFurnaceBlock.FACING);
            for (BlockPos partPos : partPositions(core)) {
                Part part = partAt(core, partPos);
                Direction facing = part == Part.OUTPUT_NOZZLE ? outputFacing(core, partPos) : coreFacing;
                if (!placePart(level, core, partPos, part, facing)) {
                    rollback(level, placed);
                    return false;
                }
                placed.add(partPos.immutable());
            }
        } finally {
            CHANGING.set(false);
        }
        return true;
    }

    public static boolean allChunksLoaded(Level level, BlockPos core) {
        for (BlockPos partPos : partPositions(core)) {
            if (!level.hasChunkAt(partPos)) return false;
        }
        return true;
    }

    /**
     * Complete means all 16 positions are nozzle blocks whose block entities name this core and
     * the role partAt gives that position; a nozzle linked to another furnace fails the check.
     */
    public static boolean isComplete(Level level, BlockPos core) {
        if (!level.getBlockState(core).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get())) {
            return false;
        }
        for (BlockPos partPos : partPositions(core)) {
            if (!level.getBlockState(partPos).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get())
                    || !(level.getBlockEntity(partPos) instanceof AdvancedAlchemicalFurnaceNozzleBlockEntity nozzle)
                    || !nozzle.isLinkedTo(core, partAt(core, partPos))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Upgrades a layout where only the four base edge centres are nozzles. Those four must already
     * be nozzles with block entities, and the other 12 positions must be replaceable, before
     * anything changes. Only the 12 new placements go into the rollback list, so the existing four
     * nozzles are never removed on failure.
     */
    public static boolean upgradeLegacyLayout(Level level, BlockPos core) {
        if (level.isClientSide || isChanging() || !level.getBlockState(core).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get())) {
            return false;
        }
        for (BlockPos partPos : partPositions(core)) {
            Part part = partAt(core, partPos);
            BlockState state = level.getBlockState(partPos);
            if (part == Part.OUTPUT_NOZZLE) {
                if (!state.is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get())
                        || !(level.getBlockEntity(partPos) instanceof AdvancedAlchemicalFurnaceNozzleBlockEntity)) {
                    return false;
                }
            } else if (!state.canBeReplaced()) {
                return false;
            }
        }
        List<BlockPos> placed = new ArrayList<>(12);
        CHANGING.set(true);
        try {
            Direction coreFacing = level.getBlockState(core).getValue(AdvancedAlchemicalFurnaceBlock.FACING);
            for (BlockPos partPos : partPositions(core)) {
                Part part = partAt(core, partPos);
                Direction facing = part == Part.OUTPUT_NOZZLE ? outputFacing(core, partPos) : coreFacing;
                if (part != Part.OUTPUT_NOZZLE) {
                    BlockState state = TCBlocks.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get().defaultBlockState()
                            .setValue(AdvancedAlchemicalFurnaceNozzleBlock.FACING, facing);
                    if (!level.setBlock(partPos, state, Block.UPDATE_ALL)) {
                        rollback(level, placed);
                        return false;
                    }
                    placed.add(partPos.immutable());
                }
                // Every position is relinked, including the four existing output nozzles, so each
                // records this core, its facing and its role.
                if (level.getBlockEntity(partPos) instanceof AdvancedAlchemicalFurnaceNozzleBlockEntity nozzle) {
                    nozzle.setFurnace(core, facing, part);
                } else {
                    rollback(level, placed);
                    return false;
                }
            }
        } finally {
            CHANGING.set(false);
        }
        return true;
    }

    /**
     * Turns linked nozzles back into their blueprint blocks with nothing dropped, and leaves the
     * core block as it is.
     */
    public static void removeParts(Level level, BlockPos core) {
        if (level.isClientSide || isChanging()) return;
        CHANGING.set(true);
        try {
            restorePartsUnchecked(level, core, null, false);
        } finally {
            CHANGING.set(false);
        }
    }

    public static void breakFromPart(Level level, BlockPos core) {
        breakFromPart(level, core, null);
    }

    /**
     * The broken part's position is skipped and its blueprint block is dropped as an item instead.
     * Then the core reverts to a plain alchemical furnace, so everything except the broken part
     * returns to the unformed blueprint.
     */
    public static void breakFromPart(Level level, BlockPos core, @Nullable BlockPos brokenPart) {
        if (level.isClientSide || isChanging()) return;
        CHANGING.set(true);
        try {
            restorePartsUnchecked(level, core, brokenPart, true);
            if (level.getBlockState(core).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get())) {
                level.setBlock(core, TCBlocks.ALCHEMICAL_FURNACE.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        } finally {
            CHANGING.set(false);
        }
    }

    /**
     * Returns the first advanced furnace, lower layer first, for which partPos is a valid part; on
     * the core's own position partAt gives null, so the core never finds itself.
     */
    @Nullable
    public static BlockPos findCore(Level level, BlockPos partPos) {
        // Parts sit on the core's layer or the one above it, so the core is at most one block below.
        for (int dy = -1; dy <= 0; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos candidate = partPos.offset(dx, dy, dz);
                    if (level.getBlockState(candidate).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get())
                            && partAt(candidate, partPos) != null) {
                        return candidate.immutable();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Null for anything outside the two layers, outside the three-by-three footprint, or in the
     * centre column.
     */
    @Nullable
    public static Part partAt(BlockPos core, BlockPos partPos) {
        int dx = partPos.getX() - core.getX();
        int dy = partPos.getY() - core.getY();
        int dz = partPos.getZ() - core.getZ();
        if (dy < 0 || dy > 1 || Math.abs(dx) > 1 || Math.abs(dz) > 1 || (dx == 0 && dz == 0)) {
            return null;
        }
        // True for edge centres and false for corners: offset (1,0,0) gives OUTPUT_NOZZLE, (1,1,1)
        // gives CHIMNEY, (0,1,-1) gives UPPER_CASING.
        boolean edgeCenter = (dx == 0) ^ (dz == 0);
        if (dy == 0) {
            return edgeCenter ? Part.OUTPUT_NOZZLE : Part.BASE_CORNER;
        }
        return edgeCenter ? Part.UPPER_CASING : Part.CHIMNEY;
    }

    /**
     * Points away from the core along the axis of the offset, so (-1,0) faces west; corners and
     * the centre fall back to NORTH.
     */
    public static Direction outputFacing(BlockPos core, BlockPos partPos) {
        int dx = partPos.getX() - core.getX();
        int dz = partPos.getZ() - core.getZ();
        if (dx < 0 && dz == 0) return Direction.WEST;
        if (dx > 0 && dz == 0) return Direction.EAST;
        if (dz < 0 && dx == 0) return Direction.NORTH;
        if (dz > 0 && dx == 0) return Direction.SOUTH;
        return Direction.NORTH;
    }

    private static boolean consumeFormationVis(Player player, ItemStack stack, TCFunctionalItems.WandCastingItem wand) {
        AspectList cost = new AspectList()
                .add(Aspect.FIRE, FORMATION_COST_CENTIVIS)
                .add(Aspect.WATER, FORMATION_COST_CENTIVIS)
                .add(Aspect.ORDER, FORMATION_COST_CENTIVIS);
        return wand.consumeVisCost(stack, player, cost, true, true);
    }

    /**
     * The core is set first, with the chosen facing, before the parts are placed and linked to it.
     */
    private static boolean formBlueprint(ServerLevel level, BlockPos core, Direction facing) {
        CHANGING.set(true);
        try {
            BlockState coreState = TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get().defaultBlockState()
                    .setValue(AdvancedAlchemicalFurnaceBlock.FACING, facing);
            if (!level.setBlock(core, coreState, Block.UPDATE_ALL)) {
                return false;
            }

            for (BlockPos partPos : partPositions(core)) {
                Part part = partAt(core, partPos);
                Direction partFacing = part == Part.OUTPUT_NOZZLE ? outputFacing(core, partPos) : facing;
                if (!placePart(level, core, partPos, part, partFacing)) {
                    return false;
                }
            }
        } finally {
            CHANGING.set(false);
        }
        // Sound and 64 enchant particles spread over the core's top play only after every part has
        // been placed.
        level.playSound(null, core, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0f, 1.0f);
        level.sendParticles(ParticleTypes.ENCHANT,
                core.getX() + 0.5d, core.getY() + 0.8d, core.getZ() + 0.5d,
                64, 1.2d, 0.8d, 1.2d, 0.0d);
        return true;
    }

    /**
     * A null role is refused. Placement also fails if the block is not set or if no nozzle block
     * entity appears to take the link.
     */
    private static boolean placePart(Level level, BlockPos core, BlockPos partPos, Part part, Direction facing) {
        if (part == null) return false;
        BlockState state = TCBlocks.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get().defaultBlockState()
                .setValue(AdvancedAlchemicalFurnaceNozzleBlock.FACING, facing);
        if (!level.setBlock(partPos, state, Block.UPDATE_ALL)) {
            return false;
        }
        if (level.getBlockEntity(partPos) instanceof AdvancedAlchemicalFurnaceNozzleBlockEntity nozzle) {
            nozzle.setFurnace(core, facing, part);
            return true;
        }
        return false;
    }

    /**
     * Returns the 16 part positions in a fixed order: the base ring, then the upper ring, each
     * iterating x then z.
     */
    private static List<BlockPos> partPositions(BlockPos core) {
        List<BlockPos> positions = new ArrayList<>(16);
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    positions.add(core.offset(dx, dy, dz));
                }
            }
        }
        return positions;
    }

    /**
     * Positions that are no longer nozzles, and nozzles linked to a different core, are left
     * alone. A nozzle block without its block entity is still restored.
     */
    private static void restorePartsUnchecked(Level level, BlockPos core, @Nullable BlockPos brokenPart, boolean dropBrokenPart) {
        for (BlockPos partPos : partPositions(core)) {
            BlockState rawState = rawStateAt(core, partPos);
            if (brokenPart != null && brokenPart.equals(partPos)) {
                if (dropBrokenPart && rawState != null) {
                    Block.popResource(level, partPos, new ItemStack(rawState.getBlock()));
                }
                continue;
            }
            if (!level.getBlockState(partPos).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get())) {
                continue;
            }
            if (level.getBlockEntity(partPos) instanceof AdvancedAlchemicalFurnaceNozzleBlockEntity nozzle) {
                // Leave nozzles that belong to a different furnace untouched.
                if (!nozzle.isLinkedTo(core, partAt(core, partPos))) continue;
            }
            if (rawState != null) {
                level.setBlock(partPos, rawState, Block.UPDATE_ALL);
            }
        }
    }

    /**
     * The inverse of matchesBlueprint: it gives the raw block that each role replaced, and null
     * for a position that is not a part.
     */
    @Nullable
    public static BlockState rawStateAt(BlockPos core, BlockPos partPos) {
        Part part = partAt(core, partPos);
        if (part == null) return null;
        return switch (part) {
            case OUTPUT_NOZZLE, BASE_CORNER -> TCBlocks.ADVANCED_ALCHEMICAL_CONSTRUCT.get().defaultBlockState();
            case UPPER_CASING -> TCBlocks.ALCHEMICAL_CONSTRUCT.get().defaultBlockState();
            case CHIMNEY -> TCBlocks.ARCANE_ALEMBIC.get().defaultBlockState();
        };
    }

    private static void rollback(Level level, List<BlockPos> placed) {
        for (BlockPos pos : placed) {
            level.removeBlock(pos, false);
        }
    }

    /**
     * Each role carries a fixed integer id that does not depend on declaration order; only
     * OUTPUT_NOZZLE is flagged as an output.
     */
    public enum Part {
        OUTPUT_NOZZLE(0, true),
        BASE_CORNER(1, false),
        UPPER_CASING(2, false),
        CHIMNEY(3, false);

        private final int id;
        private final boolean output;

        Part(int id, boolean output) {
            this.id = id;
            this.output = output;
        }

        public int id() {
            return this.id;
        }

        public boolean isOutput() {
            return this.output;
        }

        /**
         * An unknown id falls back to OUTPUT_NOZZLE instead of null.
         */
        public static Part byId(int id) {
            for (Part part : values()) {
                if (part.id == id) {
                    return part;
                }
            }
            return OUTPUT_NOZZLE;
        }
    }
}
