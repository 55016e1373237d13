// Stand-in for Botania's FunctionalFlowerBlockEntity: a flower that spends mana it is given to do its work.
package vazkii.botania.api.block_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class FunctionalFlowerBlockEntity extends ManaFlowerBlockEntity {
    protected FunctionalFlowerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
