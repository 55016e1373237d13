/*
 * A generating flower that, on the server every 80 game ticks, removes flux goo and flux gas
 * within 4 blocks on every axis and banks burn time from their density. While burn time lasts, it
 * adds 3 mana on even game ticks whenever that fits in its 150-mana buffer. Burn time is saved and
 * loaded with the block entity.
 */
package com.jalmerio.forbiddenmagic.compat.botania;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.FluxBlock;
import thaumcraft.common.registry.TCBlocks;

import vazkii.botania.api.block_entity.GeneratingFlowerBlockEntity;
import vazkii.botania.api.block_entity.RadiusDescriptor;

public final class TainthistleBlockEntity extends GeneratingFlowerBlockEntity {
    private static final String TAG_BURN_TIME = "BurnTime";
    private static final int RANGE = 4;
    /**
     * Cap on stored burn ticks; at 3 mana per two ticks, 4000 ticks can yield up to 6000 mana.
     */
    private static final int MAX_BURN_TIME = 4000;
    private int burnTime;

    public TainthistleBlockEntity(BlockPos pos, BlockState state) {
        super(FMBotaniaCompat.TAINTHISTLE_BE.get(), pos, state);
    }

    @Override
    public void tickFlower() {
        super.tickFlower();
        Level level = getLevel();
        if (level == null) return;
        // The scan covers a 9x9x9 cube, which is 729 positions around the flower.
        if (!level.isClientSide && level.getGameTime() % 80L == 0L) {
            boolean consumed = false;
            BlockPos origin = getEffectivePos();
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-RANGE, -RANGE, -RANGE), origin.offset(RANGE, RANGE, RANGE))) {
                BlockState state = level.getBlockState(pos);
                if (!state.is(TCBlocks.FLUX_GOO.get()) && !state.is(TCBlocks.FLUX_GAS.get())) continue;
                // A density below 1 counts as 1; density 3 adds 60 burn ticks, which cover 30 even
                // ticks and so up to 90 mana.
                int density = Math.max(1, FluxBlock.density(state));
                level.removeBlock(pos, false);
                burnTime = Math.min(MAX_BURN_TIME, burnTime + density * 20);
                consumed = true;
            }
            // The sound plays and the entity is marked changed once per scan, however many blocks
            // were removed.
            if (consumed) {
                level.playSound(null, origin, SoundEvents.GENERIC_DRINK, SoundSource.BLOCKS, 0.15f, 0.75f);
                setChanged();
            }
        }
        if (!level.isClientSide && burnTime > 0) {
            // Mana is added only when all 3 fit, so the buffer never passes 150; burn time still
            // runs down while the buffer is full.
            if (level.getGameTime() % 2L == 0L && getMana() <= getMaxMana() - 3) addMana(3);
            burnTime--;
            // Marks the entity changed every 20 burn ticks rather than every tick.
            if (burnTime % 20 == 0) setChanged();
        }
    }

    @Override
    public int getMaxMana() { return 150; }

    @Override
    public int getColor() { return 0x4D00FF; }

    @Override
    public RadiusDescriptor getRadius() { return RadiusDescriptor.Rectangle.square(getEffectivePos(), RANGE); }

    @Override
    public ItemStack getDefaultHudIcon() { return new ItemStack(FMBotaniaCompat.TAINTHISTLE_ITEM.get()); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt(TAG_BURN_TIME, burnTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Clamps the loaded value to 0 through 4000, so saved data cannot exceed the cap or go
        // negative.
        burnTime = Math.max(0, Math.min(MAX_BURN_TIME, tag.getInt(TAG_BURN_TIME)));
    }
}
