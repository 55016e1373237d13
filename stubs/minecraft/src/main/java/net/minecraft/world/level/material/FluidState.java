// Stand-in for Minecraft's FluidState: one state of a fluid (source or a flowing level).
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() {
        return owner;
    }

    public boolean isEmpty() {
        return owner == Fluids.EMPTY;
    }

    public boolean isSource() {
        return owner.isSource(this);
    }

    public int getAmount() {
        return owner.getAmount(this);
    }

    public float getHeight(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        // Ignores level and pos, while Minecraft gives full height when the same fluid lies above.
        return getOwnHeight();
    }

    public float getOwnHeight() {
        return getAmount() / 9.0F;
    }

    public boolean is(Fluid fluid) {
        return owner == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return owner.is(tag);
    }

    public boolean is(Holder<Fluid> holder) {
        return holder.value() == owner;
    }

    public boolean isSourceOfType(Fluid fluid) {
        return owner == fluid && isSource();
    }

    public void tick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        owner.tick(level, pos, this);
    }

    public void randomTick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        owner.randomTick(level, pos, this, random);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking();
    }

    public BlockState createLegacyBlock() {
        return owner.createLegacyBlock(this);
    }
}
