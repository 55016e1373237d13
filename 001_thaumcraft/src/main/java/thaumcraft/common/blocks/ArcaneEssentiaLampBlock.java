/*
 * Serves two lamp variants with one block class, chosen by the Kind passed to the constructor.
 * Each variant has its own block entity type and static server tick. The block holds only LIT.
 * getTicker matches the requested type against both registered lamp types, so each entity gets the
 * tick that fits it.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.ArcaneLampFertilityBlockEntity;
import thaumcraft.common.blockentities.ArcaneLampGrowthBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The lamps of growth and fertility. Their block entities burn essentia; LIT shows they have some.
 */
public final class ArcaneEssentiaLampBlock extends Block implements EntityBlock {
    public enum Kind {
        GROWTH,
        FERTILITY
    }

    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Fixed for each registered block; it decides which block entity newBlockEntity builds.
     */
    private final Kind kind;

    public ArcaneEssentiaLampBlock(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
        registerDefaultState(this.stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Any kind other than GROWTH builds the fertility entity; FERTILITY is the only other
        // value.
        return kind == Kind.GROWTH ? new ArcaneLampGrowthBlockEntity(pos, state) : new ArcaneLampFertilityBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so lamp ticking runs only on the server.
        if (level.isClientSide) {
            return null;
        }
        if (type == TCBlockEntityTypes.ARCANE_LAMP_GROWTH.get()) {
            return (l, p, s, blockEntity) -> ArcaneLampGrowthBlockEntity.serverTick(l, p, s, (ArcaneLampGrowthBlockEntity) blockEntity);
        }
        // The ticker is chosen by the type argument rather than by kind, so each lambda's cast
        // matches the entity it receives; an unrecognized type gets null.
        return type == TCBlockEntityTypes.ARCANE_LAMP_FERTILITY.get()
                ? (l, p, s, blockEntity) -> ArcaneLampFertilityBlockEntity.serverTick(l, p, s, (ArcaneLampFertilityBlockEntity) blockEntity)
                : null;
    }
}
