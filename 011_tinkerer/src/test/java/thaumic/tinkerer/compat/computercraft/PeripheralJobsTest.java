package thaumic.tinkerer.compat.computercraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.api.turtle.TurtleVerb;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.block.GasBlock;
import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.AspectalyzerBlockEntity;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

/** Computers reach the mod's blocks through the peripheral capability; turtles carry the fume dissipator. Around x = 9300. */
class PeripheralJobsTest {

    @Test
    void theAspectalyzerAnswersAComputerWithTheAspectsOfItsItem() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9300, 64, 0);
        level.setBlock(pos, TTBlocks.ASPECTALYZER.get().defaultBlockState(), 3);
        ((AspectalyzerBlockEntity) level.getBlockEntity(pos)).setItem(0, new ItemStack(TTItems.GASEOUS_ILLUMINAE.get()));

        IPeripheral peripheral = level.getCapability(PeripheralCapability.get(), pos, Direction.UP);

        assertEquals("tt_aspectanalyzer", peripheral.getType());
        Map<String, Integer> aspects = ((AspectalyzerPeripheral) peripheral).getAspects();
        assertEquals(Map.of("aer", 4, "light", 4, "magic", 1), aspects);
    }

    @Test
    void theAnimationTabletTurnsAtAComputersCallAndRefusesABadRotation() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9310, 64, 0);
        level.setBlock(pos, TTBlocks.ANIMATION_TABLET.get().defaultBlockState(), 3);
        AnimationTabletPeripheral peripheral = (AnimationTabletPeripheral) level.getCapability(PeripheralCapability.get(), pos, Direction.UP);

        peripheral.setRotation(3);
        peripheral.setLeftClick(false);

        assertEquals(3, peripheral.getRotation());
        assertEquals(Direction.EAST, level.getBlockState(pos).getValue(thaumic.tinkerer.common.block.AnimationTabletBlock.FACING));
        assertTrue(!((AnimationTabletBlockEntity) level.getBlockEntity(pos)).isLeftClick());
        assertThrows(LuaException.class, () -> peripheral.setRotation(4));
    }

    @Test
    void aTurtleWithTheFumeDissipatorClearsTheGasAroundIt() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9320, 64, 0);
        level.setBlock(pos.above(2), TTBlocks.GASEOUS_LIGHT.get().defaultBlockState().setValue(GasBlock.STRENGTH, 0), 3);
        var type = BuiltInRegistries.registry(ITurtleUpgrade.typeRegistry()).get(FumeDissipatorTurtleUpgrade.ID);
        ITurtleAccess turtle = new ITurtleAccess() {
            @Override
            public Level getLevel() {
                return level;
            }

            @Override
            public BlockPos getPosition() {
                return pos;
            }
        };

        assertTrue(type.create().useTool(turtle, TurtleSide.LEFT, TurtleVerb.DIG, Direction.UP).isSuccess());
        assertTrue(level.getBlockState(pos.above(2)).isAir() && !level.getBlockState(pos.above(2)).is(TTBlocks.GASEOUS_LIGHT.get()));
    }
}
