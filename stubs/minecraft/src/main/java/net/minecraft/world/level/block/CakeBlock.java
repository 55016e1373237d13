// Stand-in for Minecraft's CakeBlock: a cake with its eaten slices 0-6.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike Minecraft's cake, it needs nothing solid below it and takes no candle.
 */
public class CakeBlock extends Block {
    public static final MapCodec<CakeBlock> CODEC = simpleCodec(CakeBlock::new);
    public static final IntegerProperty BITES = IntegerProperty.create("bites", 0, 6);

    public CakeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BITES, 0));
    }

    @Override
    public MapCodec<? extends CakeBlock> codec() {
        return CODEC;
    }

    /** A player who may eat eats one slice (2 food, 0.1 saturation modifier); the last slice takes the cake away. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        if (!player.canEat(false)) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        // Unlike Minecraft, no cake-slice statistic is awarded and no game event is sent.
        player.getFoodData().eat(2, 0.1F);
        int bites = state.getValue(BITES);
        if (bites < 6) {
            level.setBlock(pos, state.setValue(BITES, bites + 1), UPDATE_ALL);
        } else {
            level.removeBlock(pos, false);
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BITES);
    }
}
