/*
 * Builds and populates the boss room at the heart of an Outer Lands maze when its lock is opened,
 * and respawns any of that room's bosses that have not been defeated. open finds the room for the
 * lock, reads or creates its claim in OuterLandsBossSavedData, loads the room's 2x2 chunks, and
 * runs the generator for the claim's type with a Random seeded from the claim. Each generator
 * places blocks and calls spawnBoss, which records the entity type of every role in the saved
 * data. ensureActiveBossEntities later uses those recorded types to restore any missing boss. Boss
 * UUIDs and tags are derived from room id and role, so repeated calls do not duplicate bosses.
 */
package thaumcraft.common.worldgen;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;

import thaumcraft.Thaumcraft;
import thaumcraft.common.blocks.EldritchObeliskBlock;
import thaumcraft.common.blocks.LootContainerBlock;
import thaumcraft.common.blocks.TaintBlock;
import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.champion.ChampionManager;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;

public final class OuterLandsBossRoomGenerator {
    /**
     * Added to champion taintacles in spawnBoss alongside the ChampionManager call, so other code
     * can tell these bosses apart.
     */
    public static final String CHAMPION_TAG = "thaumcraft_outer_lands_champion";
    /**
     * Compared against squared distance, so players within about 17.3 blocks (sqrt 300) of the
     * lock centre get the claim message.
     */
    private static final double MESSAGE_DISTANCE_SQUARED = 300.0D;
    /**
     * Radius passed to each region ticket that prepareRoomChunks adds for the four room chunks.
     */
    private static final int ENTITY_TICKING_TICKET_DISTANCE = 2;
    /**
     * Indexed [z][x] by placePedestal: -1 is the centre pedestal, 0 to 3 pick a stair facing
     * (EAST, WEST, SOUTH, NORTH). The result is a ring of eight bottom-half stairs around one
     * pedestal.
     */
    private static final int[][] PEDESTAL_STAIRS = {
            {2, 2, 2},
            {0, -1, 1},
            {3, 3, 3}
    };

    private OuterLandsBossRoomGenerator() {
    }

    /**
     * Result of an open attempt; only shouldRemoveLock tells the caller whether the lock block
     * should be consumed.
     */
    public enum OpenResult {
        NO_ROOM,
        WAITING_FOR_CHUNKS,
        GENERATED,
        ALREADY_ACTIVE,
        ALREADY_DEFEATED,
        ALREADY_COMPLETE,
        FAILED;

        /**
         * True for the four outcomes where the room is generated, active or finished; NO_ROOM,
         * WAITING_FOR_CHUNKS and FAILED keep the lock so the player can retry.
         */
        public boolean shouldRemoveLock() {
            return this == GENERATED || this == ALREADY_ACTIVE || this == ALREADY_DEFEATED || this == ALREADY_COMPLETE;
        }
    }

    public static OpenResult open(ServerLevel level, BlockPos lockPos) {
        // Gives a 25% chance of the extra increment, which only takes effect when a new claim is
        // created.
        return open(level, lockPos, level.random.nextFloat() < 0.25F);
    }

