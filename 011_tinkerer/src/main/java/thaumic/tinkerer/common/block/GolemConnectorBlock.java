/*
 * Runs a camouflageable block whose entity links to a golem and reports on it. Using an item on it
 * tries to apply camouflage. An empty-hand use clears a stored look if there is one; otherwise it
 * reports the linked golem's name and rounded health, or that no golem is linked. The
 * GolemConnectorBlockEntity ticks only on the server. The CAMOUFLAGED flag hides the block's own
 * model while a look is stored.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.GolemConnectorBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class GolemConnectorBlock extends Block implements EntityBlock {

    public GolemConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts uncamouflaged, so its own model shows.
        registerDefaultState(stateDefinition.any().setValue(CamouflageInteraction.CAMOUFLAGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Declared here because CamouflageInteraction reads and writes this flag on the host.
        builder.add(CamouflageInteraction.CAMOUFLAGED);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GolemConnectorBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // While a look is stored, the connector's own model is not drawn.
        return state.getValue(CamouflageInteraction.CAMOUFLAGED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Without the expected block entity there is nothing to report, so the use is passed on.
        if (!(level.getBlockEntity(pos) instanceof GolemConnectorBlockEntity connector)) {
            return InteractionResult.PASS;
        }

        // Clearing takes priority. A camouflaged connector needs one use to clear the look and a
        // second to show the status.
        if (CamouflageInteraction.clear(level, pos, player)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Report the linked golem's status
        if (!level.isClientSide) {
            // Health is rounded for display; for example, 17.6 of 20.0 shows as 18 and 20. The
            // message is sent from the server only.
            connector.connectedGolem().ifPresentOrElse(
                    golem -> player.displayClientMessage(Component.translatable("message.thaumic_tinkerer.golem_connector.connected",
                            golem.getName(), Math.round(golem.getHealth()), Math.round(golem.getMaxHealth())), true),
                    () -> player.displayClientMessage(Component.translatable("message.thaumic_tinkerer.golem_connector.disconnected"), true)
            );
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Items that cannot camouflage pass to the default interaction, which leads to the status
        // report in useWithoutItem.
        return CamouflageInteraction.tryApply(stack, level, pos, player, hand, hit);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker. The cast is guarded by the type comparison.
        return !level.isClientSide && type == TTBlockEntityTypes.GOLEM_CONNECTOR.get()
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        GolemConnectorBlockEntity.serverTick((GolemConnectorBlockEntity) blockEntity)
                : null;
    }
}
