/*
 * Extends the alchemical furnace so that its per-tick counter advances by a configurable
 * multiplier, and keeps the block's FILLED state in step with whether vis is pending. The fuel
 * kind is sampled whenever the burn time reaches zero and is then persisted. tickCounterIncrement
 * uses that sample to decide between the normal step and the boosted step.
 */
package tb.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import tb.common.block.AdvancedAlchemicalFurnaceBlock;
import tb.common.config.TBServerConfig;
import tb.common.registry.TBBlockEntityTypes;

import thaumcraft.common.blockentities.AlchemicalFurnaceBlockEntity;
import thaumcraft.common.registry.TCItems;

public final class AdvancedAlchemicalFurnaceBlockEntity extends AlchemicalFurnaceBlockEntity {
    /**
     * Holds whether the fuel stack was alumentum at the last moment the burn time was zero, rather
     * than what the slot holds now.
     */
    private boolean fuelIsAlumentum;

    public AdvancedAlchemicalFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.ADVANCED_ALCHEMICAL_FURNACE.get(), pos, state);
    }

    protected void beforeServerTick() {
        // The flag is re-read only at zero burn time, so swapping fuel mid-burn does not change
        // the speed until the current burn ends.
        if (burnTime() == 0) {
            fuelIsAlumentum = fuelStack().is(TCItems.ALUMENTUM.get());
        }
    }

    protected int tickCounterIncrement() {
        // With alumentum required, coal gives 1 and alumentum gives the multiplier (for example
        // 3). With the requirement off, every fuel gets the multiplier.
        return !fuelIsAlumentum && TBServerConfig.advancedFurnaceRequiresAlumentum()
                ? 1
                : TBServerConfig.advancedFurnaceSpeedMultiplier();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AdvancedAlchemicalFurnaceBlockEntity furnace) {
        AlchemicalFurnaceBlockEntity.serverTick(level, pos, state, furnace);
        BlockState current = level.getBlockState(pos);

        // Runs after the base tick so FILLED reflects vis after this tick's processing; blocks
        // lacking the property are left alone.
        boolean filled = furnace.pendingVis() > 0;
        if (current.hasProperty(AdvancedAlchemicalFurnaceBlock.FILLED)
                && current.getValue(AdvancedAlchemicalFurnaceBlock.FILLED) != filled) {
            level.setBlock(pos, current.setValue(AdvancedAlchemicalFurnaceBlock.FILLED, filled), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Falls back to the older key when the current one is absent
        fuelIsAlumentum = tag.contains("FuelIsAlumentum")
                ? tag.getBoolean("FuelIsAlumentum")
                : tag.getBoolean("isAlumentium");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Both keys are written so a load that reads either one restores the same flag.
        tag.putBoolean("FuelIsAlumentum", fuelIsAlumentum);
        tag.putBoolean("isAlumentium", fuelIsAlumentum);
    }

    public boolean fuelIsAlumentum() {
        return fuelIsAlumentum;
    }

    /**
     * Exposes the protected increment so code outside the hierarchy can read the current step.
     */
    public int effectiveCounterIncrement() {
        return tickCounterIncrement();
    }
}
