/*
 * Keeps all jar state in NodeJarBlockEntity and moves it between item and block. On server-side
 * placement the placed stack is handed to the block entity's loadItemData. When the block breaks,
 * the block entity either builds the single drop stack or yields nothing. The loot table is used
 * only when no such block entity reaches the loot parameters.
 */
package thaumcraft.common.blocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import thaumcraft.common.blockentities.NodeJarBlockEntity;

/**
 * Node in a jar: holds a captured aura node. It drops as a jar item that carries the node, and the
 * item placed again restores it.
 */
public class NodeJarBlock extends Block implements EntityBlock {
    /**
     * This is a 10x12x10 pixel jar body standing on the floor, plus a 6x2x6 neck on top, so the
     * shape reaches 14/16 of the block height.
     */
    private static final VoxelShape SHAPE = Shapes.or(Block.box(3, 0, 3, 13, 12, 13), Block.box(5, 12, 5, 11, 14, 11));

    public NodeJarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NodeJarBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // This runs on the server only, and only if a block entity of the jar type is present at
        // the position.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof NodeJarBlockEntity jar) {
            jar.loadItemData(stack);
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // When the jar block entity is present the loot table is skipped completely. If shouldDrop
        // is false nothing drops at all, not even an empty jar.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof NodeJarBlockEntity jar) {
            return jar.shouldDrop() ? List.of(jar.createDropStack()) : List.of();
        }
        // This is reached when the BLOCK_ENTITY parameter is absent or holds another type.
        return super.getDrops(state, params);
    }
}
