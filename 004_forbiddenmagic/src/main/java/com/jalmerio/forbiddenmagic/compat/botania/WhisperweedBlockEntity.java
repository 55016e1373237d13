/*
 * Turns stored mana into Thaumcraft research points. tickFlower keeps the parent's per-tick work,
 * then acts only on the server, and only when the world time is a multiple of 200 and at least
 * COST mana is stored; it then feeds each nearby player's aspect pool.
 */
package com.jalmerio.forbiddenmagic.compat.botania;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.research.TCResearchManager;

import vazkii.botania.api.block_entity.FunctionalFlowerBlockEntity;
import vazkii.botania.api.block_entity.RadiusDescriptor;

/**
 * Functional flower that whispers secrets: every 200 ticks, for 100 mana, each player within range
 * gains one point of a random primal aspect for research.
 */
public final class WhisperweedBlockEntity extends FunctionalFlowerBlockEntity {
    private static final int RANGE = 6;
    private static final int COST = 100;

    public WhisperweedBlockEntity(BlockPos pos, BlockState state) {
        super(FMBotaniaCompat.WHISPERWEED_BE.get(), pos, state);
    }

    @Override
    public void tickFlower() {
        super.tickFlower();
        Level level = getLevel();
        if (level == null || level.isClientSide || level.getGameTime() % 200L != 0L || getMana() < COST) return;
        // RANGE 6 inflates the flower's block into a 13 by 13 by 13 box.
        List<Player> players = level.getEntitiesOfClass(Player.class, new AABB(getEffectivePos()).inflate(RANGE));
        // With nobody in range, the pulse is skipped and no mana is spent.
        if (players.isEmpty()) return;
        List<Aspect> primals = Aspect.primals();
        for (Player player : players) {
            // Each player gets an independent random pick from the primal list, so two players on
            // the same pulse may get different aspects.
            TCResearchManager.addAspectPool(player, primals.get(level.random.nextInt(primals.size())), 1);
        }
        // A flat 100 mana per pulse, whatever the number of players; a full store of 1000 covers
        // ten pulses.
        addMana(-COST);
    }

    @Override
    public int getMaxMana() { return 1000; }

    @Override
    public int getColor() { return 0x2F4F2F; }

    @Override
    public RadiusDescriptor getRadius() { return RadiusDescriptor.Rectangle.square(getEffectivePos(), RANGE); }

    @Override
    public ItemStack getDefaultHudIcon() { return new ItemStack(FMBotaniaCompat.WHISPERWEED_ITEM.get()); }
}
