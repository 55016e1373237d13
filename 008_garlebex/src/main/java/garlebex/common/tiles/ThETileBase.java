/*
 * Base block entity that carries an active flag and persists it under the "Active" key alongside
 * whatever the superclass saves.
 */
package garlebex.common.tiles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 方块实体基类。
 *
 * <p>保存并同步 isActive 状态（NBT 键 "Active"）。</p>
 */
public abstract class ThETileBase extends BlockEntity {

    public ThETileBase(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState state) {
        super(blockEntityType, pos, state);
    }

    /**
     * 机器是否处于活动状态。
     */
    protected boolean isActive;

    public boolean isActive(){
        return this.isActive;
    }

    /**
     * 方块被破坏时调用的钩子，基类为空实现，由子类按需重写。
     */
    public void onBreakBlock() {
    }

    @Override
    protected void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.loadAdditional(data, registries);
        // A tag without the key loads as false. Nothing in this class sets the flag outside
        // loading; subclasses write the protected field.
        this.isActive = data.getBoolean("Active");
    }

    @Override
    protected void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        data.putBoolean("Active", this.isActive);
    }
}
