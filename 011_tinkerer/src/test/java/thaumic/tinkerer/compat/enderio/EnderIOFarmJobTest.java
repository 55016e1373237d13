/*
 * Checks that the harvest task the mod registered with Ender IO cuts a ripe infused grain crop and
 * passes its drops to the farm. A minimal farming machine, a block entity one block below the
 * soil, gathers whatever the task hands to handleDrops. The test first shows an unripe crop is
 * ignored, then sets age 7 and expects the crop block gone and two stacks collected.
 */
package thaumic.tinkerer.compat.enderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.enderio.enderio.EnderIO;
import com.enderio.enderio.api.farm.FarmInteraction;
import com.enderio.enderio.api.farm.FarmTask;
import com.enderio.enderio.api.farm.FarmTaskType;
import com.enderio.enderio.api.farm.FarmingMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.block.InfusedGrainBlock;
import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;
import thaumic.tinkerer.common.registry.TTBlocks;

class EnderIOFarmJobTest {

    /** A farming station that takes every drop handed to it. */
    private static final class Farm extends BlockEntity implements FarmingMachine {
        private final List<ItemStack> taken = new ArrayList<>();

        Farm(ServerLevel level, BlockPos pos) {
            // The farm borrows the infused farmland block entity type and state only so that a
            // BlockEntity can be built. setLevel is needed because handleDrops reads getLevel for
            // Block.getDrops.
            super(TTBlockEntityTypes.INFUSED_FARMLAND.get(), pos, TTBlocks.INFUSED_FARMLAND.get().defaultBlockState());
            setLevel(level);
        }

        /**
         * Seeds, hoe and stack use do nothing, since only harvesting is exercised: the task gets
         * no seeds and no hoe, and every stack use passes.
         */
        @Override public ItemStack getSeedsForPos(BlockPos soil) { return ItemStack.EMPTY; }
        @Override public ItemStack getHoe() { return ItemStack.EMPTY; }
        @Override public InteractionResult useStack(BlockPos soil, ItemStack stack) { return InteractionResult.PASS; }
        @Override public boolean handleDrops(BlockState state, BlockPos pos, BlockPos soil, BlockEntity blockEntity, ItemStack tool) {
            // Block.getDrops receives the crop's block entity, which lets the drops depend on the
            // grain's stored data.
            taken.addAll(Block.getDrops(state, (ServerLevel) getLevel(), pos, blockEntity));
            return true;
        }
    }

    @Test
    void aFarmingStationHarvestsARipeInfusedCropOnlyThroughItsBlockEntitysDrops() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos soil = new BlockPos(9990, 64, 20);
        level.setBlock(soil, TTBlocks.INFUSED_FARMLAND.get().defaultBlockState(), 3);
        level.setBlock(soil.above(), TTBlocks.INFUSED_GRAIN.get().defaultBlockState(), 3);
        ((InfusedGrainBlockEntity) level.getBlockEntity(soil.above())).setCropData(Aspect.EARTH, new AspectList());
        Farm farm = new Farm(level, soil.below());

        // The harvest task the mod registered with Ender IO at the start comes first.
        FarmTask harvest = EnderIO.farmTasks(FarmTaskType.HARVEST).getFirst();
        // At the grain's starting age the task ignores the crop. Once age 7 is set, the same call
        // finishes the harvest.
        assertEquals(FarmInteraction.IGNORED, harvest.process(soil, farm));
        level.setBlock(soil.above(), level.getBlockState(soil.above()).setValue(InfusedGrainBlock.AGE, 7), 3);
        assertEquals(FarmInteraction.FINISHED, harvest.process(soil, farm));

        assertTrue(level.getBlockState(soil.above()).isAir());
        // An earth grain with empty tendencies yields exactly two stacks, as handleDrops collected
        // them.
        assertEquals(2, farm.taken.size());
    }
}
