// Stand-in for Minecraft's Fluid: a fluid type with its states.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        this.stateDefinition = builder.create(FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {}

    protected final void registerDefaultState(FluidState state) {
        this.defaultFluidState = state;
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() {
        return stateDefinition;
    }

    public Item getBucket() {
        return Items.AIR;
    }

    /** NeoForge's fluid type: light, density and sounds shared by a fluid's forms. */
    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        return Fluids.EMPTY_TYPE;
    }

    /**
     * Does nothing in this stub, whereas Minecraft's flowing fluids spread on their scheduled
     * tick.
     */
    public void tick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, FluidState state) {}

    /** Ticks between a fluid's scheduled ticks (water's 5 unless the fluid says otherwise). */
    public int getTickDelay(net.minecraft.world.level.LevelReader level) {
        // Every fluid here, lava included, gets 5, while in Minecraft lava waits 30 ticks outside
        // ultra-warm dimensions.
        return 5;
    }

    protected boolean isRandomlyTicking() {
        return false;
    }

    protected void randomTick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, FluidState state,
            net.minecraft.util.RandomSource random) {}

    public abstract boolean isSource(FluidState state);

    public abstract int getAmount(FluidState state);

    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    public boolean isSame(Fluid fluid) {
        // Only the same instance matches, so water and flowing water differ here, unlike
        // Minecraft's water and lava.
        return fluid == this;
    }

    public boolean is(TagKey<Fluid> tag) {
        return builtInRegistryHolder().is(tag);
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        var key = BuiltInRegistries.FLUID.getKey(this);
        return key == null ? getClass().getSimpleName() : key.toString();
    }
}
