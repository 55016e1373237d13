package tb.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import tb.common.block.RelocatorBlock;
import tb.common.registry.TBBlockEntityTypes;
import thaumcraft.api.wands.IWandable;

/**
 * Pushes (or, attracting, pulls) entities along a one-block-wide field in front of it. Each
 * relocator stacked behind it in a row adds four blocks of range; the field ends at the first
 * solid block. A redstone signal switches it off; a wand turns it.
 */
public class RelocatorBlockEntity extends BlockEntity implements IWandable {
    private static final int RANGE_PER_BLOCK = 4;
    /** The field's length is worked out again every this many ticks. */
    private static final int SCAN_INTERVAL = 20;
    private static final double PUSH = 0.1D;

    private int power;
    private int range;
    private int checkCount;

    public RelocatorBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.RELOCATOR.get(), pos, state);
    }

    public int power() {
        return this.power;
    }

    public int checkCount() {
        return this.checkCount;
    }

    /** From the block's own space out to {@code range} blocks along the direction, one block across. */
    public static AABB fieldBounds(BlockPos pos, Direction direction, int range) {
        return new AABB(pos).expandTowards(direction.getStepX() * range, direction.getStepY() * range, direction.getStepZ() * range);
    }

    /** Nudges the entity along the direction, or against it when attracting; sneaking reverses it. */
    public static void applyMotion(Entity entity, Direction direction, boolean attracting) {
        double sign = attracting ? -PUSH : PUSH;
        if (entity.isShiftKeyDown()) {
            sign = -sign;
        }
        entity.setDeltaMovement(entity.getDeltaMovement().add(new Vec3(direction.getStepX(), direction.getStepY(), direction.getStepZ()).scale(sign)));
        entity.hurtMarked = true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RelocatorBlockEntity relocator) {
        if (state.getValue(RelocatorBlock.POWERED)) {
            return;
        }
        Direction facing = state.getValue(RelocatorBlock.FACING);
        if (relocator.checkCount++ % SCAN_INTERVAL == 0) {
            relocator.scan(level, pos, facing);
        }
        if (relocator.range <= 0) {
            return;
        }
        boolean attracting = state.getValue(RelocatorBlock.ATTRACTING);
        for (Entity entity : level.getEntities((Entity) null, fieldBounds(pos, facing, relocator.range), Entity::isAlive)) {
            applyMotion(entity, facing, attracting);
        }
    }

    private void scan(Level level, BlockPos pos, Direction facing) {
        int stacked = 1;
        while (level.getBlockState(pos.relative(facing.getOpposite(), stacked)).getBlock() instanceof RelocatorBlock) {
            stacked++;
        }
        this.power = stacked * RANGE_PER_BLOCK;
        int reach = 0;
        while (reach < this.power) {
            BlockPos next = pos.relative(facing, reach + 1);
            if (level.getBlockState(next).isSolidRender(level, next)) {
                break;
            }
            reach++;
        }
        this.range = reach;
    }

    @Override
    public InteractionResult onWandRightClick(Level world, ItemStack wandstack, Player player, BlockPos pos, Direction side) {
        BlockState state = world.getBlockState(pos);
        if (!state.hasProperty(RelocatorBlock.FACING)) {
            return InteractionResult.PASS;
        }
        world.setBlockAndUpdate(pos, state.setValue(RelocatorBlock.FACING, player.isShiftKeyDown() ? side.getOpposite() : side));
        this.checkCount = 0;
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemStack onWandRightClick(Level world, ItemStack wandstack, Player player) {
        return wandstack;
    }

    @Override
    public void onUsingWandTick(ItemStack wandstack, Player player, int count) {
    }

    @Override
    public void onWandStoppedUsing(ItemStack wandstack, Level world, Player player, int count) {
    }
}
