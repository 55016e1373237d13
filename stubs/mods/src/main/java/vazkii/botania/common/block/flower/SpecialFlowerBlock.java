// Stand-in for Botania's SpecialFlowerBlock: a flower whose block entity (of the type the supplier gives) ticks its flower every tick.
package vazkii.botania.common.block.flower;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import vazkii.botania.api.block_entity.SpecialFlowerBlockEntity;

/**
 * A flower block that asks the supplier for its block entity type each time one is created. Its
 * ticker calls tickFlower on client and server alike, but only for that supplied type; any other
 * type gets null.
 */
public class SpecialFlowerBlock extends FlowerBlock implements EntityBlock {
    private final Supplier<BlockEntityType<? extends SpecialFlowerBlockEntity>> blockEntityType;

    public SpecialFlowerBlock(Holder<MobEffect> effect, int effectDuration, BlockBehaviour.Properties properties,
            Supplier<BlockEntityType<? extends SpecialFlowerBlockEntity>> blockEntityType) {
        super(effect, effectDuration, properties);
        this.blockEntityType = blockEntityType;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType.get().create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return type == blockEntityType.get()
                ? (tickLevel, pos, tickState, blockEntity) -> ((SpecialFlowerBlockEntity) blockEntity).tickFlower() : null;
    }
}
