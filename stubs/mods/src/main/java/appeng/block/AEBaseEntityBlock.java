// Stand-in for AE2's AEBaseEntityBlock: a block with one AE2 block entity type.
package appeng.block;

import java.util.function.Supplier;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AEBaseEntityBlock extends BaseEntityBlock {
    private final Supplier<BlockEntityType<?>> type;

    public AEBaseEntityBlock(Properties properties, Supplier<BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}
