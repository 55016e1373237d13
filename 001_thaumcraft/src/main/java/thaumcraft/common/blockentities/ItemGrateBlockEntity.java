/*
 * A container that never holds items: on the server, an item inserted from above while the grate
 * is open is spawned at once as an item entity moving downward, and the last one spawned is kept.
 * Open state comes from the block state in every check, so closing the grate stops insertion,
 * exposes no slots and drops nothing. On the client, onLoad and clientTick move a hatch value
 * between 0 (closed) and 1 (open), and hatchProgress interpolates it for rendering.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.ItemGrateBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

/** Block entity for Thaumcraft item grates. */
public final class ItemGrateBlockEntity extends BlockEntity implements WorldlyContainer {
    private static final int[] TOP_SLOT = {0};
    private static final int[] NO_SLOTS = new int[0];
    /**
     * Most recent item entity spawned by setItem, readable through lastEjected(). It is not saved.
     */
    private ItemEntity lastEjected;
    /**
     * Hatch openness from 0 to 1 on this tick, with previousHatchProgress holding the value from
     * the tick before for interpolation.
     */
    private float hatchProgress;
    private float previousHatchProgress;
    /**
     * When false, the next clientTick snaps to the current state instead of animating.
     */
    private boolean animationInitialized;

    public ItemGrateBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ITEM_GRATE.get(), pos, state);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // The slot always reports empty and every read returns nothing, because inserted stacks
        // leave the block at once.
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Nothing happens on the client, for an empty stack or while closed, so the stack is
        // neither spawned nor stored.
        if (level == null || level.isClientSide || stack.isEmpty() || !isOpen()) {
            return;
        }

        // The entity spawns at the centre of the block, 0.6 up, with a small downward push of 0.1
        // per tick.
        ItemEntity falling = new ItemEntity(level, worldPosition.getX() + 0.5d, worldPosition.getY() + 0.6d,
                worldPosition.getZ() + 0.5d, stack.copy());
        falling.setDeltaMovement(0.0d, -0.1d, 0.0d);
        lastEjected = falling;
        level.addFreshEntity(falling);
        setChanged();
    }

    public ItemEntity lastEjected() {
        return lastEjected;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // On the client the hatch snaps to the current state so a loaded open grate does not
        // animate open.
        if (level != null && level.isClientSide) {
            float target = isOpen() ? 1.0F : 0.0F;
            hatchProgress = target;
            previousHatchProgress = target;
            animationInitialized = true;
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ItemGrateBlockEntity grate) {
        float target = state.hasProperty(ItemGrateBlock.OPEN) && state.getValue(ItemGrateBlock.OPEN) ? 1.0F : 0.0F;
        if (!grate.animationInitialized) {
            grate.hatchProgress = target;
            grate.previousHatchProgress = target;
            grate.animationInitialized = true;
            return;
        }
        grate.previousHatchProgress = grate.hatchProgress;
        // The hatch moves at most 0.16 per tick, so going from closed to open takes 7 ticks: 0.96
        // after six, then clamped to 1.0.
        grate.hatchProgress = Mth.approach(grate.hatchProgress, target, 0.16F);
    }

    public float hatchProgress(float partialTick) {
        return Mth.lerp(partialTick, previousHatchProgress, hatchProgress);
    }

    private boolean isOpen() {
        BlockState state = getBlockState();
        return state.hasProperty(ItemGrateBlock.OPEN) && state.getValue(ItemGrateBlock.OPEN);
    }

    @Override
    public boolean stillValid(Player player) {
        // Always false, so no player menu on this container stays open.
        return false;
    }

    @Override
    public void clearContent() {
        // Inserted items are dropped immediately, so there is nothing to clear.
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Only the top face exposes the slot, and only while the grate is open; every other face
        // gets no slots.
        return side == Direction.UP && isOpen() ? TOP_SLOT : NO_SLOTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return isOpen();
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side == Direction.UP && isOpen();
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Nothing can be pulled out, since items are never held.
        return false;
    }
}
