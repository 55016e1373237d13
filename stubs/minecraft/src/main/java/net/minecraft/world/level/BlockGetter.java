// Stand-in for Minecraft's BlockGetter: read access to block states and block entities by position.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState getBlockState(BlockPos pos);

    /** Walks the blocks the ray crosses, in order, and returns the first hit on a block or fluid shape; a miss ends at the ray's end. */
    default net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom();
        net.minecraft.world.phys.Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double deltaX = dx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = dy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = dz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double maxX = dx == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double maxY = dy == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double maxZ = dz == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        // When from equals to, this still tests the starting block and can report a hit, while
        // Minecraft returns the miss at once without testing any block.
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            net.minecraft.world.phys.BlockHitResult block = context.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            net.minecraft.world.phys.BlockHitResult fluid = context.getFluidShape(getFluidState(pos), this, pos).clip(from, to, pos);
            if (block != null || fluid != null) {
                return block == null ? fluid : fluid == null || block.getLocation().distanceToSqr(from) <= fluid.getLocation().distanceToSqr(from) ? block : fluid;
            }
            if (maxX > 1.0 && maxY > 1.0 && maxZ > 1.0) {
                break;
            }
            if (maxX <= maxY && maxX <= maxZ) {
                x += stepX;
                maxX += deltaX;
            } else if (maxY <= maxZ) {
                y += stepY;
                maxY += deltaY;
            } else {
                z += stepZ;
                maxZ += deltaZ;
            }
        }
        return net.minecraft.world.phys.BlockHitResult.miss(to, net.minecraft.core.Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z),
                BlockPos.containing(to.x, to.y, to.z));
    }

    BlockEntity getBlockEntity(BlockPos pos);

    default net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity != null && blockEntity.getType() == type ? Optional.of((T) blockEntity) : Optional.empty();
    }
}
