/*
 * Runs the alchemical furnace on the server's overworld. Items go in when the player uses them on
 * the furnace's north face; then the server is ticked and the slots, the LIT state and the alembic
 * above are checked. One test distils flint tagged with 3 earth into the alembic, and the other
 * checks that a burned lava bucket leaves an empty bucket as fuel.
 */
package thaumcraft.common.blockentities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blocks.AlchemicalFurnaceBlock;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;

class AlchemicalFurnaceJobTest {
    @Test
    void theFurnaceDistilsAnItemWithFuelIntoTheAlembicAbove() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        // Each test builds at its own x coordinate, which keeps blocks from different tests apart
        // in the shared overworld.
        BlockPos pos = new BlockPos(170, 64, 0);
        level.setBlock(pos, TCBlocks.ALCHEMICAL_FURNACE.get().defaultBlockState(), 3);
        level.setBlock(pos.above(), TCBlocks.ARCANE_ALEMBIC.get().defaultBlockState(), 3);
        AlchemicalFurnaceBlockEntity furnace = (AlchemicalFurnaceBlockEntity) level.getBlockEntity(pos);
        ArcaneAlembicBlockEntity alembic = (ArcaneAlembicBlockEntity) level.getBlockEntity(pos.above());
        // Flint gets a known tag, so earth is the only aspect the alembic can receive.
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.FLINT), new AspectList().add(Aspect.EARTH, 3));
        // Used on the furnace, an item with aspects goes in as input and a fuel as fuel.
        ServerPlayer player = TCLaunch.player();
        // Places the player 1.5 blocks north of the furnace centre, on the side of the NORTH face
        // the items are used on.
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        for (ItemStack stack : new ItemStack[] {new ItemStack(Items.FLINT), new ItemStack(Items.COAL)}) {
            TCLaunch.use(player, pos, stack, Direction.NORTH);
            // An emptied stack shows the furnace took the whole item: the flint as input and the
            // coal as fuel.
            assertTrue(stack.isEmpty());
        }

        // 200 ticks are enough here to use up the flint and pass its essentia to the alembic.
        TCLaunch.launcher().tick(200);

        assertTrue(furnace.inputStack().isEmpty());
        assertTrue(level.getBlockState(pos).getValue(AlchemicalFurnaceBlock.LIT));
        assertEquals(Aspect.EARTH, alembic.getAspect());
        assertTrue(alembic.getAmount() > 0);
    }

    @Test
    void aBurnedLavaBucketLeavesItsBucketInTheFuelSlot() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(174, 64, 0);
        level.setBlock(pos, TCBlocks.ALCHEMICAL_FURNACE.get().defaultBlockState(), 3);
        AlchemicalFurnaceBlockEntity furnace = (AlchemicalFurnaceBlockEntity) level.getBlockEntity(pos);
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.FLINT), new AspectList().add(Aspect.EARTH, 3));
        ServerPlayer player = TCLaunch.player();
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        TCLaunch.use(player, pos, new ItemStack(Items.FLINT), Direction.NORTH);
        TCLaunch.use(player, pos, new ItemStack(Items.LAVA_BUCKET), Direction.NORTH);

        // Two ticks are enough for the lava bucket to burn and leave its empty bucket.
        TCLaunch.launcher().tick(2);

        assertTrue(furnace.fuelStack().is(Items.BUCKET));
    }
}
