package thaumcraft.common.essentia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.EssentiaCentrifugeBlockEntity;
import thaumcraft.common.blockentities.EssentiaReservoirBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blocks.EssentiaReservoirBlock;
import thaumcraft.common.registry.TCBlocks;

class EssentiaTransportJobsTest {
    @Test
    void essentiaFlowsThroughTubesIntoTheLabelledJar() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos source = new BlockPos(100, 64, 0);
        BlockPos target = source.east();
        level.setBlock(source, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(target, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(source.above(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), 3);
        level.setBlock(target.above(), TCBlocks.ESSENTIA_TUBE.get().defaultBlockState(), 3);
        JarBlockEntity from = (JarBlockEntity) level.getBlockEntity(source);
        JarBlockEntity to = (JarBlockEntity) level.getBlockEntity(target);
        from.addToContainer(Aspect.FIRE, 6);
        // The label raises the target jar's suction above the plain jar's, so the tubes pull toward it.
        to.setFilter(Aspect.FIRE);

        TCLaunch.launcher().tick(400);

        assertEquals(0, from.getAmount());
        assertEquals(6, to.getAmount());
    }

    @Test
    void theCentrifugeSplitsCompoundEssentiaIntoAComponent() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(110, 64, 0);
        level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(pos, TCBlocks.ESSENTIA_CENTRIFUGE.get().defaultBlockState(), 3);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.below());
        jar.addToContainer(Aspect.LIFE, 4);
        EssentiaCentrifugeBlockEntity centrifuge = (EssentiaCentrifugeBlockEntity) level.getBlockEntity(pos);

        TCLaunch.launcher().tick(EssentiaCentrifugeBlockEntity.SPIN_TICKS + 2);

        assertTrue(Aspect.LIFE.components().contains(centrifuge.getEssentiaType(Direction.UP)));
        assertTrue(jar.getAmount() < 4);
    }

    @Test
    void theReservoirDrainsAPlainJarAndKeepsSeveralAspects() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(120, 65, 0);
        level.setBlock(pos.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        level.setBlock(pos, TCBlocks.ESSENTIA_RESERVOIR.get().defaultBlockState()
                .setValue(EssentiaReservoirBlock.FACING, Direction.DOWN), 3);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(pos.below());
        EssentiaReservoirBlockEntity reservoir = (EssentiaReservoirBlockEntity) level.getBlockEntity(pos);

        jar.addToContainer(Aspect.FIRE, 3);
        TCLaunch.launcher().tick(40);
        jar.addToContainer(Aspect.WATER, 2);
        TCLaunch.launcher().tick(40);

        assertEquals(0, jar.getAmount());
        assertEquals(3, reservoir.essentia().amount(Aspect.FIRE));
        assertEquals(2, reservoir.essentia().amount(Aspect.WATER));
    }
}
