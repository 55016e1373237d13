/*
 * Ejects smelted output from the arcane furnace. Every SMELT_INTERVAL server ticks the nozzle
 * locates the core through ArcaneFurnaceStructure.findCore and asks that ArcaneFurnaceBlockEntity
 * for smeltNext. Each returned stack is spawned as an item entity in the block in front of the
 * nozzle's FACING. The nozzle holds no items itself, so without a core the tick does nothing.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.ArcaneFurnaceCasingBlock;
import thaumcraft.common.blocks.ArcaneFurnaceStructure;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The output opening of the arcane furnace: every {@link #SMELT_INTERVAL} ticks it has the core
 * smelt one item and throws the results out in front of it.
 */
public class ArcaneFurnaceNozzleBlockEntity extends BlockEntity {
    public static final int SMELT_INTERVAL = 10;

    private int ticks;

    public ArcaneFurnaceNozzleBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_FURNACE_NOZZLE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneFurnaceNozzleBlockEntity nozzle) {
        // The counter advances before the level check. With a stocked core this gives one item
        // every 10 ticks, half a second at 20 ticks per second.
        if (++nozzle.ticks % SMELT_INTERVAL != 0 || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockPos core = ArcaneFurnaceStructure.findCore(level, pos);
        if (core == null || !(level.getBlockEntity(core) instanceof ArcaneFurnaceBlockEntity furnace)) {
            return;
        }
        Direction out = state.getValue(ArcaneFurnaceCasingBlock.FACING);
        BlockPos front = pos.relative(out);
        for (ItemStack stack : furnace.smeltNext(serverLevel)) {
            ItemEntity entity = new ItemEntity(level, front.getX() + 0.5, front.getY() + 0.3, front.getZ() + 0.5, stack);
            // The item is pushed out at 0.1 along the facing's horizontal step, with an upward
            // 0.1. For UP or DOWN both steps are zero, so only the upward push applies.
            entity.setDeltaMovement(out.getStepX() * 0.1, 0.1, out.getStepZ() * 0.1);
            level.addFreshEntity(entity);
        }
    }
}
