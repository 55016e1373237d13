/*
 * Places the greatwood tree feature in the running server's overworld and checks the result. It
 * lays grass under a far-off origin, places the registered feature with a fixed seed and expects a
 * two-by-two log trunk at least twelve blocks high. It then calls the static generate method
 * directly and expects it to refuse twice: once where there is no soil, and once where the
 * placement bounds cannot hold the footprint.
 */
package thaumcraft.common.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCFeatures;

class GreatwoodTreeFeatureTest {
    @Test
    void greatwoodGrowsATwoByTwoTrunkOnSoilAndOnlyInsideItsBounds() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos origin = new BlockPos(-6000, 64, -6000);
        // Grass from -12 to +12 around the origin, one layer below it, gives soil under all four
        // trunk columns.
        for (BlockPos soil : BlockPos.betweenClosed(origin.offset(-12, -1, -12), origin.offset(12, -1, 12)))
            level.setBlock(soil, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);

        // Seed 5 fixes the random rolls, so the placement and the trunk it builds are the same on
        // every run.
        assertTrue(TCFeatures.GREATWOOD_TREE.get().place(NoneFeatureConfiguration.INSTANCE, level,
                level.getChunkSource().getGenerator(), RandomSource.create(5L), origin));
        // Origin, east, south and south-east are the four trunk columns; each must be log from the
        // origin's height up to 11 above, and the message names the first position that is not.
        for (BlockPos trunk : new BlockPos[] {origin, origin.east(), origin.south(), origin.east().south()})
            for (int y = 0; y < 12; y++)
                assertTrue(level.getBlockState(trunk.above(y)).is(TCBlocks.GREATWOOD_LOG.get()), trunk.above(y).toString());

        // No soil, no tree; and a footprint outside the feature chunk's window is refused.
        assertFalse(GreatwoodTreeFeature.generate(level, RandomSource.create(5L), origin.offset(40, 20, 40), false,
                WorldgenPlacementBounds.unbounded()));
        // Chunk (0, 0) covers blocks 0 to 15, thousands of blocks from the origin at -6000, so
        // soil is present but the bounds exclude the footprint.
        assertFalse(GreatwoodTreeFeature.generate(level, RandomSource.create(5L), origin, false,
                WorldgenPlacementBounds.forFeatureChunk(new ChunkPos(0, 0))));
    }
}
