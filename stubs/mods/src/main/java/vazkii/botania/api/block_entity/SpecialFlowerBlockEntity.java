// Stand-in for Botania's SpecialFlowerBlockEntity: the block entity of a special flower, ticked through tickFlower.
package vazkii.botania.api.block_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SpecialFlowerBlockEntity extends BlockEntity {
    protected SpecialFlowerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Runs every tick, on both sides. */
    public void tickFlower() {
    }

    /** Where the flower works from: its own position. */
    public BlockPos getEffectivePos() {
        return getBlockPos();
    }

    public abstract RadiusDescriptor getRadius();

    public abstract int getColor();

    /** The item the flower's overlay shows. */
    public ItemStack getDefaultHudIcon() {
        return ItemStack.EMPTY;
    }
}
