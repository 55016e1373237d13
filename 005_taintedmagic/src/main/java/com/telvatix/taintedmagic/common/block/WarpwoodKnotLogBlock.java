/*
 * A rotatable log block whose drops bypass loot tables and consist only of balanced shards.
 */
package com.telvatix.taintedmagic.common.block;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

import thaumcraft.common.registry.TCItems;

public final class WarpwoodKnotLogBlock extends RotatedPillarBlock {
	public WarpwoodKnotLogBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		// nextInt(5) yields 0 to 4, so each break drops 1 to 5 shards.
		return List.of(new ItemStack(TCItems.BALANCED_SHARD.get(), 1 + params.getLevel().random.nextInt(5)));
	}
}
