/*
 * Remembers farmland positions in a saved set and tends them every 40 game ticks. Farmland in
 * loaded chunks is kept at full moisture. The block above gets a 1-in-4 chance of a bonemeal
 * growth attempt, with occasional sparkle particles. Positions whose block is no longer farmland
 * are dropped, and positions in unloaded chunks are left alone until they are loaded again.
 */
package thaumcraft.common.world;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

import thaumcraft.common.registry.TCParticles;

public final class ElementalHoeFarmlandData extends SavedData {
    private static final String DATA_NAME = "thaumcraft_elemental_hoe_farmland";
    private static final String POSITIONS_TAG = "Positions";
    private static final int TICK_INTERVAL = 40;
    private static final int GROWTH_CHANCE = 4;
    /**
     * Positions are packed with BlockPos.asLong, and the set ignores duplicates.
     */
    private final Set<Long> positions = new HashSet<>();

    public static ElementalHoeFarmlandData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new Factory<>(ElementalHoeFarmlandData::new, ElementalHoeFarmlandData::load, null), DATA_NAME);
    }

    private static ElementalHoeFarmlandData load(CompoundTag tag, HolderLookup.Provider registries) {
        ElementalHoeFarmlandData data = new ElementalHoeFarmlandData();
        for (long packedPos : tag.getLongArray(POSITIONS_TAG)) {
            data.positions.add(packedPos);
        }
        return data;
    }

    /**
     * Returns false for a position that is already tracked, and in that case does not mark the
     * data for saving.
     */
    public boolean add(BlockPos pos) {
        boolean added = positions.add(pos.asLong());
        if (added) {
            setDirty();
        }
        return added;
    }

    public void tick(ServerLevel level) {
        // The check uses absolute game time, so passes land on multiples of 40 no matter when a
        // position was added.
        if (positions.isEmpty() || level.getGameTime() % TICK_INTERVAL != 0L) {
            return;
        }

        boolean changed = false;
        Iterator<Long> iterator = positions.iterator();
        while (iterator.hasNext()) {
            BlockPos farmlandPos = BlockPos.of(iterator.next());
            // hasChunkAt keeps this pass from loading or generating chunks.
            if (!level.hasChunkAt(farmlandPos)) {
                continue;
            }

            BlockState farmland = level.getBlockState(farmlandPos);
            if (!farmland.is(Blocks.FARMLAND)) {
                // Removing through the iterator is what makes it allowed to drop entries in the
                // middle of the loop.
                iterator.remove();
                changed = true;
                continue;
            }

            int moisture = farmland.getValue(FarmBlock.MOISTURE);
            // Writing only when moisture is below the maximum avoids a block update for farmland
            // that is already wet. UPDATE_CLIENTS sends the change to clients.
            if (moisture < FarmBlock.MAX_MOISTURE) {
                farmland = farmland.setValue(FarmBlock.MOISTURE, FarmBlock.MAX_MOISTURE);
                level.setBlock(farmlandPos, farmland, Block.UPDATE_CLIENTS);
            }

            BlockPos cropPos = farmlandPos.above();
            BlockState cropState = level.getBlockState(cropPos);
            // A crop needs all three gates to pass: the block must be bonemealable, it must
            // currently accept bonemeal, and nextInt(4) must return 0, which happens a quarter of
            // the time.
            if (!(cropState.getBlock() instanceof BonemealableBlock bonemealable)
                    || !bonemealable.isValidBonemealTarget(level, cropPos, cropState)
                    || level.random.nextInt(GROWTH_CHANCE) != 0) {
                continue;
            }

            if (bonemealable.isBonemealSuccess(level, level.random, cropPos, cropState)) {
                bonemealable.performBonemeal(level, level.random, cropPos, cropState);
            }

            // Particles follow a third of the crops chosen for an attempt, whether or not the
            // growth succeeded.
            if (level.random.nextInt(3) == 0) {
                level.sendParticles(TCParticles.EARTH_SPARKLE.get(), cropPos.getX() + 0.5D, cropPos.getY() + 0.35D,
                        cropPos.getZ() + 0.5D, 2, 0.2D, 0.25D, 0.2D, 0.0D);
            }
        }

        // Only removed positions change this saved data. Moisture and growth live in the world
        // itself.
        if (changed) {
            setDirty();
        }
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray(POSITIONS_TAG, positions.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }
}
