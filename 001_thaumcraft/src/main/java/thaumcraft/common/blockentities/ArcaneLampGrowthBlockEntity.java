/*
 * Runs the growth lamp on the server once a second, every 20 ticks. When empty it refills CHARGES
 * from plant essentia, and it keeps LIT in step with whether charge remains. It then picks one
 * random block near itself, and if that block is a randomly ticking crop or sapling it forces one
 * random tick on it. A charge is spent only when the pick lands on such a plant, so misses cost
 * nothing. Only charges is persisted.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.ArcaneEssentiaLampBlock;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The lamp of growth burns plant essentia from sources nearby: each unit gives CHARGES growth
 * pulses, one a second, each a growth tick for a random crop or sapling within RANGE. It is LIT
 * while it has charge.
 */
public final class ArcaneLampGrowthBlockEntity extends BlockEntity {
    private static final int RANGE = 6;
    private static final int CHARGES = 20;
    private static final int SOURCE_RANGE = 8;

    private int charges;
    private int count;

    public ArcaneLampGrowthBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_LAMP_GROWTH.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneLampGrowthBlockEntity lamp) {
        if (++lamp.count % 20 != 0 || !(level instanceof ServerLevel server)) {
            return;
        }
        if (lamp.charges <= 0 && EssentiaHandler.drainEssentia(lamp, Aspect.PLANT, null, SOURCE_RANGE)) {
            lamp.charges = CHARGES;
            lamp.setChanged();
        }
        boolean lit = lamp.charges > 0;
        if (state.getValue(ArcaneEssentiaLampBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(ArcaneEssentiaLampBlock.LIT, lit), Block.UPDATE_ALL);
        }
        if (!lit) {
            return;
        }
        // Horizontal offsets run from -6 to 6 (nextInt(13) - 6) and vertical offsets from -2 to 2
        // (nextInt(5) - 2). That covers 13 * 5 * 13 = 845 positions centred on the lamp.
        BlockPos target = pos.offset(level.random.nextInt(RANGE * 2 + 1) - RANGE, level.random.nextInt(5) - 2,
                level.random.nextInt(RANGE * 2 + 1) - RANGE);
        BlockState plant = level.getBlockState(target);
        // Vanilla crops stop random ticking at full age, so a mature field burns no charge.
        // Saplings keep ticking and always qualify.
        if ((plant.is(BlockTags.CROPS) || plant.is(BlockTags.SAPLINGS)) && plant.isRandomlyTicking()) {
            plant.randomTick(server, target, level.random);
            lamp.charges--;
            lamp.setChanged();
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        charges = tag.getInt("charges");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("charges", charges);
    }
}
