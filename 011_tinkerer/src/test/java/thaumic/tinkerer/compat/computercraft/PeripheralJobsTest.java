/*
 * Exercises the ComputerCraft side of the mod without a running computer. Three tests place a
 * block at their own x, fetch its peripheral through the level's capability on the upper face and
 * call the Lua-facing methods directly. The fourth builds a minimal turtle that reports only its
 * level and position, creates the fume dissipator from the turtle upgrade registry and has it dig
 * upward.
 */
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

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.registry.TCEntityTypes;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.block.GasBlock;
import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.AspectalyzerBlockEntity;
import thaumic.tinkerer.common.blockentity.GolemConnectorBlockEntity;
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

        // The aspectalyzer holds gaseous illuminae in slot 0. Its aspects come back keyed by
        // aspect tag with their amounts: 4 aer, 4 light and 1 magic. The map compares by content,
        // so entry order plays no part.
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

        // Rotation 3 must show both in the peripheral's getter and as the block's FACING of EAST.
        // Rotation 4 is out of range and must fail with a LuaException, which a computer sees as a
        // Lua error.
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
        // The gas sits two blocks up, not next to the turtle, so clearing it shows the dissipator
        // reaches beyond the block it faces.
        level.setBlock(pos.above(2), TTBlocks.GASEOUS_LIGHT.get().defaultBlockState().setValue(GasBlock.STRENGTH, 0), 3);
        var type = BuiltInRegistries.registry(ITurtleUpgrade.typeRegistry()).get(FumeDissipatorTurtleUpgrade.ID);
        // Only the level and position are supplied, so the dig is expected to need nothing else
        // from the turtle.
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
        // The second check matters if the gas block itself counts as air: the cell must be air and
        // no longer gaseous light.
        assertTrue(level.getBlockState(pos.above(2)).isAir() && !level.getBlockState(pos.above(2)).is(TTBlocks.GASEOUS_LIGHT.get()));
    }

    @Test
    void aComputerSetsTheMarkersAndHomeOfTheGolemOnAConnector() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9330, 64, 0);
        level.setBlock(pos, TTBlocks.GOLEM_CONNECTOR.get().defaultBlockState(), 3);
        // The golem stands two blocks east of the connector, and connect links it before the
        // peripheral is fetched, so isConnected is already true.
        ThaumcraftGolemEntity golem = TCEntityTypes.GOLEM.get().create(level);
        golem.setPos(9332.5, 64, 0.5);
        level.addFreshEntity(golem);
        ((GolemConnectorBlockEntity) level.getBlockEntity(pos)).connect(golem);
        GolemConnectorPeripheral peripheral = (GolemConnectorPeripheral) level.getCapability(PeripheralCapability.get(), pos, Direction.UP);

        assertTrue(peripheral.isConnected());
        // The marker lands on the connector's own position, 9330 64 0, with side north and color
        // 3. getMarkers gives back those five keys, and an unknown side name fails with a
        // LuaException.
        assertTrue(peripheral.addMarker("north", 3));
        assertTrue(peripheral.setHome(9332, 64, 4, "south"));

        assertEquals(1, golem.markers().size());
        assertEquals(Map.of("x", 9330, "y", 64, "z", 0, "side", "north", "color", 3), peripheral.getMarkers().getFirst());
        assertThrows(LuaException.class, () -> peripheral.addMarker("sideways", 0));
        golem.discard();
    }
}
