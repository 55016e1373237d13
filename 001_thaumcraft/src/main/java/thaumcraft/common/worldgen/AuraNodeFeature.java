/*
 * Places aura node blocks during world generation and fills each one in through
 * AuraNodeGeneration. The feature entry point checks the config gate first. It then skips
 * overworld-like levels unless their generator is flat, and builds a chunk random from the world
 * seed and chunk position. The Nether gets only the wild-node roll. Other levels first try a node
 * above a desert pyramid, jungle temple or swamp hut that starts in the chunk, and skip the wild
 * node if that succeeds.
 */
package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.registry.TCBlocks;

public final class AuraNodeFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Tried in this order; the first valid structure start with a free spot above its centre gets
     * the node, so a chunk gets at most one structure node.
     */
    private static final List<ResourceKey<Structure>> SCATTERED_STRUCTURES = List.of(
            BuiltinStructures.DESERT_PYRAMID,
            BuiltinStructures.JUNGLE_TEMPLE,
            BuiltinStructures.SWAMP_HUT
    );

    public AuraNodeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!allowsGeneration(context.level())) {
            return false;
        }
        // In overworld-like levels this feature acts only on flat worlds; any other generator
        // returns false before the random is built.
        if (WorldgenDimensionSupport.isOverworldLike(context.level()) && !(context.chunkGenerator() instanceof FlatLevelSource)) {
            return false;
        }
        ChunkPos chunk = new ChunkPos(context.origin());
        RandomSource random = LegacyWorldgenRandom.forChunk(context.level().getLevel().getSeed(), chunk);
        return context.level().getLevel().dimension().equals(Level.NETHER)
                ? generateWildNodes(context.level(), random, chunk)
                : generateChunkNodes(context.level(), random, chunk);
    }

    public static boolean generateChunkNodes(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        if (!allowsGeneration(level)) {
            return false;
        }
        boolean structureNode = generateScatteredStructureNode(level, random, chunk);
        // Passing the structure result means a chunk never receives both a structure node and a
        // wild node.
        boolean scheduled = generateWildNodes(level, random, chunk, structureNode);
        return scheduled || structureNode;
    }

    public static boolean generateWildNodes(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        return generateWildNodes(level, random, chunk, false);
    }

    static boolean generateWildNodes(WorldGenLevel level, RandomSource random, ChunkPos chunk, boolean auraAlreadyGenerated) {
        if (!allowsGeneration(level)) {
            return false;
        }
        // nextInt throws for a bound below 1, and a rarity of 1 lets every chunk pass. The roll is
        // drawn before the flag is checked.
        if (random.nextInt(TCWorldgenConfig.nodeRarity()) != 0 || auraAlreadyGenerated) {
            return false;
        }

        int x = chunk.getMinBlockX() + random.nextInt(16);
        int z = chunk.getMinBlockZ() + random.nextInt(16);
        int y = firstUncoveredY(level, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        // Raises the spot by 0 to 3 blocks when the raised cell is free; otherwise the unraised
        // cell must itself be free, or nothing is placed.
        int lift = random.nextInt(4);
        if (level.isEmptyBlock(pos.above(lift)) || level.getBlockState(pos.above(lift)).canBeReplaced()) {
            pos = pos.above(lift);
        }
        if (!level.isEmptyBlock(pos) && !level.getBlockState(pos).canBeReplaced()) {
            return false;
        }
        // The block entity is read back after setBlock; if it is not an aura node, the block stays
        // uninitialized but the method still reports success.
        level.setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof AuraNodeBlockEntity node) {
            AuraNodeGeneration.initialize(node, level, pos, level.getBiome(pos), random, false, false, false);
        }
        return true;
    }

    private static boolean allowsGeneration(WorldGenLevel level) {
        return TCWorldgenConfig.shouldGenerate(
                TCWorldgenConfig.generateAuraNodes(),
                level.getLevel().dimension(),
                TCWorldgenConfig.WorldgenCategory.AURA_NODES);
    }

    private static boolean generateScatteredStructureNode(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        Registry<Structure> structureRegistry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (ResourceKey<Structure> key : SCATTERED_STRUCTURES) {
            Structure structure = structureRegistry.getOrThrow(key);
            StructureStart start = level.getChunk(chunk.x, chunk.z).getStartForStructure(structure);
            if (start == null || !start.isValid()) {
                continue;
            }
            BoundingBox bounds = start.getBoundingBox();
            // Centre of the bounding box, e.g. minX 100 and maxX 120 give x 110; the node sits
            // three blocks above the worldgen surface there.
            int x = (bounds.minX() + bounds.maxX()) / 2;
            int z = (bounds.minZ() + bounds.maxZ()) / 2;
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) + 3;
            BlockPos pos = new BlockPos(x, y, z);
            // An occupied spot moves the loop on to the next structure type instead of ending it.
            if (level.isEmptyBlock(pos) || level.getBlockState(pos).canBeReplaced()) {
                level.setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                if (level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node) {
                    AuraNodeGeneration.initialize(node, level, pos, level.getBiome(pos), random, false, false, false);
                }
                return true;
            }
        }
        return false;
    }

    public static int firstUncoveredY(WorldGenLevel level, int x, int z) {
        return firstUncoveredY(level, x, z, 5);
    }

    public static int firstUncoveredY(WorldGenLevel level, int x, int z, int floorOffset) {
        // The scan never starts below floorOffset (5 by default), even when the build floor is
        // lower.
        int y = Math.max(level.getMinBuildHeight(), floorOffset);
        int ceiling = level.getMaxBuildHeight() - 2;
        // Returns the lowest air cell above the start, which can be a cave. E.g. start 5, solid 6
        // to 62, air at 63: the loop stops at 62 and the check below returns 63. With no air, the
        // result is maxBuildHeight minus 2.
        while (y < ceiling && !level.isEmptyBlock(new BlockPos(x, y + 1, z))) {
            y++;
        }
        if (level.isEmptyBlock(new BlockPos(x, y + 1, z))) {
            y++;
        }
        return y;
    }
}
