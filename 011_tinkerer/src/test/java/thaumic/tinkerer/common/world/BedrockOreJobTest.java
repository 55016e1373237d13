package thaumic.tinkerer.common.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.junit.jupiter.api.Test;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTFeatures;

class BedrockOreJobTest {

    @Test
    void theOreClusterFeatureVeinsTheBedrockOfTheBedrockDimensionWithOres() throws Exception {
        ServerLevel bedrock = TTLaunch.launcher().getServer().getLevel(BedrockPortalTravel.BEDROCK);
        BlockPos chunk = new BlockPos(10000, 6, 0);
        // The veins of a chunk's column lie 8 to 23 blocks into it and spill a little further; a
        // quarter of its 200 veins start in the bottom 60 layers filled here.
        BlockPos from = chunk.offset(4, 0, 4);
        BlockPos to = chunk.offset(27, 60, 27);
        BlockPos.betweenClosed(from, to).forEach(pos ->
                bedrock.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE));

        TTFeatures.BEDROCK_ORE_CLUSTERS.get().place(new FeaturePlaceContext<>(Optional.empty(), bedrock, null,
                RandomSource.create(), chunk, NoneFeatureConfiguration.INSTANCE));

        // The ores are the blocks of the common ore tags (here iron, gold and quartz ore).
        assertTrue(BlockPos.betweenClosedStream(from, to).anyMatch(pos -> bedrock.getBlockState(pos).is(Blocks.IRON_ORE)
                || bedrock.getBlockState(pos).is(Blocks.NETHER_GOLD_ORE) || bedrock.getBlockState(pos).is(Blocks.NETHER_QUARTZ_ORE)));
    }
}
