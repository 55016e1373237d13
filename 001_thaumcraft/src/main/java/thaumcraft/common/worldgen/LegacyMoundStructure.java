/*
 * Builds a fixed mound dungeon from a block layout shipped as a text resource. When the class
 * initialises, the layout is read once into an unmodifiable map from name:metadata palette keys to
 * packed block offsets. A call to generate probes the ground first and then writes every layout
 * block. It then reshapes the iron bars against their new neighbours and finally places the loot
 * containers, the central chest and two spawners, so these overwrite whatever the layout put at
 * those spots.
 */
package thaumcraft.common.worldgen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

import thaumcraft.common.blocks.LootContainerBlock;
import thaumcraft.common.registry.TCBlocks;

public final class LegacyMoundStructure {
    public static final int BASE_LOOT_ROUNDS = 1;
    /**
     * shouldGenerateBonusLoot succeeds once in this many draws, so 5 gives a one-in-five chance.
     */
    public static final int BONUS_LOOT_RARITY = 5;
    private static final String LAYOUT_RESOURCE = "/data/thaumcraft/worldgen/mound_layout.txt";
    /**
     * Filled by loadLayout during class initialisation; a missing or malformed resource stops the
     * class from loading rather than letting it build a partial mound.
     */
    private static final Map<String, int[]> LAYOUT = loadLayout();

    private LegacyMoundStructure() {
    }

    /**
     * Returns false and places nothing unless all five probes pass; they sit nine blocks up at the
     * four corners and the centre of the 19 by 19 footprint.
     */
    public static boolean generate(WorldGenLevel level, RandomSource random, BlockPos base) {
        if (!validLocation(level, base.offset(9, 9, 9)) || !validLocation(level, base.offset(0, 9, 0))
                || !validLocation(level, base.offset(18, 9, 0)) || !validLocation(level, base.offset(18, 9, 18))
                || !validLocation(level, base.offset(0, 9, 18))) {
            return false;
        }

        // Each packed entry holds x in bits 0-4, z in bits 5-9 and y+1 in bits 10-14.
        for (Map.Entry<String, int[]> entry : LAYOUT.entrySet()) {
            BlockState state = state(entry.getKey());
            for (int packed : entry.getValue()) {
                int x = packed & 31;
                int z = packed >> 5 & 31;
                // The stored y is one higher than the real y, so y = -1 fits in the unsigned
                // field; packed 2085 is 5 | 1<<5 | 2<<10, giving x 5, z 1, y 1.
                int y = (packed >> 10 & 31) - 1;
                // UPDATE_CLIENTS skips neighbour shape updates, so blocks whose shape depends on
                // their neighbours keep their default state until the pass below.
                level.setBlock(base.offset(x, y, z), state, Block.UPDATE_CLIENTS);
            }
        }

        // The bars were placed unconnected; now that every layout block exists,
        // updateFromNeighbourShapes recomputes their connections. The pass is skipped if the
        // layout has no iron_bars:0 key.
        int[] bars = LAYOUT.get("iron_bars:0");
        if (bars != null) {
            for (int packed : bars) {
                // The middle packed field is z, but offset takes x, y, z, hence this argument
                // order.
                BlockPos pos = base.offset(packed & 31, (packed >> 10 & 31) - 1, packed >> 5 & 31);
                BlockState state = level.getBlockState(pos);
                level.setBlock(pos, Block.updateFromNeighbourShapes(state, level, pos), Block.UPDATE_ALL);
            }
        }

        placeLootContainer(level, random, base.offset(9, 1, 7));
        placeLootContainer(level, random, base.offset(9, 1, 11));

        BlockPos chestPos = base.offset(10, 1, 9);
        // One chest in three is trapped, and trapped chests get TNT two blocks below them.
        boolean trapped = random.nextInt(3) == 0;
        level.setBlock(chestPos, (trapped ? Blocks.TRAPPED_CHEST : Blocks.CHEST).defaultBlockState(), Block.UPDATE_CLIENTS);
        if (trapped) {
            level.setBlock(base.offset(10, -1, 9), Blocks.TNT.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Loot is assigned only if the placed block really produced a chest block entity.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            ThaumcraftSurfaceStructureFeature.setDeferredDungeonLoot(
                    chest, random, ThaumcraftSurfaceStructureFeature.MOUND_DUNGEON_LOOT);
        }

        placeSpawner(level, base.offset(4, 5, 4), EntityType.SKELETON, random);
        placeSpawner(level, base.offset(4, 5, 14), EntityType.ZOMBIE, random);
        return true;
    }

    public static int layoutBlockCount() {
        int count = 0;
        for (int[] values : LAYOUT.values()) {
            count += values.length;
        }
        return count;
    }

    public static boolean shouldGenerateBonusLoot(RandomSource random) {
        return random.nextInt(BONUS_LOOT_RARITY) == 0;
    }

    private static void placeLootContainer(WorldGenLevel level, RandomSource random, BlockPos pos) {
        float roll = random.nextFloat();
        // A roll below 0.1 gives tier 2 and a roll below 0.33 gives tier 1; anything else gives
        // tier 0, so the odds are about 10%, 23% and 67%. For example, 0.2 gives tier 1.
        int tier = roll < 0.1F ? 2 : roll < 0.33F ? 1 : 0;
        // A separate roll picks the block: a crate 30% of the time, otherwise an urn.
        Block container = random.nextFloat() < 0.3F
                ? TCBlocks.LOOT_CRATE.get()
                : TCBlocks.LOOT_URN.get();
        BlockState state = WorldgenBlockStateProperties.set(
                container.defaultBlockState(), LootContainerBlock.TIER, tier);
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    private static void placeSpawner(WorldGenLevel level, BlockPos pos, EntityType<?> entity, RandomSource random) {
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
            spawner.getSpawner().setEntityId(entity, null, random, pos);
            // Marks the block entity dirty so the new entity type is saved with the chunk.
            spawner.setChanged();
        }
    }

    /**
     * Counts solid blocks upward from position. If position is air, the ground is the block below
     * it. If position is solid with air above, the ground is position itself. Three solid blocks
     * in a row fail. The ground must be stone, grass or dirt, or snow or short grass resting on
     * one of those.
     */
    private static boolean validLocation(WorldGenLevel level, BlockPos position) {
        int depth = 0;
        while (depth <= 2 && !level.isEmptyBlock(position.above(depth))) {
            depth++;
        }
        if (depth > 2) {
            return false;
        }
        BlockPos ground = position.above(depth - 1);
        if (!level.isEmptyBlock(ground.above())) {
            return false;
        }
        BlockState state = level.getBlockState(ground);
        if (validGround(state)) {
            return true;
        }
        return (state.is(Blocks.SNOW) || state.is(Blocks.SHORT_GRASS))
                && validGround(level.getBlockState(ground.below()));
    }

    private static boolean validGround(BlockState state) {
        return state.is(Blocks.STONE) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT);
    }

