/*
 * Defines a flat petal block: a one-pixel outline with no collision, which stays only on a sturdy
 * face and always drops exactly one Aurelia petal item in place of any loot table.
 */
package tb.common.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import tb.common.registry.TBItems;

/**
 * A petal shed by an open Aurelia. Breaking it gives the Aurelia petal resource.
 */
public class AureliaPetalBlock extends BushBlock {
    public static final MapCodec<AureliaPetalBlock> CODEC = simpleCodec(AureliaPetalBlock::new);
    /**
     * One sixteenth of a block tall, across the whole footprint.
     */
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);

    public AureliaPetalBlock(BlockBehaviour.Properties properties) {
        // Entities pass through, while SHAPE still serves for the outline and selection.
        super(properties.noCollission());
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Needs a sturdy upward face on the block below; the Aurelia flower checks this when
        // choosing where a petal lands.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), net.minecraft.core.Direction.UP);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Always one petal, whatever the tool or loot params.
        return List.of(new ItemStack(TBItems.AURELIA_PETAL.get()));
    }
}
