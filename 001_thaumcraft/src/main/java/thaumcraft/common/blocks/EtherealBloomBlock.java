/*
 * A plant block that accepts any solid ground and owns an EtherealBloomBlockEntity, which does the
 * work in its tick. Its ticker is returned on both client and server, so
 * EtherealBloomBlockEntity.tick runs on each side.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.EtherealBloomBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * A flower whose block entity cleans tainted biome columns around it.
 */
public final class EtherealBloomBlock extends ThaumcraftPlantBlock implements EntityBlock {
    public EtherealBloomBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected boolean mayPlaceOn(BlockState ground) {
        // Any ground whose block state reports solid qualifies, whatever block it is.
        return ground.isSolid();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EtherealBloomBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no isClientSide check, so the same tick method is handed to both sides; any
        // side-specific work has to be decided inside it.
        return type == TCBlockEntityTypes.ETHEREAL_BLOOM.get()
                ? (l, p, s, blockEntity) -> EtherealBloomBlockEntity.tick(l, p, s, (EtherealBloomBlockEntity) blockEntity)
                : null;
    }
}
