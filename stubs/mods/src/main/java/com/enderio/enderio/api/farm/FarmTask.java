// Stand-in for Ender IO's FarmTask: one kind of farm work a farming station tries at a soil spot.
package com.enderio.enderio.api.farm;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface FarmTask {
    <T extends BlockEntity & FarmingMachine> FarmInteraction process(BlockPos soil, T machine);
}
