/*
 * Checks that a mana pod hanging under an oak log in a magical-forest column ripens and takes an
 * aspect when the launcher's server overworld gives it random ticks. The column's biome is set
 * first, then the log above the spot, and only then the pod itself.
 */
package thaumcraft.common.blocks;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.common.blockentities.ManaPodBlockEntity;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

class ManaPodJobTest {
    @Test
    void aManaPodUnderALogRipensInAMagicalBiomeAndTakesAnAspect() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(6000, 64, 7000);
        ThaumcraftBiomeMutation.setColumn(level, pos.getX(), pos.getZ(), TCBiomes.MAGICAL_FOREST);
        level.setBlock(pos.above(), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, TCBlocks.MANA_POD.get().defaultBlockState(), Block.UPDATE_ALL);

        // Random ticks are driven until the pod's age is above zero and its block entity holds an
        // aspect, with 100 as the bound. The asserts below repeat both checks, so running out of
        // ticks fails the test instead of passing it.
        TCLaunch.randomTicksUntil(level, () -> level.getBlockState(pos).getValue(ManaPodBlock.AGE) > 0
                && ((ManaPodBlockEntity) level.getBlockEntity(pos)).aspect() != null, 100);

        assertTrue(level.getBlockState(pos).getValue(ManaPodBlock.AGE) > 0);
        assertNotNull(((ManaPodBlockEntity) level.getBlockEntity(pos)).aspect());
    }
}
