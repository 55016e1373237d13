/*
 * Source and flowing flux goo fluids that pass their behavior to FluxGooBlock. Both tick randomly.
 * On the server, scheduled ticks run FluxGooBlock.tickFinite and random ticks run
 * FluxGooBlock.randomTickFluid. Neither override calls the superclass tick, so the base
 * flowing-fluid spread never runs and movement depends on tickFinite.
 */
package thaumcraft.common.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

import thaumcraft.common.blocks.FluxGooBlock;

public final class FluxGooFluid {
    private FluxGooFluid() {
    }

    public static final class Source extends BaseFlowingFluid.Source {
        public Source(BaseFlowingFluid.Properties properties) {
            super(properties);
        }

        @Override
        protected boolean isRandomlyTicking() {
            return true;
        }

        @Override
        public void tick(Level level, BlockPos pos, FluidState state) {
            // Acts only when the block at pos is a FluxGooBlock, otherwise the scheduled tick does
            // nothing; it uses the level's own random because tick receives none.
            if (level instanceof ServerLevel serverLevel && serverLevel.getBlockState(pos).getBlock() instanceof FluxGooBlock) {
                FluxGooBlock.tickFinite(serverLevel, pos, serverLevel.random);
            }
        }

        @Override
        protected void randomTick(Level level, BlockPos pos, FluidState state, RandomSource random) {
            // Random ticks use the supplied random and, unlike tick, skip the block check.
            if (level instanceof ServerLevel serverLevel) {
                FluxGooBlock.randomTickFluid(serverLevel, pos, random);
            }
        }
    }

    public static final class Flowing extends BaseFlowingFluid.Flowing {
        public Flowing(BaseFlowingFluid.Properties properties) {
            super(properties);
        }

        @Override
        protected boolean isRandomlyTicking() {
            return true;
        }

        @Override
        public void tick(Level level, BlockPos pos, FluidState state) {
            // Same block check as the source variant, so flowing goo in any other block does
            // nothing on a scheduled tick.
            if (level instanceof ServerLevel serverLevel && serverLevel.getBlockState(pos).getBlock() instanceof FluxGooBlock) {
                FluxGooBlock.tickFinite(serverLevel, pos, serverLevel.random);
            }
        }

        @Override
        protected void randomTick(Level level, BlockPos pos, FluidState state, RandomSource random) {
            // Like the source variant, this runs on the server with no check of the block at pos.
            if (level instanceof ServerLevel serverLevel) {
                FluxGooBlock.randomTickFluid(serverLevel, pos, random);
            }
        }
    }
}