    public static OpenResult open(ServerLevel level, BlockPos lockPos, boolean extraIncrement) {
        // The lock must be exactly the room's recorded lock position; any other block near the
        // room yields NO_ROOM.
        OuterLandsBossRoom room = OuterLandsMazeGenerator.findBossRoom(level, lockPos).orElse(null);
        if (room == null || !room.lockPosition().equals(lockPos)) {
            return OpenResult.NO_ROOM;
        }

        OuterLandsBossSavedData data = OuterLandsBossSavedData.get(level);
        OuterLandsBossSavedData.Claim existing = data.findClaim(room.mazeId()).orElse(null);
        // Checked before loading chunks, so a defeated room never adds chunk tickets.
        if (existing != null && existing.complete()) {
            return OpenResult.ALREADY_DEFEATED;
        }
        // Chunks must be entity ticking before any claim is made; on WAITING_FOR_CHUNKS the caller
        // can retry and no claim has been written yet.
        if (!prepareRoomChunks(level, room)) {
            return OpenResult.WAITING_FOR_CHUNKS;
        }

        // An existing claim is reused so the same type and seed apply on every later open of the
        // room.
        OuterLandsBossSavedData.Claim claim = existing == null
                ? data.claimRoom(room.mazeId(), extraIncrement)
                : existing;
        if (claim.complete()) {
            return OpenResult.ALREADY_DEFEATED;
        }

        try {
            if (claim.fresh()) {
                // Only a claim that claimRoom just produced is announced, so reopening an active
                // room stays silent.
                notifyNearbyPlayers(level, lockPos, claim.type().messageKey());
            }
            // Generates the layout on first open, and again whenever a role is missing its
            // recorded type, since spawnBoss fills roleTypes as it runs.
            if (claim.state() == OuterLandsBossSavedData.RoomState.CLAIMED || !hasCompleteRolePlan(claim)) {
                generateRoom(level, room, claim);
            }
            // Re-read after generation because spawnBoss wrote new role types into the saved data;
            // the local claim is stale.
            OuterLandsBossSavedData.Claim planned = data.findClaim(room.mazeId()).orElseThrow();
            data.markActive(room.mazeId());
            // Falls back to the planned claim if the lookup after markActive returns nothing.
            OuterLandsBossSavedData.Claim active = data.findClaim(room.mazeId()).orElse(planned);
            ensureActiveBossEntities(level, room, active);
            return claim.fresh() ? OpenResult.GENERATED : OpenResult.ALREADY_ACTIVE;
        } catch (RuntimeException exception) {
            Thaumcraft.LOGGER.error("Failed to generate claimed Outer Lands boss room {}", room.mazeId(), exception);
            return OpenResult.FAILED;
        }
    }

    /**
     * Restores every expected role not in defeatedRoles, using the entity type recorded for it.
     * Returns without action when the claim belongs to another room or is complete.
     */
    public static void ensureActiveBossEntities(
            ServerLevel level, OuterLandsBossRoom room, OuterLandsBossSavedData.Claim claim) {
        if (!room.mazeId().equals(claim.roomId()) || claim.complete()) {
            return;
        }
        // Unlike generateRoom, no tickets are added here; the caller must already have loaded the
        // chunks.
        if (!areRoomChunksEntityTicking(level, room)) {
            throw new IllegalStateException("Outer Lands boss room chunks are not entity ticking");
        }
        if (!hasCompleteRolePlan(claim)) {
            generateRoom(level, room, claim);
            // Re-read so the loop below sees the role types that generateRoom just recorded.
            claim = OuterLandsBossSavedData.get(level).findClaim(room.mazeId()).orElse(claim);
        }
        for (String role : claim.type().expectedRoles()) {
            if (claim.defeatedRoles().contains(role)) {
                continue;
            }
            ResourceLocation typeId = claim.roleTypes().get(role);
            // Only the five known boss types are accepted, so an unexpected id in the saved data
            // throws instead of spawning an arbitrary entity.
            EntityType<? extends LegacyThaumcraftMobEntity> type = knownBossType(typeId);
            if (type == null) {
                throw new IllegalStateException("Unknown Outer Lands boss entity type " + typeId
                        + " for " + claim.roomId() + "/" + role);
            }
            // Spawning is skipped inside spawnBoss when the role's entity already exists, so
            // calling this for living bosses is harmless.
            spawnPersistedRole(level, room, type, role);
        }
    }

