/*
 * Pays out experience from stored mana on a fixed beat. tickFlower keeps the parent's per-tick
 * work, then acts only on the server, and only when the world time is a multiple of 100 and at
 * least COST mana is stored.
 */
package com.jalmerio.forbiddenmagic.compat.botania;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import vazkii.botania.api.block_entity.FunctionalFlowerBlockEntity;
import vazkii.botania.api.block_entity.RadiusDescriptor;

/**
 * Functional flower that teaches: every 100 ticks, for 50 mana, each player within range gains
 * one point of experience.
 */
public final class EuclidaisyBlockEntity extends FunctionalFlowerBlockEntity {
    private static final int RANGE = 4;
    private static final int COST = 50;

    public EuclidaisyBlockEntity(BlockPos pos, BlockState state) {
        super(FMBotaniaCompat.EUCLIDAISY_BE.get(), pos, state);
    }

    @Override
    public void tickFlower() {
        super.tickFlower();
        Level level = getLevel();
        if (level == null || level.isClientSide || level.getGameTime() % 100L != 0L || getMana() < COST) return;
        boolean taught = false;
        // The box is the flower's block inflated by RANGE on every side, a 9 by 9 by 9 cube, using
        // the same RANGE that getRadius reports.
        for (Player player : level.getEntitiesOfClass(Player.class, new AABB(getEffectivePos()).inflate(RANGE))) {
            player.giveExperiencePoints(1);
            taught = true;
        }
        // The 50 mana is taken once per pulse however many players were found, and not at all when
        // none were.
        if (taught) addMana(-COST);
    }

    @Override
    public int getMaxMana() { return 500; }

    @Override
    public int getColor() { return 0xB0E0FF; }

    @Override
    public RadiusDescriptor getRadius() { return RadiusDescriptor.Rectangle.square(getEffectivePos(), RANGE); }

    @Override
    public ItemStack getDefaultHudIcon() { return new ItemStack(FMBotaniaCompat.EUCLIDAISY_ITEM.get()); }
}
