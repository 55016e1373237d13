package thaumic.tinkerer.common.blockentity;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Holder of an optional camouflage block state. */
public interface CamouflageHolder {
    /**
     * Null when no camouflage is set.
     */
    @Nullable BlockState camouflage();
    void setCamouflage(@Nullable BlockState state);
}