    /**
     * Replaying the claim's seed gives the same block layout and the same random choices each
     * time, since every generator draws from it in a fixed order.
     */
    public static void generateRoom(
            ServerLevel level, OuterLandsBossRoom room, OuterLandsBossSavedData.Claim claim) {
        if (!room.mazeId().equals(claim.roomId())) {
            throw new IllegalArgumentException("Boss claim does not own this maze room");
        }
        if (!prepareRoomChunks(level, room)) {
            throw new IllegalStateException("Outer Lands boss room chunks are not entity ticking");
        }
        // The number and order of draws inside each generator decide the layout; reordering loops
        // or conditions changes rooms for existing seeds.
        Random random = new Random(claim.seed());
        switch (claim.type()) {
            case GOLEM -> generateGolem(level, room, random);
            case WARDEN -> generateWarden(level, room, random);
            case CULTIST -> generateCultist(level, room, random);
            case TAINT -> generateTaint(level, room, random);
        }
    }

    /**
     * Adds a region ticket for each of the four chunks starting at the room's upper-left chunk,
     * loads each chunk, then reports whether all four are entity ticking yet. A false result is
     * normal until the tickets take effect.
     */
    public static boolean prepareRoomChunks(ServerLevel level, OuterLandsBossRoom room) {
        ServerChunkCache chunkSource = level.getChunkSource();
        for (int z = 0; z < 2; z++) {
            for (int x = 0; x < 2; x++) {
                ChunkPos chunkPos = new ChunkPos(room.upperLeftChunkX() + x, room.upperLeftChunkZ() + z);
                // Ticket key is the chunk's middle column at the room's centre height, one
                // distinct key per chunk.
                BlockPos ticketKey = new BlockPos(
                        chunkPos.getMinBlockX() + 8, room.center().getY(), chunkPos.getMinBlockZ() + 8);
                chunkSource.addRegionTicket(TicketType.PORTAL, chunkPos, ENTITY_TICKING_TICKET_DISTANCE, ticketKey, true);
                level.getChunk(chunkPos.x, chunkPos.z);
            }
        }
        return areRoomChunksEntityTicking(level, room);
    }

