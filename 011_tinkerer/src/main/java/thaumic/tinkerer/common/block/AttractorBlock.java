/*
 * Runs a block that switches between the pulling and repelling modes named by its messages, and
 * whose kind (items or creatures) is fixed when the block is constructed. On the server, an
 * empty-hand use flips the PULLING state flag and reports the new mode. Using a casting wand on a
 * creature attractor opens its block entity's menu. Each block creates an AttractorBlockEntity
 * that ticks only on the server through getTicker. When the block is replaced by a different
 * block, the item in the entity's slot 0 is dropped.
 */
package thaumic.tinkerer.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCSounds;

import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class AttractorBlock extends Block implements EntityBlock {

    /**
     * Only CREATURES enables the wand menu in this class; ITEMS attractors treat every item as an
     * empty-hand use.
     */
    public enum Target { ITEMS, CREATURES }

    /**
     * True means pulling and false means repelling, matching the messages sent in useWithoutItem.
     */
    public static final BooleanProperty PULLING = BooleanProperty.create("pulling");

    /**
     * Fixed for the life of the instance and not part of the block state, so toggling the mode
     * never changes the kind.
     */
    private final Target target;

    public AttractorBlock(Target target, BlockBehaviour.Properties properties) {
        super(properties);
        this.target = target;
        // Freshly placed attractors pull until they are toggled.
        registerDefaultState(stateDefinition.any().setValue(PULLING, true));
    }

    public Target target() {
        return target;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering PULLING here is what makes the constructor's setValue valid; without it the
        // default state has no such property.
        builder.add(PULLING);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Both kinds use the same entity class; the block's own target field is what tells them
        // apart.
        return new AttractorBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Creature attractors open their filter menu when used with a casting wand
        if (target == Target.CREATURES && stack.getItem() instanceof TCFunctionalItems.WandCastingItem
                && level.getBlockEntity(pos) instanceof AttractorBlockEntity attractor) {
            // Opening the menu and playing the sound happen on the server only, so they are not
            // repeated on the client.
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(attractor, pos);
                level.playSound(null, pos, TCSounds.event("key"), SoundSource.BLOCKS, 1.0f, 0.5f);
            }
            // Both sides report success, so the wand use is consumed and does not also toggle the
            // mode.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item, or any item on an ITEMS attractor, falls through to the empty-hand
        // handling below, which toggles the mode.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            // The new value is the inverse of the current one, so each use alternates; for
            // example, a pulling block becomes false and shows the repelling message.
            boolean pulling = !state.getValue(PULLING);
            // UPDATE_ALL notifies neighbours and sends the new state to clients.
            level.setBlock(pos, state.setValue(PULLING, pulling), Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 1.0f, 0.5f);
            player.displayClientMessage(Component.translatable(pulling
                    ? "message.thaumic_tinkerer.attractor.pulling"
                    : "message.thaumic_tinkerer.attractor.repelling"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean movedByPiston) {
        // A state-only change, such as flipping PULLING, keeps the same block, so this check stops
        // the stored item from being spilled on every toggle.
        if (!state.is(next.getBlock())
                && level.getBlockEntity(pos) instanceof AttractorBlockEntity attractor
                && !attractor.getItem(0).isEmpty()) {
            // Only slot 0 is read. An empty stack is skipped so nothing spawns.
            popResource(level, pos, attractor.getItem(0));
        }
        // The drop happens before super, because super.onRemove removes the block entity that
        // holds the item.
        super.onRemove(state, level, pos, next, movedByPiston);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Clients get no ticker, so all attractor work runs on the server. The cast is guarded by
        // the type comparison.
        return type == TTBlockEntityTypes.ATTRACTOR.get() && !level.isClientSide
                ? (tickLevel, tickPos, tickState, blockEntity) ->
                        AttractorBlockEntity.serverTick(tickLevel, tickPos, tickState, (AttractorBlockEntity) blockEntity)
                : null;
    }
}
