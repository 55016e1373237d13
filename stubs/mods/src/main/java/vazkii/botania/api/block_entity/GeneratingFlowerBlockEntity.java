// Stand-in for Botania's GeneratingFlowerBlockEntity: a flower that makes mana.
package vazkii.botania.api.block_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sends no mana to a bound spreader, unlike Botania's.
 */
public abstract class GeneratingFlowerBlockEntity extends ManaFlowerBlockEntity {
    protected GeneratingFlowerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
