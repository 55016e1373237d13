/*
 * The upper half of a two-block thaumatorium. It holds no items or essentia of its own and
 * forwards most container and essentia calls to the block entity directly below. The base is
 * looked up afresh on every call, so if the block below is missing or of another type, each call
 * falls back to an empty, false, null or zero answer, or does nothing. Each server tick checks
 * that a thaumatorium still sits below and otherwise turns this block into an alchemical
 * construct. It reports no essentia of its own and refuses output on every face, but input,
 * suction, takeEssentia and item handling all follow the base.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

public class ThaumatoriumTopBlockEntity extends BlockEntity implements Container, WorldlyContainer, EssentiaTransport {
    /**
     * Every face, including the top, exposes slot 0. Whether an item actually moves is decided by
     * the base's face checks.
     */
    private static final int[] CATALYST_SLOTS = {0};

    public ThaumatoriumTopBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.THAUMATORIUM_TOP.get(), pos, state);
    }

    /**
     * Replacing the block also replaces this block entity, so the check ends this half once the
     * base below is gone.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ThaumatoriumTopBlockEntity top) {
        if (!level.getBlockState(pos.below()).is(TCBlocks.THAUMATORIUM.get())) {
            level.setBlock(pos, TCBlocks.ALCHEMICAL_CONSTRUCT.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Nullable
    private ThaumatoriumBlockEntity base() {
        if (level == null) { return null; }
        final BlockEntity entity = level.getBlockEntity(worldPosition.below());
        return entity instanceof ThaumatoriumBlockEntity thaumatorium ? thaumatorium : null;
    }

    @Override
    public int getContainerSize() { return 1; }

    @Override
    public boolean isEmpty() {
        final ThaumatoriumBlockEntity base = base();
        // Counts as empty when there is no base.
        return base == null || base.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        final ThaumatoriumBlockEntity base = base();
        return base == null ? ItemStack.EMPTY : base.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        final ThaumatoriumBlockEntity base = base();
        return base == null ? ItemStack.EMPTY : base.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        final ThaumatoriumBlockEntity base = base();
        return base == null ? ItemStack.EMPTY : base.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        final ThaumatoriumBlockEntity base = base();
        // Without a base the stack is not stored anywhere.
        if (base != null) { base.setItem(slot, stack); }
    }

    @Override
    public boolean stillValid(Player player) {
        final ThaumatoriumBlockEntity base = base();
        // Without a base no player counts as in range, so menus opened through this block close.
        return base != null && base.stillValid(player);
    }

    @Override
    public void clearContent() {
        final ThaumatoriumBlockEntity base = base();
        if (base != null) { base.clearContent(); }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        final ThaumatoriumBlockEntity base = base();
        // Placement follows the base's own rules, and is refused outright without a base.
        return base != null && base.canPlaceItem(slot, stack);
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return CATALYST_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        final ThaumatoriumBlockEntity base = base();
        return base != null && base.canPlaceItemThroughFace(slot, stack, direction);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        final ThaumatoriumBlockEntity base = base();
        return base != null && base.canTakeItemThroughFace(slot, stack, direction);
    }

    /**
     * Pipes connect only on faces the base would accept.
     */
    @Override public boolean isConnectable(Direction face) { final ThaumatoriumBlockEntity base = base(); return base != null && base.isConnectable(face); }
    /**
     * Input is accepted only where the base accepts it on that face.
     */
    @Override public boolean canInputFrom(Direction face) { final ThaumatoriumBlockEntity base = base(); return base != null && base.canInputFrom(face); }
    /**
     * Output is refused on every face, whatever the base would allow.
     */
    @Override public boolean canOutputTo(Direction face) { return false; }
    /**
     * Suction set here is stored on the base, and dropped without one.
     */
    @Override public void setSuction(Aspect aspect, int amount) { final ThaumatoriumBlockEntity base = base(); if (base != null) { base.setSuction(aspect, amount); } }
    /**
     * With no base, no aspect is reported.
     */
    @Override public Aspect getSuctionType(Direction face) { final ThaumatoriumBlockEntity base = base(); return base == null ? null : base.getSuctionType(face); }
    @Override public int getSuctionAmount(Direction face) { final ThaumatoriumBlockEntity base = base(); return base == null ? 0 : base.getSuctionAmount(face); }
    /**
     * Reports no stored aspect, so pipes see nothing to pull from this block.
     */
    @Override public Aspect getEssentiaType(Direction face) { return null; }
    /**
     * Always reports 0, matching the null aspect above.
     */
    @Override public int getEssentiaAmount(Direction face) { return 0; }
    /**
     * Although this block reports no essentia, takes are still passed to the base, and return 0
     * without one.
     */
    @Override public int takeEssentia(Aspect aspect, int amount, Direction face) { final ThaumatoriumBlockEntity base = base(); return base == null ? 0 : base.takeEssentia(aspect, amount, face); }
    /**
     * Essentia added here goes into the base. Without a base, 0 is accepted.
     */
    @Override public int addEssentia(Aspect aspect, int amount, Direction face) { final ThaumatoriumBlockEntity base = base(); return base == null ? 0 : base.addEssentia(aspect, amount, face); }
    /**
     * Always 0, without asking the base.
     */
    @Override public int getMinimumSuction() { return 0; }
}
