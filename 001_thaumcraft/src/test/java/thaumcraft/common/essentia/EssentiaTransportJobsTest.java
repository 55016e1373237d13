/*
 * Builds small essentia setups in the overworld of the server from TCLaunch, then runs that
 * server's ticks to watch essentia move: from jar to jar through tubes, into a centrifuge and a
 * reservoir, across a one-way tube, a valve and a filter, out of a buffer driven by bellows, and
 * by hand in a glass phial. Each test places blocks with setBlock, gets the block entities back by
 * casting getBlockEntity, seeds a jar with addToContainer, runs a fixed number of ticks and then
 * checks amounts. Each test builds at its own x coordinate, from 100 to 180, so the setups stay
 * apart in the same world.
 */
package thaumcraft.common.essentia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.blockentities.EssentiaCentrifugeBlockEntity;
import thaumcraft.common.blockentities.EssentiaReservoirBlockEntity;
import thaumcraft.common.blockentities.EssentiaTubeBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blocks.BellowsBlock;
import thaumcraft.common.blocks.EssentiaReservoirBlock;
import thaumcraft.common.blocks.EssentiaTubeBlock;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

class EssentiaTransportJobsTest {
    @Test
    void essentiaFlowsThroughTubesIntoTheLabelledJar() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos source = new BlockPos(100, 64, 0);
        // The jars sit side by side and the tubes placed above them touch each other, which gives
        // the essentia a tube path from one jar to the other.
        BlockPos target = source.east();
        // Flag 3 is the value of Block.UPDATE_ALL, so neighbours and clients are told about each
        // block as it is placed.
        level.setBlock(source, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(target, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(source.above(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), 3);
        level.setBlock(target.above(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), 3);
        // The casts hold only while a jar block is at that position; any other block entity there
        // would throw ClassCastException.
        JarBlockEntity from = (JarBlockEntity) level.getBlockEntity(source);
        JarBlockEntity to = (JarBlockEntity) level.getBlockEntity(target);
        from.addToContainer(Aspect.FIRE, 6);
        // The label raises the target jar's suction above the plain jar's, so the tubes pull toward it.
        to.setFilter(Aspect.FIRE);

        // 400 ticks is twenty seconds at 20 ticks a second. Both ends are checked, 0 in the source
        // and 6 in the target, so essentia lost or doubled on the way would fail the test.
        TCLaunch.launcher().tick(400);

        assertEquals(0, from.getAmount());
        assertEquals(6, to.getAmount());
    }

    @Test
    void theCentrifugeSplitsCompoundEssentiaIntoAComponent() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(110, 64, 0);
        // The jar sits directly below the centrifuge, which is the jar the centrifuge draws from
        // in this setup.
        level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(pos, TCBlocks.ESSENTIA_CENTRIFUGE.get().defaultBlockState(), 3);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.below());
        jar.addToContainer(Aspect.LIFE, 4);
        EssentiaCentrifugeBlockEntity centrifuge = (EssentiaCentrifugeBlockEntity) level.getBlockEntity(pos);

        // One spin's length plus a margin of two ticks, so that a spin has had time to finish
        // before the UP face is read.
        TCLaunch.launcher().tick(EssentiaCentrifugeBlockEntity.SPIN_TICKS + 2);

