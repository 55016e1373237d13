/*
 * Makes a six-way block whose link to a partner mirror travels in the item's custom data.
 * setPlacedBy passes the placing stack's custom data to the new block entity's loadLinkData. For a
 * linked mirror, getDrops skips the loot table and builds a fresh item with createDropLinkData
 * merged into its custom data. When a different block replaces the mirror, onRemove calls
 * invalidateLink. Ticking runs only on the server, through EssentiaMirrorBlockEntity.serverTick.
 */
package thaumcraft.common.blocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import thaumcraft.common.blockentities.EssentiaMirrorBlockEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Essentia mirror: linked to a partner mirror, it serves the essentia of the jars in front of that
 * partner. The link travels on the item: placing a linked item links, breaking keeps the link.
 */
public class EssentiaMirrorBlock extends Block implements EntityBlock {
    /**
     * Uses all six directions and is set straight from the clicked face.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public EssentiaMirrorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to UP, the same facing given by placing it on top of a block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    /**
     * A static helper for callers outside this class. It builds a variable-range event for
     * thaumcraft:jar on each call. The null player means everyone in range hears it, at volume 0.4
     * and normal pitch.
     */
    public static void playJarSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "jar")),
                SoundSource.BLOCKS, 0.4F, 1.0F);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces out of the clicked face, the opposite of the crystallizer: placed on top of a
        // block, the mirror faces UP.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EssentiaMirrorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client and for any other type, so the link's work only runs on the
        // server.
        return !level.isClientSide && type == TCBlockEntityTypes.ESSENTIA_MIRROR.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> EssentiaMirrorBlockEntity.serverTick(tickLevel, tickPos, tickState, (EssentiaMirrorBlockEntity) blockEntity)
                : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Runs only on the server. If the stack has no custom data, CustomData.EMPTY gives an
        // empty tag, so an unlinked item still calls loadLinkData.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof EssentiaMirrorBlockEntity mirror) {
            // The block entity keeps its own copy of the facing taken from the placed state.
            mirror.setFacing(state.getValue(FACING));
            // copyTag hands over a copy, so whatever loadLinkData does to the tag leaves the
            // item's data unchanged.
            mirror.loadLinkData(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Only a linked mirror gets the custom drop. An unlinked one, or a missing block entity in
        // the loot parameters, falls back to the loot table.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof EssentiaMirrorBlockEntity mirror && mirror.isLinked()) {
            ItemStack stack = new ItemStack(this);
            // This is the data that is merged into the dropped item, where setPlacedBy reads it
            // when the item is placed again.
            CompoundTag link = mirror.createDropLinkData();
            // CustomData.update copies the new stack's empty custom data, merges the link into it
            // and writes it back, so the item carries only the link data.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.merge(link));
            return List.of(stack);
        }
        return super.getDrops(state, params);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skipped on the client and when the new state is the same block, so changing FACING in
        // place keeps the link.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof EssentiaMirrorBlockEntity mirror) {
            // Runs before super.onRemove, while the block entity can still be found at this
            // position.
            mirror.invalidateLink();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
