/*
 * Removes the fence block when neither of the two blocks below it is a warding aura base, checking
 * once every 100 ticks.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.WardingAuraBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

public final class WardingStoneFenceBlockEntity extends BlockEntity {

    private int count;

    public WardingStoneFenceBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.WARDING_STONE_FENCE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WardingStoneFenceBlockEntity fence) {
        // Seeding with a random 0..99 spreads fences' checks over different ticks. count is not
        // saved, so it reseeds after a reload.
        if (fence.count == 0) {
            fence.count = level.random.nextInt(100);
        }

        fence.count++;
        if (fence.count % 100 == 0
                && !level.getBlockState(pos.below()).is(WardingAuraBlock.WARDING_AURA_BASES)
                && !level.getBlockState(pos.below(2)).is(WardingAuraBlock.WARDING_AURA_BASES)) {
            level.removeBlock(pos, false);
        }
    }
}
