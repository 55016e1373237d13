/*
 * Block side of paired item mirrors. On placement the block entity receives the FACING from the
 * clicked face and any link data stored in the item's custom data. On the server, item entities
 * inside the block are handed to transport. When the mirror breaks, getDrops reads the block
 * entity from the loot parameters to copy its link onto the dropped item. onRemove then tells the
 * block entity that its link is going away.
 */
package thaumcraft.common.blocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blockentities.MagicMirrorBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Items that enter a linked mirror come out of its partner. A mirror placed from a linked item
 * takes that link; a broken linked mirror drops an item that still points at its partner.
 */
public final class MagicMirrorBlock extends Block implements EntityBlock {
    /**
     * Allows all six directions. The default is NORTH, which the clicked face overwrites on
     * placement.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Starts false in the default state.
     */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    public MagicMirrorBlock(Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LINKED, false));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING: placing against the east side of a wall gives EAST.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Runs only on the server. setFacing copies the state's FACING into the block entity
        // first. Then the item's custom data, or an empty tag when the item has none, is copied
        // and passed to loadLinkData.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MagicMirrorBlockEntity mirror) {
            mirror.setFacing(state.getValue(FACING));
            mirror.loadLinkData(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // An item a mirror has just put out is on portal cooldown and is not taken straight back.
        if (!level.isClientSide && entity instanceof ItemEntity item && !item.isOnPortalCooldown()
                && level.getBlockEntity(pos) instanceof MagicMirrorBlockEntity mirror) {
            // transport receives every server-side item entity that is inside the block space, off
            // cooldown, and at a position holding a mirror block entity. transport decides what
            // happens to the item from there.
            mirror.transport(item);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Exactly one mirror item is always dropped. Link data is merged in only when the loot
        // parameters carry a mirror block entity that reports itself linked. A missing or unlinked
        // block entity gives a plain item.
        ItemStack drop = new ItemStack(this);
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof MagicMirrorBlockEntity mirror && mirror.isLinked()) {
            // CustomData.update copies the item's current tag, merges the link keys into the copy,
            // and stores it back. Existing custom data is kept except for any keys the link data
            // overwrites.
            CustomData.update(DataComponents.CUSTOM_DATA, drop, tag -> tag.merge(mirror.createDropLinkData()));
        }
        return List.of(drop);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block changes to a different block. The block entity is told before
        // super.onRemove clears it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof MagicMirrorBlockEntity mirror) {
            mirror.invalidateLinkForRemoval();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LINKED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MagicMirrorBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server gets a ticker.
        return !level.isClientSide && type == TCBlockEntityTypes.MAGIC_MIRROR.get()
                ? (l, p, s, blockEntity) -> MagicMirrorBlockEntity.serverTick(l, p, s, (MagicMirrorBlockEntity) blockEntity)
                : null;
    }
}
