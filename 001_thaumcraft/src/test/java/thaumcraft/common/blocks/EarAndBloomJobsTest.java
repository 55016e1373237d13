/*
 * Three JUnit tests place blocks on the overworld of the launcher's server and check the result
 * after plain ticks or random ticks. One test needs the arcane ear to give a redstone pulse after
 * note block uses, one needs the ethereal bloom to turn tainted land columns back, and one needs
 * taint fibres to spread over stone in tainted land. Each test builds at its own x coordinate, 40
 * blocks apart, so the three setups stay apart on the one level.
 */
package thaumcraft.common.blocks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

/** Jobs of the arcane ear, the ethereal bloom and taint fibres, driven on the launcher's level. */
class EarAndBloomJobsTest {
    @Test
    void theArcaneEarPulsesRedstoneWhenAPlayerPlaysANoteBlockAtItsPitch() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(6040, 64, 7000);
        BlockPos noteBlock = pos.east(3);
        level.setBlock(pos, TCBlocks.ARCANE_EAR.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(noteBlock, Blocks.NOTE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        // The ear is used twice before any note block use. The assertions below then expect the
        // first note block use to leave the ear unpowered and the second to power it.
        TCLaunch.use(player, pos, ItemStack.EMPTY);
        TCLaunch.use(player, pos, ItemStack.EMPTY);

        TCLaunch.use(player, noteBlock, ItemStack.EMPTY);
        assertFalse(level.getBlockState(pos).getValue(ArcaneEarBlock.POWERED));
        TCLaunch.use(player, noteBlock, ItemStack.EMPTY);
        assertTrue(level.getBlockState(pos).getValue(ArcaneEarBlock.POWERED));
        // The pulse shows as a neighbour signal at the block above the ear, and not only as the
        // POWERED property.
        assertTrue(level.hasNeighborSignal(pos.above()));
        // After 10 ticks POWERED is false again, so the pulse must end within those ticks.
        TCLaunch.launcher().tick(10);
        assertFalse(level.getBlockState(pos).getValue(ArcaneEarBlock.POWERED));
    }

    @Test
    void theEtherealBloomCleansTaintedLandAroundIt() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(6080, 64, 7000);
        // The 19 by 19 square, with dx and dz from -9 to 9, is set to tainted land one column at a
        // time. The check below scans the same square at the bloom's height.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                ThaumcraftBiomeMutation.setColumn(level, pos.getX() + dx, pos.getZ() + dz, TCBiomes.TAINTED_LAND);
            }
        }
        // Stone goes in first, so the bloom is placed on a solid block.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos, TCBlocks.ETHEREAL_BLOOM.get().defaultBlockState(), Block.UPDATE_ALL);

        TCLaunch.launcher().tick(200);

        // This passes once any one column in the square is no longer tainted land. The whole
        // square does not need to be cleared within 200 ticks.
        assertTrue(BlockPos.betweenClosedStream(pos.offset(-9, 0, -9), pos.offset(9, 0, 9))
                .anyMatch(at -> !level.getBiome(at).is(TCBiomes.TAINTED_LAND)));
    }

    @Test
    void taintFibresSpreadOverTheGroundOfTaintedLand() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(6120, 64, 7000);
        // A 5 by 5 layer one block below pos, at offsets -2 to 2, becomes stone in tainted land
        // columns. The first fibre block sits on its centre.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-2, -1, -2), pos.offset(2, -1, 2))) {
            ThaumcraftBiomeMutation.setColumn(level, at.getX(), at.getZ(), TCBiomes.TAINTED_LAND);
            level.setBlock(at, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        // The fibre state is worked out by TaintFibreBlock.connectedState from the level and pos
        // before it is set.
        level.setBlock(pos, TaintFibreBlock.connectedState(TCBlocks.TAINT_FIBRES.get().defaultBlockState(), level, pos), Block.UPDATE_ALL);

        // Spread means more than one fibre block in the 3 by 3 square at pos's height. The
        // starting block counts as one, so at least one new block is needed.
        java.util.function.BooleanSupplier spread = () -> BlockPos.betweenClosedStream(pos.offset(-1, 0, -1), pos.offset(1, 0, 1))
                .filter(at -> level.getBlockState(at).is(TCBlocks.TAINT_FIBRES.get())).count() > 1;
        // Random ticks run until spread holds or the limit of 100 is reached. The assertion then
        // checks spread again, so reaching the limit fails the test.
        TCLaunch.randomTicksUntil(level, spread, 100);

        assertTrue(spread.getAsBoolean());
    }
}
