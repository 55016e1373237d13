// Stand-in for Ender IO's FarmingMachine: what a farming station offers its tasks (seeds, a hoe, using items, taking drops).
package com.enderio.enderio.api.farm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface FarmingMachine {
    ItemStack getSeedsForPos(BlockPos soil);

    ItemStack getHoe();

    InteractionResult useStack(BlockPos soil, ItemStack stack);

    boolean handleDrops(BlockState state, BlockPos pos, BlockPos soil, BlockEntity blockEntity, ItemStack tool);
}
