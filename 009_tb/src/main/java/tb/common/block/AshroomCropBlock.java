/*
 * Ashroom crop with four growth stages. At or past maturity, its drop calculation spawns a random
 * batch of one-point aspect orbs, each holding a randomly picked primal, at the broken block. It
 * then returns the normal drops of the base crop.
 */
package tb.common.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import tb.common.registry.TBBlocks;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.entities.AspectOrbEntity;

/**
 * Ashroom crop that additionally spawns primal aspect orbs when broken at full maturity.
 */
public final class AshroomCropBlock extends ThaumicCropBlock.FourStage {
    public static final MapCodec<AshroomCropBlock> CODEC = simpleCodec(AshroomCropBlock::new);

    public AshroomCropBlock(BlockBehaviour.Properties properties) {
        // The item is reached through a supplier, so the registry lookup waits until the item is
        // needed.
        super(8, false, () -> (Item) TBBlocks.ASHROOM_ITEM.get(), null, 0, properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Younger crops skip the orbs and return only the base drops.
        if (state.getValue(ageProperty()) >= matureAge()) {
            ServerLevel level = params.getLevel();
            RandomSource random = level.random;
            // The loot origin is a position vector turned into its containing block, and orbs
            // spawn at that block's minimum corner.
            BlockPos pos = BlockPos.containing((Position) params.getParameter(LootContextParams.ORIGIN));
            List<Aspect> primals = Aspect.primals();
            // Yields 8 to 39 orbs, each worth 1.
            int count = 8 + random.nextInt(32);
            for (int i = 0; i < count; ++i) {
                Aspect aspect = primals.get(random.nextInt(primals.size()));
                level.addFreshEntity(new AspectOrbEntity(level, pos.getX(), pos.getY(), pos.getZ(), aspect, 1));
            }
        }
        return super.getDrops(state, params);
    }
}
