// Stand-in for Minecraft's Containers: drops a container's items into the level.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, container.getItem(i));
        }
    }

    public static void dropContents(Level level, Entity entity, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, entity.getX(), entity.getY(), entity.getZ(), container.getItem(i));
        }
    }

    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        }
    }

    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return;
        // The whole stack becomes one item entity at the exact point, with no motion. Minecraft
        // splits it into randomly sized stacks with random offsets and velocity.
        ItemEntity entity = new ItemEntity(level, x, y, z, stack.copyAndClear());
        level.addFreshEntity(entity);
    }
}
