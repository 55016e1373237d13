// Stand-in for Minecraft's Fluids: the vanilla fluids, registered in the fluid registry.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    static final FluidType EMPTY_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air"));
    private static final FluidType WATER_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water"));
    private static final FluidType LAVA_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava")
            .lightLevel(15).density(3000).viscosity(6000).temperature(1300).canSwim(false));
    public static final Fluid EMPTY = register("empty", new EmptyFluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new VanillaFlowing(true));
    public static final FlowingFluid WATER = register("water", new Vanilla(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new VanillaFlowing(false));
    public static final FlowingFluid LAVA = register("lava", new Vanilla(false));

    private Fluids() {}

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, name, fluid);
    }

    private static final class EmptyFluid extends Fluid {
        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return 0;
        }
    }

    /** Water or lava, in source or flowing form. */
    private static class Vanilla extends FlowingFluid {
        private final boolean water;

        /**
         * No tick or random tick is added, so lava here never spreads fire, unlike Minecraft,
         * where lava ticks randomly.
         */
        Vanilla(boolean water) {
            this.water = water;
        }

        @Override
        public Fluid getFlowing() {
            return water ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public Fluid getSource() {
            return water ? WATER : LAVA;
        }

        @Override
        public Item getBucket() {
            return water ? Items.WATER_BUCKET : Items.LAVA_BUCKET;
        }

        @Override
        public FluidType getFluidType() {
            return water ? WATER_TYPE : LAVA_TYPE;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            BlockState block = (water ? Blocks.WATER : Blocks.LAVA).defaultBlockState();
            return isSource(state) ? block
                    : block.setValue(LiquidBlock.LEVEL, 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0));
        }
    }

    private static final class VanillaFlowing extends Vanilla {
        VanillaFlowing(boolean water) {
            super(water);
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }
    }
}
