package thaumic.tinkerer.common.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTBlocks;

class ImbuedFireJobTest {

    @Test
    void anAquaImbuedFireFreezesTheSandItBurnsOnIntoIce() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos sand = new BlockPos(9700, 64, 0);
        level.setBlock(sand, Blocks.SAND.defaultBlockState(), 3);
        // The fire is lit while fire ticking is off and must wait, not go out, until it is back on.
        level.getGameRules().set(GameRules.RULE_DOFIRETICK, 0);
        level.setBlock(sand.above(), TTBlocks.AQUA_IMBUED_FIRE.get().defaultBlockState(), 3);
        TTLaunch.launcher().tick(300);
        level.getGameRules().set(GameRules.RULE_DOFIRETICK, 1);
        assertTrue(level.getBlockState(sand).is(Blocks.SAND));

        // The fire ticks every 200 or so game ticks and takes a transmutable neighbour on about a third of them.
        TTLaunch.launcher().tick(4000);

        assertTrue(level.getBlockState(sand).is(Blocks.ICE));
    }
}
