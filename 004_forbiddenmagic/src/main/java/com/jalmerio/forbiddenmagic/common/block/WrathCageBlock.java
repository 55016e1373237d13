/*
 * Routes player interaction with the cage to its WrathCageBlockEntity. useItemOn stores the mob
 * read from a crystal and spends the crystal, and useWithoutItem advances the mode and shows it in
 * the action bar. State changes and messages happen only on the server, while both sides return a
 * matching success result so the client swings the hand. The ticker is handed out only on the
 * server, so serverTick never runs client side.
 */
package com.jalmerio.forbiddenmagic.common.block;

import com.jalmerio.forbiddenmagic.common.blockentity.WrathCageBlockEntity;
import com.jalmerio.forbiddenmagic.common.item.MobCrystalItem;
import com.jalmerio.forbiddenmagic.common.registry.FMBlockEntityTypes;
import com.jalmerio.forbiddenmagic.common.registry.FMItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Wrath Cage: an imprinted mob crystal used on it sets the mob it spawns (and is used up), an
 * empty hand cycles its mode, and its block entity ticks on the server.
 */
public final class WrathCageBlock extends BaseEntityBlock {
    /**
     * Built by simpleCodec from the Properties constructor and returned by codec() wherever the
     * block type must be serialized.
     */
    public static final MapCodec<WrathCageBlock> CODEC = simpleCodec(WrathCageBlock::new);

    public WrathCageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<WrathCageBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WrathCageBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. On the server, createTickerHelper yields serverTick only when
        // the requested type is WRATH_CAGE, and null for any other type.
        return level.isClientSide ? null
                : createTickerHelper(type, FMBlockEntityTypes.WRATH_CAGE.get(), WrathCageBlockEntity::serverTick);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as INVISIBLE by default; MODEL makes the block draw its baked
        // model.
        return RenderShape.MODEL;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only a mob crystal can yield a mob; any other item, or a crystal for which
        // MobCrystalItem.mob returns null, leaves mob null.
        ResourceLocation mob = stack.is(FMItems.MOB_CRYSTAL.get()) ? MobCrystalItem.mob(stack) : null;
        if (mob == null || !(level.getBlockEntity(pos) instanceof WrathCageBlockEntity cage)) {
            // Passing to the default interaction lets useWithoutItem still cycle the mode when the
            // held item is not an imprinted crystal.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            cage.setMob(mob);
            // ItemStack.consume takes one crystal, but leaves the stack unchanged for a player
            // with infinite materials, such as in creative mode.
            stack.consume(1, player);
        }
        // Returns SUCCESS on the client, so the hand swings, and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof WrathCageBlockEntity cage)) {
            // No cage block entity at the position means nothing to cycle, so another handler may
            // act.
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            byte mode = cage.cycleMode();
            // The key ends with the mode byte; for example, mode 2 gives
            // "message.forbiddenmagic.cage_mode.2". The true flag shows the message in the action
            // bar rather than in chat.
            player.displayClientMessage(Component.translatable("message.forbiddenmagic.cage_mode." + mode), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
