// Stand-in for Minecraft's SlabBlock: a half block, bottom, top or double.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Unlike vanilla, there is no WATERLOGGED property, and placement never picks TOP or merges into
 * DOUBLE.
 */
public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(TYPE, SlabType.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TYPE);
    }

    /** A double slab is two slabs: without a loot table of its own it drops two of itself. */
    @Override
    protected java.util.List<net.minecraft.world.item.ItemStack> getDrops(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        java.util.List<net.minecraft.world.item.ItemStack> drops = super.getDrops(state, params);
        // Vanilla doubles the drop through its loot table, not through an override like this.
        if (state.getValue(TYPE) == net.minecraft.world.level.block.state.properties.SlabType.DOUBLE && drops.size() == 1
                && drops.getFirst().is(asItem()) && drops.getFirst().getCount() == 1) {
            return java.util.List.of(drops.getFirst().copyWithCount(2));
        }
        return drops;
    }
}