        // Any component of LIFE passes, because this test does not fix which one the centrifuge
        // gives out. The jar only has to have lost part of its 4.
        assertTrue(Aspect.LIFE.components().contains(centrifuge.getEssentiaType(Direction.UP)));
        assertTrue(jar.getAmount() < 4);
    }

    @Test
    void theReservoirDrainsAPlainJarAndKeepsSeveralAspects() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(120, 65, 0);
        level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        // Facing DOWN turns the reservoir toward the jar directly below it.
        level.setBlock(pos, TCBlocks.ESSENTIA_RESERVOIR.get().defaultBlockState()
                .setValue(EssentiaReservoirBlock.FACING, Direction.DOWN), 3);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.below());
        EssentiaReservoirBlockEntity reservoir = (EssentiaReservoirBlockEntity) level.getBlockEntity(pos);

        // Fire goes in first and drains for 40 ticks before water is added. The reservoir must
        // then report 3 fire and 2 water together while the jar ends empty.
        jar.addToContainer(Aspect.FIRE, 3);
        TCLaunch.launcher().tick(40);
        jar.addToContainer(Aspect.WATER, 2);
        TCLaunch.launcher().tick(40);

        assertEquals(0, jar.getAmount());
        assertEquals(3, reservoir.essentia().amount(Aspect.FIRE));
        assertEquals(2, reservoir.essentia().amount(Aspect.WATER));
    }

    @Test
    void essentiaCrossesAOneWayTubeAValveAndAFilterOnlyWhileTheValveIsOpenAndTheFilterMatches() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        BlockPos source = new BlockPos(150, 64, 0);
        BlockPos target = source.east(3);
        // The player stands on the north side of the row, in front of the north faces that every
        // click below hits, and within reach of each block from the source to the target.
        player.setPos(source.getX() + 1.5, source.getY(), source.getZ() - 2.5);
        level.setBlock(source, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(target, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        // The one-way tube faces the way essentia may go.
        level.setBlock(source.above(), TCBlocks.ESSENTIA_ONEWAY.get().defaultBlockState().setValue(EssentiaTubeBlock.FACING, Direction.EAST), 3);
        // The row above the jars runs west to east: one-way tube, valve, filter, then a plain tube
        // over the target jar.
        level.setBlock(source.above().east(), TCBlocks.ESSENTIA_VALVE.get().defaultBlockState(), 3);
        level.setBlock(source.above().east(2), TCBlocks.ESSENTIA_FILTER.get().defaultBlockState(), 3);
        level.setBlock(target.above(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), 3);
        JarBlockEntity from = (JarBlockEntity) level.getBlockEntity(source);
        JarBlockEntity to = (JarBlockEntity) level.getBlockEntity(target);
        from.addToContainer(Aspect.FIRE, 4);
        // The fire label gives the target jar its pull, and the water label on the filter does not
        // match the fire, so after 100 ticks nothing has arrived.
        TCLaunch.use(player, target, EssentiaTubeBlockEntity.labelStack(Aspect.FIRE), Direction.NORTH);
        TCLaunch.use(player, source.above().east(2), EssentiaTubeBlockEntity.labelStack(Aspect.WATER), Direction.NORTH);
        TCLaunch.launcher().tick(100);
        assertEquals(0, to.getAmount());

        // Sneaking takes the water label off the filter; with a fire label, only the closed valve holds the fire back.
        player.setShiftKeyDown(true);
        TCLaunch.use(player, source.above().east(2), ItemStack.EMPTY, Direction.NORTH);
        player.setShiftKeyDown(false);
        TCLaunch.use(player, source.above().east(2), EssentiaTubeBlockEntity.labelStack(Aspect.FIRE), Direction.NORTH);
        assertEquals(Aspect.FIRE, ((EssentiaTubeBlockEntity) level.getBlockEntity(source.above().east(2))).getFilter());
        // This empty-hand click on the valve moves it from its placed open state to closed. The
        // 100 ticks that follow show that a matching filter alone does not let fire through a
        // closed valve.
        TCLaunch.use(player, source.above().east(), ItemStack.EMPTY, Direction.NORTH);
        TCLaunch.launcher().tick(100);
        assertEquals(0, to.getAmount());

        // A second empty-hand click opens the valve again. The 300 ticks after it move all 4 fire,
        // leaving 0 in the source and 4 in the target.
        TCLaunch.use(player, source.above().east(), ItemStack.EMPTY, Direction.NORTH);
        TCLaunch.launcher().tick(300);
        assertEquals(0, from.getAmount());
        assertEquals(4, to.getAmount());
    }

    @Test
    void aBufferFilledByBellowsHandsEssentiaOnThroughTheSideAWandChokes() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        BlockPos source = new BlockPos(160, 64, 0);
        BlockPos buffer = source.above();
        BlockPos target = source.east(2);
        level.setBlock(source, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(target, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(buffer, TCBlocks.ESSENTIA_BUFFER.get().defaultBlockState(), 3);
        // The tube east of the buffer and the tube above the target touch, so the buffer's east
        // arm is the buffer's only way on to the target jar.
        level.setBlock(buffer.east(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), 3);
        level.setBlock(target.above(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), 3);
        // Two bellows raise the buffer's pull above the plain jar's.
        level.setBlock(buffer.north(), TCBlocks.BELLOWS.get().defaultBlockState().setValue(BellowsBlock.FACING, Direction.SOUTH), 3);
        level.setBlock(buffer.south(), TCBlocks.BELLOWS.get().defaultBlockState().setValue(BellowsBlock.FACING, Direction.NORTH), 3);
        JarBlockEntity from = (JarBlockEntity) level.getBlockEntity(source);
        JarBlockEntity to = (JarBlockEntity) level.getBlockEntity(target);
        from.addToContainer(Aspect.FIRE, 4);
        to.setFilter(Aspect.FIRE);

        // After 100 ticks the buffer, not the labelled jar, holds all 4 fire: with the bellows its
        // pull wins over the label's.
        TCLaunch.launcher().tick(100);
        assertEquals(0, from.getAmount());
        assertEquals(0, to.getAmount());
        assertEquals(4, ((EssentiaTubeBlockEntity) level.getBlockEntity(buffer)).storedEssentiaAmount());

        // Sneaking with a wand on the buffer's east arm chokes that side down to the bare pull.
        player.setPos(buffer.getX() + 0.8, buffer.getY() + 2, buffer.getZ() + 0.5);
        player.setShiftKeyDown(true);
        // creativeTabStack supplies the wand stack that is put in hand and passed to useItemOn.
        ItemStack wand = ((TCFunctionalItems.WandCastingItem) TCItems.WOOD_IRON_WAND.get()).creativeTabStack();
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        player.gameMode.useItemOn(player, level, wand, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(buffer.getX() + 0.8, buffer.getY() + 0.56, buffer.getZ() + 0.5), Direction.UP, buffer, false));
        player.setShiftKeyDown(false);
        // Once the east arm is choked, the labelled jar out-pulls it and takes all 4 fire within
        // 200 ticks.
        TCLaunch.launcher().tick(200);
        assertEquals(4, to.getAmount());
    }

    @Test
    void aPhialCarriesEightFromAJarIntoAVoidJarAndABrokenJarKeepsItsEssentia() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(170, 64, 0);
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        // With the inventory cleared, the filled phial is the only non-empty stack for the lookup
        // below to find.
        player.getInventory().clearContent();
        level.setBlock(pos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(pos.east(), TCBlocks.VOID_JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos);
        JarBlockEntity voidJar = (JarBlockEntity) level.getBlockEntity(pos.east());
        jar.addToContainer(Aspect.FIRE, 10);
        voidJar.addToContainer(Aspect.FIRE, 60);

        // Filling an empty phial takes 8 of the jar's 10, leaving 2.
        TCLaunch.use(player, pos, new ItemStack(TCItems.GLASS_PHIAL.get()), Direction.NORTH);
        assertEquals(2, jar.getAmount());
        ItemStack phial = player.getInventory().items.stream().filter(stack -> !stack.isEmpty()).findFirst().orElseThrow();
        // The void jar takes the whole phial though only four fit; the rest is lost.
        TCLaunch.use(player, pos.east(), phial, Direction.NORTH);
        // The void jar ends exactly at its maximum, not above it.
        assertEquals(voidJar.getMaxAmount(), voidJar.getAmount());
        // The emptied phial comes back into the inventory.
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(TCItems.GLASS_PHIAL.get())));

        // Breaking the block with drops on leaves the jar as an item entity. It is looked for
        // within one block around pos.
        level.destroyBlock(pos, true);
        ItemStack dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1),
                item -> item.getItem().is(TCItems.JAR_OF_ESSENTIA.get())).getFirst().getItem();
        // The stone gives a top face to click, so the dropped jar is placed back at pos.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        TCLaunch.use(player, pos.below(), dropped, Direction.UP);
        // The placed jar still holds 2 fire, which shows that the dropped item carried its
        // contents.
        assertEquals(2, ((JarBlockEntity) level.getBlockEntity(pos)).getAmount());
        assertEquals(Aspect.FIRE, ((JarBlockEntity) level.getBlockEntity(pos)).getAspect());
    }

    @Test
    void aFullPhialAddsNothingWhereFewerThanEightFit() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(180, 64, 0);
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        // The inventory is cleared so that the lookup on the next lines finds the filled phial.
        player.getInventory().clearContent();
        level.setBlock(pos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(pos.east(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(pos.west(), TCBlocks.ARCANE_ALEMBIC.get().defaultBlockState(), 3);
        JarBlockEntity fullJar = (JarBlockEntity) level.getBlockEntity(pos.east());
        ArcaneAlembicBlockEntity alembic = (ArcaneAlembicBlockEntity) level.getBlockEntity(pos.west());
        ((JarBlockEntity) level.getBlockEntity(pos)).addToContainer(Aspect.FIRE, 8);
        // The jar holds 60 and the alembic 30, so fewer than eight more fit in either one.
        fullJar.addToContainer(Aspect.FIRE, 60);
        alembic.addToContainer(Aspect.FIRE, 30);

        TCLaunch.use(player, pos, new ItemStack(TCItems.GLASS_PHIAL.get()), Direction.NORTH);
        ItemStack phial = player.getInventory().items.stream().filter(stack -> !stack.isEmpty()).findFirst().orElseThrow();
        // Neither takes part of the phial, which stays full in hand.
        TCLaunch.use(player, pos.east(), phial, Direction.NORTH);
        TCLaunch.use(player, pos.west(), phial, Direction.NORTH);

        assertEquals(60, fullJar.getAmount());
        assertEquals(30, alembic.getAmount());
        // The phial stack is still a single item after both clicks, so neither block took it or
        // split it.
        assertEquals(1, phial.getCount());
    }
}