    /**
     * Every chunk must pass both the chunk-source ticking check and the level's entity-ticking
     * check at its middle column; the first failure returns false.
     */
    public static boolean areRoomChunksEntityTicking(ServerLevel level, OuterLandsBossRoom room) {
        ServerChunkCache chunkSource = level.getChunkSource();
        for (int z = 0; z < 2; z++) {
            for (int x = 0; x < 2; x++) {
                ChunkPos chunkPos = new ChunkPos(room.upperLeftChunkX() + x, room.upperLeftChunkZ() + z);
                BlockPos probe = new BlockPos(
                        chunkPos.getMinBlockX() + 8, room.center().getY(), chunkPos.getMinBlockZ() + 8);
                if (!chunkSource.isPositionTicking(chunkPos.toLong()) || !level.isPositionEntityTicking(probe)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mirrors the centre-to-opposite-corner offset to place three obelisks. Example: centre
     * (0,64,0) and opposite (6,64,6) give obelisks at (6,6), (-6,6) and (6,-6); (-6,-6) is left
     * open.
     */
    private static void generateGolem(ServerLevel level, OuterLandsBossRoom room, Random random) {
        BlockPos center = room.center();
        BlockPos opposite = room.oppositeExitCorner();
        int dx = opposite.getX() - center.getX();
        int dz = opposite.getZ() - center.getZ();
        BlockPos[] obelisks = {
                new BlockPos(center.getX() + dx, center.getY(), center.getZ() + dz),
                new BlockPos(center.getX() - dx, center.getY(), center.getZ() + dz),
                new BlockPos(center.getX() + dx, center.getY(), center.getZ() - dz)
        };
        for (BlockPos obelisk : obelisks) {
            // Obelisk column starts four blocks up, with a cap two blocks up below it.
            placeObelisk(level, obelisk.above(4));
            set(level, obelisk.above(2), TCBlocks.ELDRITCH_CAP.get().defaultBlockState());
        }

        placePedestal(level, center.above(2));
        for (int z = -10; z <= 10; z++) {
            for (int x = -10; x <= 10; x++) {
                // True for the four corner quadrants where both |x| and |z| exceed 2, keeping loot
                // off the central cross.
                boolean cornerRegion = (x < -2 && z < -2)
                        || (x > 2 && z > 2)
                        || (x < -2 && z > 2)
                        || (x > 2 && z < -2);
                // Short-circuit means random is only drawn for corner cells, which keeps the draw
                // count independent of world state.
                boolean selected = cornerRegion && random.nextFloat() < 0.15F;
                if (selected) {
                    float tierRoll = random.nextFloat();
                    // Tier 2 below 0.05 (5%), tier 1 from 0.05 to 0.20 (15%), otherwise tier 0
                    // (80%).
                    int tier = tierRoll < 0.05F ? 2 : tierRoll < 0.20F ? 1 : 0;
                    boolean crate = random.nextFloat() < 0.30F;
                    BlockPos lootPos = center.offset(x, 2, z);
                    // Both rolls are drawn before this check, so an occupied cell does not shift
                    // later draws.
                    if (level.isEmptyBlock(lootPos)) {
                        placeLoot(level, lootPos, tier, crate);
                    }
                }
            }
        }
        spawnBoss(
                level,
                room,
                TCEntityTypes.ELDRITCH_GOLEM.get(),
                center.getX() + 0.5D,
                center.getY() + 3.0D,
                center.getZ() + 0.5D,
                "golem",
                false,
                false);
    }

    /**
     * Puts obelisks on the two axis points level with the opposite corner, loot around each, four
     * crystal posts around the centre, and the warden on a pedestal in the opposite corner.
     */
    private static void generateWarden(ServerLevel level, OuterLandsBossRoom room, Random random) {
        BlockPos center = room.center();
        BlockPos opposite = room.oppositeExitCorner();
        BlockPos xAxis = new BlockPos(opposite.getX(), center.getY(), center.getZ());
        BlockPos zAxis = new BlockPos(center.getX(), center.getY(), opposite.getZ());
        placeObelisk(level, xAxis.above(4));
        placeObelisk(level, zAxis.above(4));
        set(level, xAxis.above(2), TCBlocks.ELDRITCH_CAP.get().defaultBlockState());
        set(level, zAxis.above(2), TCBlocks.ELDRITCH_CAP.get().defaultBlockState());
        // Loot sits at the cap height around each cap.
        placeWardenLootRegion(level, random, xAxis.above(2));
        placeWardenLootRegion(level, random, zAxis.above(2));

        for (int x : new int[]{-2, 2}) {
            for (int z : new int[]{-2, 2}) {
                set(level, center.offset(x, 2, z), TCBlocks.OBSIDIAN_TILE.get().defaultBlockState());
                set(level, center.offset(x, 3, z), TCBlocks.ELDRITCH_CRYSTAL.get().defaultBlockState());
            }
        }
        // Pedestal is at the opposite corner, where spawnBoss places the warden.
        placePedestal(level, opposite.above(2));
        spawnBoss(
                level,
                room,
                TCEntityTypes.ELDRITCH_WARDEN.get(),
                opposite.getX() + 0.5D,
                center.getY() + 3.0D,
                opposite.getZ() + 0.5D,
                "warden",
                true,
                false);
    }

    /**
     * Only the four diagonal cells of the 3x3 around base are candidates, each placed with 90%
     * chance. Tier 2 below 0.10, tier 1 below 0.30, else tier 0; always urns, never crates.
     */
    private static void placeWardenLootRegion(ServerLevel level, Random random, BlockPos base) {
        for (int z = -1; z <= 1; z++) {
            for (int x = -1; x <= 1; x++) {
                // The centre and edge cells are skipped before any draw, so only diagonal cells
                // consume random values.
                if (x == 0 || z == 0 || random.nextFloat() >= 0.9F) {
                    continue;
                }
                float tierRoll = random.nextFloat();
                int tier = tierRoll < 0.10F ? 2 : tierRoll < 0.30F ? 1 : 0;
                BlockPos lootPos = base.offset(x, 0, z);
                if (level.isEmptyBlock(lootPos)) {
                    placeLoot(level, lootPos, tier, false);
                }
            }
        }
    }

    /**
     * Lays a ragged 9x9 obsidian floor one block up and a ring of sixteen split pillars, then
     * spawns the portal two blocks above the centre.
     */
    private static void generateCultist(ServerLevel level, OuterLandsBossRoom room, Random random) {
        BlockPos center = room.center();
        for (int z = -4; z <= 4; z++) {
            for (int x = -4; x <= 4; x++) {
                // Cells with |x| and |z| both at most 1 are always tiled and draw nothing; further
                // out each ring skips with its own chance, and each clause is tried only if the
                // one before did not skip.
                if (((Math.abs(z) == 2 || Math.abs(x) == 2) && random.nextBoolean())
                        || ((Math.abs(z) == 3 || Math.abs(x) == 3) && random.nextFloat() > 0.33F)
                        || ((Math.abs(z) == 4 || Math.abs(x) == 4) && random.nextFloat() > 0.25F)) {
                    continue;
                }
                set(level, center.offset(x, 1, z), TCBlocks.OBSIDIAN_TILE.get().defaultBlockState());
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 5; column++) {
                // Keeps only the perimeter of the 5x5 grid, giving sixteen pillars spaced four
                // blocks apart from -8 to 8.
                if (row != 0 && row != 4 && column != 0 && column != 4) {
                    continue;
                }
                // Each pillar has a base at +2 to +4 and a top part at +8 to +10, leaving +5 to +7
                // untouched.
                BlockPos pillar = center.offset(-8 + column * 4, 0, -8 + row * 4);
                set(level, pillar.above(2), TCBlocks.ANCIENT_STONE.get().defaultBlockState());
                set(level, pillar.above(3), TCBlocks.ANCIENT_ROCK.get().defaultBlockState());
                set(level, pillar.above(4), TCBlocks.ANCIENT_STONE_SLAB.get().defaultBlockState());
                set(level, pillar.above(8), TCBlocks.ANCIENT_STONE_SLAB.get().defaultBlockState()
                        .setValue(SlabBlock.TYPE, SlabType.TOP));
                set(level, pillar.above(9), TCBlocks.ANCIENT_ROCK.get().defaultBlockState());
                set(level, pillar.above(10), TCBlocks.ANCIENT_STONE.get().defaultBlockState());
            }
        }
        spawnBoss(
                level,
                room,
                TCEntityTypes.CULTIST_PORTAL.get(),
                center.getX() + 0.5D,
                center.getY() + 2.0D,
                center.getZ() + 0.5D,
                "cultist_portal",
                false,
                false);
    }

    /**
     * Turns a 25x25 area into tainted land biome, grows fibres and taint blocks, lays a ragged
     * tainted soil floor, and spawns five champion taintacles.
     */
    private static void generateTaint(ServerLevel level, OuterLandsBossRoom room, Random random) {
        BlockPos center = room.center();
        if (!ThaumcraftBiomeMutation.setArea(
                level, center.getX() - 12, center.getZ() - 12, center.getX() + 12, center.getZ() + 12, TCBiomes.TAINTED_LAND)) {
            // A failed biome write aborts generation; open turns this into FAILED.
            throw new IllegalStateException("Unable to persist the tainted_land biome for boss room " + room.mazeId());
        }
        for (int z = -12; z <= 12; z++) {
            for (int x = -12; x <= 12; x++) {
                for (int y = 0; y < 9; y++) {
                    BlockPos fibrePos = center.offset(x, 2 + y, z);
                    // Both rolls are drawn before the placement checks, so every cell uses exactly
                    // two draws whatever the world holds.
                    int fibreRoll = random.nextInt(3);
                    int variantRoll = random.nextInt(4);
                    if (!level.isEmptyBlock(fibrePos)
                            || !adjacentSolid(level, fibrePos)
                            || !TaintFibreBlock.canGrowAt(level, fibrePos)) {
                        continue;
                    }
                    if (fibreRoll != 0) {
                        // Fibres appear on 2 of 3 allowed cells; a quarter of those get variant 1.
                        int variant = variantRoll == 0 ? 1 : 0;
                        set(level, fibrePos, TCBlocks.TAINT_FIBRES.get().defaultBlockState()
                                .setValue(TaintFibreBlock.VARIANT, variant));
                    }
                }
                // A taint block at +2 can replace a fibre just placed there; 20% of these also get
                // a second block at +3.
                if (random.nextFloat() < 0.15F) {
                    set(level, center.offset(x, 2, z), TCBlocks.TAINT_BLOCK.get().defaultBlockState()
                            .setValue(TaintBlock.VARIANT, 0));
                    if (random.nextFloat() < 0.2F) {
                        set(level, center.offset(x, 3, z), TCBlocks.TAINT_BLOCK.get().defaultBlockState()
                                .setValue(TaintBlock.VARIANT, 0));
                    }
                }
                // Same ring-skip pattern as the cultist floor, but starting at distance 4 and
                // covering everything from 5 outward.
                if (((Math.abs(z) == 4 || Math.abs(x) == 4) && random.nextBoolean())
                        || ((Math.abs(z) >= 5 || Math.abs(x) >= 5) && random.nextFloat() > 0.33F)
                        || ((Math.abs(z) >= 7 || Math.abs(x) >= 7) && random.nextFloat() > 0.25F)) {
                    continue;
                }
                set(level, center.offset(x, 1, z), TCBlocks.TAINTED_SOIL.get().defaultBlockState());
            }
        }
        // Depends on current difficulty rather than the seed, so a regenerated room on another
        // difficulty can differ here.
        boolean firstGiant = level.getDifficulty() == Difficulty.HARD;
        boolean secondGiant = random.nextBoolean();
        // Roles 2 and 3 take opposite values of one flag, as do 4 and 5, so exactly one of each
        // pair is giant: two or three giants in total.
        boolean fourthGiant = random.nextBoolean();
        spawnTaintacle(level, room, center.getX() + 0.5D, center.getY() + 3.0D, center.getZ() + 0.5D, "taint_1", firstGiant);
        spawnTaintacle(level, room, center.getX() + 3.5D, center.getY() + 3.0D, center.getZ() + 3.5D, "taint_2", secondGiant);
        spawnTaintacle(level, room, center.getX() - 2.5D, center.getY() + 3.0D, center.getZ() + 3.5D, "taint_3", !secondGiant);
        spawnTaintacle(level, room, center.getX() + 3.5D, center.getY() + 3.0D, center.getZ() - 2.5D, "taint_4", fourthGiant);
        spawnTaintacle(level, room, center.getX() - 2.5D, center.getY() + 3.0D, center.getZ() - 2.5D, "taint_5", !fourthGiant);
    }

    private static void spawnTaintacle(ServerLevel level, OuterLandsBossRoom room, double x, double y, double z, String role, boolean giant) {
        // Every taintacle, giant or not, is made a champion and not tied to the room centre.
        spawnBoss(level, room, giant ? TCEntityTypes.TAINTACLE_GIANT.get() : TCEntityTypes.TAINTACLE.get(), x, y, z, role, false, true);
    }

    /**
     * Complete only when every expected role of the claim's type has a recorded entity type.
     */
    private static boolean hasCompleteRolePlan(OuterLandsBossSavedData.Claim claim) {
        return claim.roleTypes().keySet().containsAll(claim.type().expectedRoles());
    }

    /**
     * Must repeat each generator's spawn coordinates and flags exactly; changing a position in one
     * place but not here makes respawned bosses appear elsewhere.
     */
    private static void spawnPersistedRole(
            ServerLevel level,
            OuterLandsBossRoom room,
            EntityType<? extends LegacyThaumcraftMobEntity> type,
            String role) {
        BlockPos center = room.center();
        switch (role) {
            case "golem" -> spawnBoss(
                    level, room, type, center.getX() + 0.5D, center.getY() + 3.0D, center.getZ() + 0.5D, role, false, false);
            case "warden" -> {
                BlockPos opposite = room.oppositeExitCorner();
                spawnBoss(
                        level, room, type, opposite.getX() + 0.5D, center.getY() + 3.0D,
                        opposite.getZ() + 0.5D, role, true, false);
            }
            case "cultist_portal" -> spawnBoss(
                    level, room, type, center.getX() + 0.5D, center.getY() + 2.0D, center.getZ() + 0.5D, role, false, false);
            case "taint_1" -> spawnBoss(
                    level, room, type, center.getX() + 0.5D, center.getY() + 3.0D, center.getZ() + 0.5D, role, false, true);
            case "taint_2" -> spawnBoss(
                    level, room, type, center.getX() + 3.5D, center.getY() + 3.0D, center.getZ() + 3.5D, role, false, true);
            case "taint_3" -> spawnBoss(
                    level, room, type, center.getX() - 2.5D, center.getY() + 3.0D, center.getZ() + 3.5D, role, false, true);
            case "taint_4" -> spawnBoss(
                    level, room, type, center.getX() + 3.5D, center.getY() + 3.0D, center.getZ() - 2.5D, role, false, true);
            case "taint_5" -> spawnBoss(
                    level, room, type, center.getX() - 2.5D, center.getY() + 3.0D, center.getZ() - 2.5D, role, false, true);
            default -> throw new IllegalArgumentException("Unknown Outer Lands boss role " + role);
        }
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends LegacyThaumcraftMobEntity> knownBossType(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        EntityType<? extends LegacyThaumcraftMobEntity>[] known = new EntityType[] {
                TCEntityTypes.ELDRITCH_GOLEM.get(),
                TCEntityTypes.ELDRITCH_WARDEN.get(),
                TCEntityTypes.CULTIST_PORTAL.get(),
                TCEntityTypes.TAINTACLE.get(),
                TCEntityTypes.TAINTACLE_GIANT.get()
        };
        for (EntityType<? extends LegacyThaumcraftMobEntity> type : known) {
            if (id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(type))) {
                return type;
            }
        }
        return null;
    }

    private static void spawnBoss(
            ServerLevel level,
            OuterLandsBossRoom room,
            EntityType<? extends LegacyThaumcraftMobEntity> type,
            double x,
            double y,
            double z,
            String role,
            boolean restrictToCenter,
            boolean champion) {
        // Records the role's type even when the entity already exists, so the role plan is filled
        // in either way.
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        OuterLandsBossSavedData.get(level).recordRoleType(room.mazeId(), role, typeId);
        String marker = entityMarker(room.mazeId(), role);
        // nameUUIDFromBytes gives a fixed name-based UUID, so the same room and role always map to
        // the same entity id.
        UUID entityId = UUID.nameUUIDFromBytes(marker.getBytes(StandardCharsets.UTF_8));
        // Only finds entities currently loaded in the level.
        if (level.getEntity(entityId) != null) {
            return;
        }
        // Backup scan for the marker tag within 40 blocks horizontally and 16 vertically of the
        // centre.
        AABB roomBounds = new AABB(room.center()).inflate(40.0D, 16.0D, 40.0D);
        if (!level.getEntitiesOfClass(
                LegacyThaumcraftMobEntity.class,
                roomBounds,
                entity -> entity.getTags().contains(marker)).isEmpty()) {
            return;
        }
        LegacyThaumcraftMobEntity boss = type.create(level);
        if (boss == null) {
            throw new IllegalStateException("Unable to create Outer Lands boss " + type);
        }
        double dx = room.lockPosition().getX() + 0.5D - x;
        double dz = room.lockPosition().getZ() + 0.5D - z;
        // Turns the boss to face the lock. Example: lock due south (+z) gives dx 0, dz > 0, atan2
        // 90 degrees, yaw 0, which faces south.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        boss.moveTo(x, y, z, yaw, 0.0F);
        boss.finalizeSpawn(
                level,
                level.getCurrentDifficultyAt(boss.blockPosition()),
                MobSpawnType.STRUCTURE,
                null);
        boss.prepareForSummon();
        boss.setPersistenceRequired();
        // Set after finalizeSpawn and before adding, so the entity joins the level under the
        // deterministic id.
        boss.setUUID(entityId);
        boss.addTag(marker);
        if (restrictToCenter) {
            // Keeps the warden within 32 blocks of the point two blocks above the centre.
            boss.restrictTo(room.center().above(2), 32);
        }
        if (champion) {
            boss.addTag(CHAMPION_TAG);
            ChampionManager.makeChampion(boss, true);
        }
        // Adding can fail, for example on a UUID clash; the throw reaches open as FAILED.
        if (!level.addFreshEntity(boss)) {
            throw new IllegalStateException("Unable to add Outer Lands boss " + type + " for role " + role);
        }
    }

    /**
     * Fills the 3x3 around center from PEDESTAL_STAIRS; row z=0 faces SOUTH, z=2 faces NORTH, and
     * the middle row is EAST, pedestal, WEST.
     */
    private static void placePedestal(ServerLevel level, BlockPos center) {
        for (int z = 0; z < 3; z++) {
            for (int x = 0; x < 3; x++) {
                int metadata = PEDESTAL_STAIRS[z][x];
                BlockPos pos = center.offset(x - 1, 0, z - 1);
                if (metadata < 0) {
                    set(level, pos, TCBlocks.ANCIENT_STONE_PEDESTAL.get().defaultBlockState());
                } else {
                    Direction direction = switch (metadata) {
                        case 0 -> Direction.EAST;
                        case 1 -> Direction.WEST;
                        case 2 -> Direction.SOUTH;
                        default -> Direction.NORTH;
                    };
                    set(level, pos, TCBlocks.ANCIENT_STONE_STAIRS.get().defaultBlockState()
                            .setValue(StairBlock.FACING, direction)
                            .setValue(StairBlock.HALF, Half.BOTTOM));
                }
            }
        }
    }

    private static void placeObelisk(ServerLevel level, BlockPos base) {
        EldritchObeliskBlock.placeColumn(level, base, Direction.NORTH, 3);
    }

    private static void placeLoot(ServerLevel level, BlockPos pos, int tier, boolean crate) {
        // Crates and urns share the TIER property, so the same tier range applies to both.
        BlockState state = (crate ? TCBlocks.LOOT_CRATE.get() : TCBlocks.LOOT_URN.get())
                .defaultBlockState()
                .setValue(LootContainerBlock.TIER, tier);
        set(level, pos, state);
    }

    /**
     * True when any of the six neighbours has a sturdy face turned toward pos.
     */
    private static boolean adjacentSolid(ServerLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            if (level.getBlockState(neighbour).isFaceSturdy(level, neighbour, direction.getOpposite())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used both as an entity tag and as the UUID source; changing the format would stop existing
     * bosses from being found and spawn duplicates.
     */
    public static String entityMarker(UUID roomId, String role) {
        return "thaumcraft_outer_boss_" + roomId + "_" + role;
    }

    /**
     * Sends the translated message to each player in this level within the squared distance limit
     * of the lock's block centre.
     */
    private static void notifyNearbyPlayers(ServerLevel level, BlockPos lockPos, String messageKey) {
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(lockPos.getX() + 0.5D, lockPos.getY() + 0.5D, lockPos.getZ() + 0.5D)
                    < MESSAGE_DISTANCE_SQUARED) {
                player.sendSystemMessage(Component.translatable(messageKey));
            }
        }
    }

    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without triggering neighbour block updates while the
        // room is built.
        level.setBlock(pos, state, 2);
    }
}