    /**
     * The metadata is always parsed, so a key without a colon or with a non-numeric part throws,
     * as does an unknown name. Only stonebrick, stairs and ladders use the metadata; stonebrick:3
     * becomes chiseled stone bricks.
     */
    private static BlockState state(String key) {
        String[] parts = key.split(":");
        int metadata = Integer.parseInt(parts[1]);
        return switch (parts[0]) {
            case "air" -> Blocks.AIR.defaultBlockState();
            case "cobblestone" -> Blocks.COBBLESTONE.defaultBlockState();
            case "mossy_cobblestone" -> Blocks.MOSSY_COBBLESTONE.defaultBlockState();
            case "dirt" -> Blocks.DIRT.defaultBlockState();
            case "grass" -> Blocks.GRASS_BLOCK.defaultBlockState();
            case "tallgrass" -> Blocks.SHORT_GRASS.defaultBlockState();
            case "ladder" -> WorldgenBlockStateProperties.set(
                    Blocks.LADDER.defaultBlockState(), LadderBlock.FACING, oldLadderFacing(metadata));
            case "iron_bars" -> Blocks.IRON_BARS.defaultBlockState();
            case "stonebrick" -> metadata == 3
                    ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                    : Blocks.STONE_BRICKS.defaultBlockState();
            case "stone_stairs" -> legacyStairState(metadata);
            default -> throw new IllegalStateException("Unknown TC4 mound palette entry " + key);
        };
    }

    /**
     * Bits 0-1 choose the facing and bit 2 selects the top half. Metadata 6 gives 6 & 3 = 2, which
     * is SOUTH, and 6 & 4 = 4, which is TOP.
     */
    private static BlockState legacyStairState(int metadata) {
        BlockState state = WorldgenBlockStateProperties.set(
                Blocks.COBBLESTONE_STAIRS.defaultBlockState(), StairBlock.FACING, oldHorizontal(metadata));
        return WorldgenBlockStateProperties.set(
                state, StairBlock.HALF, (metadata & 4) == 0 ? Half.BOTTOM : Half.TOP);
    }

    private static Direction oldHorizontal(int metadata) {
        return switch (metadata & 3) {
            case 0 -> Direction.EAST;
            case 1 -> Direction.WEST;
            case 2 -> Direction.SOUTH;
            default -> Direction.NORTH;
        };
    }

    private static Direction oldLadderFacing(int metadata) {
        return switch (metadata) {
            case 2 -> Direction.NORTH;
            case 3 -> Direction.SOUTH;
            case 4 -> Direction.WEST;
            case 5 -> Direction.EAST;
            default -> Direction.NORTH;
        };
    }

    /**
     * Skips blank lines and lines starting with #, and strips a leading byte order mark. The key
     * is the text before the first '=', and a missing '=' or an empty key is rejected. A repeated
     * key replaces the earlier one. Every failure becomes ExceptionInInitializerError, because
     * this runs from the static initialiser.
     */
    private static Map<String, int[]> loadLayout() {
        Map<String, int[]> result = new LinkedHashMap<>();
        try (InputStream input = LegacyMoundStructure.class.getResourceAsStream(LAYOUT_RESOURCE)) {
            if (input == null) {
                throw new IllegalStateException("Missing " + LAYOUT_RESOURCE);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.isEmpty() && line.charAt(0) == '\uFEFF') {
                        line = line.substring(1);
                    }
                    if (line.isBlank() || line.startsWith("#")) {
                        continue;
                    }
                    int separator = line.indexOf('=');
                    if (separator <= 0) {
                        throw new IllegalStateException("Malformed TC4 mound layout line: " + line);
                    }
                    byte[] bytes = Base64.getDecoder().decode(line.substring(separator + 1));
                    if ((bytes.length & 1) != 0) {
                        throw new IllegalStateException("Odd byte count in TC4 mound layout entry " + line.substring(0, separator));
                    }
                    // Positions are stored as little-endian 16-bit values.
                    int[] packed = new int[bytes.length / 2];
                    for (int index = 0; index < packed.length; index++) {
                        packed[index] = Byte.toUnsignedInt(bytes[index * 2])
                                | (Byte.toUnsignedInt(bytes[index * 2 + 1]) << 8);
                    }
                    result.put(line.substring(0, separator), packed);
                }
            }
        } catch (Exception exception) {
            throw new ExceptionInInitializerError(exception);
        }
        return Map.copyOf(result);
    }
}
