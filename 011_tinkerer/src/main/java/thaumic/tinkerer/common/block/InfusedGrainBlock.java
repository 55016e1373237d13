/*
 * Crop block that replaces the CropBlock defaults for growth, bone meal and drops. Random ticks
 * add one age stage on a 1-in-GROWTH_CHANCE roll, and bone meal, when the config allows it, adds
 * exactly one stage. getDrops reads the aspect and tendencies from the InfusedGrainBlockEntity
 * passed in the loot params, so what drops depends on that entity still being present when loot is
 * computed.
 */
package thaumic.tinkerer.common.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.crop.AspectCropLoot;
import thaumic.tinkerer.common.item.InfusedSeedsItem;
import thaumic.tinkerer.common.registry.TTItems;

/**
 * Crop grown from infused seeds. It keeps its aspect in its block entity; a ripe crop drops the
 * aspect's loot, and any crop gives its seeds back with the same aspect and tendencies.
 */
public final class InfusedGrainBlock extends CropBlock implements EntityBlock, BonemealableBlock {

    /**
     * On average one growth stage every this many random ticks.
     */
    private static final int GROWTH_CHANCE = 5;

    public InfusedGrainBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every fresh crop starts at age 0; the AGE property itself comes from CropBlock.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InfusedGrainBlockEntity(pos, state);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // super is not called, so the inherited growth rule is replaced outright. With
        // GROWTH_CHANCE 5, each random tick advances with probability 1/5, an average of 5 random
        // ticks per stage; a crop at max age never changes.
        if (!isMaxAge(state) && random.nextInt(GROWTH_CHANCE) == 0) {
            // UPDATE_CLIENTS sends the new age to clients without notifying neighbours.
            level.setBlock(pos, state.setValue(AGE, getAge(state) + 1), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Ordinary bone meal works only where the server config allows it.
     */
    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        return TTServerConfig.cropsAllowBonemeal() && !isMaxAge(state);
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Once isValidBonemealTarget has passed, every application succeeds with no random roll.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        // Adds a single stage rather than a random amount. Math.min keeps the age within range
        // even at max age: at age 7 of 7 it stays 7.
        level.setBlock(pos, state.setValue(AGE, Math.min(getMaxAge(), getAge(state) + 1)), Block.UPDATE_CLIENTS);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = new ArrayList<>();
        // Without the crop's block entity, or with no aspect set, the list is returned empty, so
        // not even seeds drop.
        if (!(params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof InfusedGrainBlockEntity crop)
                || crop.aspect() == null) {
            return drops;
        }
        if (isMaxAge(state)) {
            // Loot is rolled only for a ripe crop; an empty result from roll is skipped rather
            // than added.
            ItemStack loot = AspectCropLoot.roll(crop.aspect(), params.getLevel(), params.getLevel().random);
            if (!loot.isEmpty()) {
                drops.add(loot);
            }
        }
        // The seeds are added after any loot, so a ripe crop yields its loot first and then one
        // seeds stack.
        ItemStack seeds = InfusedSeedsItem.withAspect(TTItems.INFUSED_SEEDS.get(), crop.aspect());
        InfusedSeedsItem.setTendencies(seeds, crop.tendencies());
        drops.add(seeds);
        return drops;
    }
}
