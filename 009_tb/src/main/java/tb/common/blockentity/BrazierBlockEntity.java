/*
 * Runs a brazier that burns fire essentia to keep itself lit and scares hostile mobs nearby while
 * burning. Each server tick either counts down the burn time or tries to drain a fresh batch of
 * essentia. It switches the block's LIT state on a refill and off at zero. Only the burn time is
 * saved.
 */
package tb.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import tb.common.block.BrazierBlock;
import tb.common.registry.TBBlockEntityTypes;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.essentia.EssentiaHandler;

public final class BrazierBlockEntity extends BlockEntity {
    private int burnTime;
    /**
     * Counts server ticks since this instance was created; it is not saved, so it restarts at zero
     * after a reload.
     */
    private int uptime;

    public BrazierBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.BRAZIER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BrazierBlockEntity brazier) {
        brazier.uptime++;
        boolean changed = false;
        if (brazier.burnTime > 0) {
            brazier.burnTime--;
            changed = true;
        } else if (EssentiaHandler.drainEssentia(brazier, Aspect.FIRE, null, 6, false)) {
            brazier.burnTime = 1600;
            brazier.setLit(true);
            changed = true;
        }

        // A burn time of 1 is decremented to 0 here, turning the brazier off that same tick, and
        // the next tick tries to refill.
        if (brazier.burnTime <= 0) {
            brazier.setLit(false);
            if (changed) {
                brazier.setChanged();
            }

            return;
        }

        // Reached only with time left, including the tick of a refill.
        CampfireBlockEntity.scareHostiles(level, pos);
        if (changed) {
            brazier.setChanged();
        }
    }

    private void setLit(boolean lit) {
        if (this.level == null) {
            return;
        }

        BlockState state = this.level.getBlockState(this.worldPosition);
        // Writes only on an actual change, so repeated ticks cause no redundant block updates.
        if (state.hasProperty(BrazierBlock.LIT) && state.getValue(BrazierBlock.LIT) != lit) {
            this.level.setBlock(this.worldPosition, state.setValue(BrazierBlock.LIT, lit), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Negative saved values are clamped so the countdown branch never starts below zero.
        this.burnTime = Math.max(0, tag.getInt("burnTime"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("burnTime", this.burnTime);
    }

    public int burnTime() {
        return this.burnTime;
    }

    public int uptime() {
        return this.uptime;
    }

    public void setBurnTimeForTest(int burnTime) {
        this.burnTime = Math.max(0, burnTime);
        setChanged();
    }
}
