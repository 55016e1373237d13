/*
 * Checks that the blocks world generation uses define the state properties it writes, and builds
 * carved pumpkin states from a direction or a two-bit number. validateBindings runs every require
 * call and collects each missing block and property pair as a message, so one run reports all
 * problems at once. An empty list means every binding is present. The pumpkin patch method passes
 * straight through to LegacyBiomeDecoration.
 */
package thaumcraft.common.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import thaumcraft.common.blocks.BannerBlock;
import thaumcraft.common.blocks.LootContainerBlock;
import thaumcraft.common.blocks.ManaPodBlock;
import thaumcraft.common.blocks.TaintBlock;
import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.registry.TCBlocks;

public final class WorldgenBlockStateValidator {
    private WorldgenBlockStateValidator() {
    }

    /**
     * The order of the require calls only sets the order of messages; the returned copy is
     * unmodifiable, so callers cannot alter the collected list.
     */
    public static List<String> validateBindings() {
        List<String> errors = new ArrayList<>();
        require(errors, Blocks.CARVED_PUMPKIN, CarvedPumpkinBlock.FACING);
        require(errors, Blocks.LADDER, LadderBlock.FACING);
        require(errors, Blocks.COBBLESTONE_STAIRS, StairBlock.FACING, StairBlock.HALF);
        require(errors, Blocks.BROWN_MUSHROOM_BLOCK, HugeMushroomBlock.UP, HugeMushroomBlock.DOWN);
        require(errors, Blocks.RED_MUSHROOM_BLOCK, HugeMushroomBlock.UP, HugeMushroomBlock.DOWN);
        require(errors, Blocks.MUSHROOM_STEM, HugeMushroomBlock.UP, HugeMushroomBlock.DOWN);
        // Vines are checked only for their four horizontal face properties.
        require(errors, Blocks.VINE,
                VineBlock.getPropertyForFace(Direction.NORTH),
                VineBlock.getPropertyForFace(Direction.SOUTH),
                VineBlock.getPropertyForFace(Direction.WEST),
                VineBlock.getPropertyForFace(Direction.EAST));
        require(errors, TCBlocks.LOOT_CRATE.get(), LootContainerBlock.TIER);
        require(errors, TCBlocks.LOOT_URN.get(), LootContainerBlock.TIER);
        require(errors, TCBlocks.MANA_POD.get(), ManaPodBlock.AGE);
        require(errors, TCBlocks.TAINT_BLOCK.get(), TaintBlock.VARIANT);
        require(errors, TCBlocks.TAINT_FIBRES.get(), TaintFibreBlock.VARIANT,
                TaintFibreBlock.DOWN, TaintFibreBlock.UP, TaintFibreBlock.NORTH,
                TaintFibreBlock.SOUTH, TaintFibreBlock.WEST, TaintFibreBlock.EAST);
        require(errors, TCBlocks.BANNER.get(), BannerBlock.ROTATION, BannerBlock.WALL);
        require(errors, TCBlocks.GREATWOOD_LOG.get(), RotatedPillarBlock.AXIS);
        require(errors, TCBlocks.SILVERWOOD_LOG.get(), RotatedPillarBlock.AXIS);
        return List.copyOf(errors);
    }

    /**
     * Up or down throws IllegalArgumentException before any state is built; the property is set
     * through WorldgenBlockStateProperties, so a pumpkin lacking FACING fails with its registry
     * id.
     */
    public static BlockState legacyPumpkinState(Direction facing) {
        if (!facing.getAxis().isHorizontal()) {
            throw new IllegalArgumentException("TC4 pumpkin facing must be horizontal: " + facing);
        }
        return WorldgenBlockStateProperties.set(
                Blocks.CARVED_PUMPKIN.defaultBlockState(),
                CarvedPumpkinBlock.FACING,
                facing);
    }

    /**
     * Only the low two bits count, so every int maps to a direction: 0 south, 1 west, 2 north, 3
     * east. For example 6 masks to 2 and gives north, and -1 masks to 3 and gives east.
     */
    public static BlockState legacyPumpkinState(int metadata) {
        return legacyPumpkinState(switch (metadata & 0b11) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        });
    }

    public static boolean generateLegacyPumpkinPatch(WorldGenLevel level, RandomSource random,
                                                     BlockPos origin) {
        return LegacyBiomeDecoration.generatePumpkinPatch(level, random, origin);
    }

    /**
     * Tests the block's state definition rather than one state, and adds one message per missing
     * property, so a block missing two properties yields two entries.
     */
    private static void require(List<String> errors, Block block, Property<?>... properties) {
        for (Property<?> property : properties) {
            if (!block.getStateDefinition().getProperties().contains(property)) {
                errors.add(BuiltInRegistries.BLOCK.getKey(block) + " does not define '"
                        + property.getName() + "'");
            }
        }
    }
}
