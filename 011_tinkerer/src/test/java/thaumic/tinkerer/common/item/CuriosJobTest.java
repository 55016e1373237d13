/*
 * Tests the curio items: talismans, rings, the pouch and the amulet, worn in Curios slots or used
 * from the hand. Worn pieces are written straight into slot 0 of the player's necklace or ring
 * stacks through CuriosApi. The world is then ticked so the items act, and the result is read from
 * the player, the stack or nearby entities. Switchable items are turned on through their static
 * setters before they are worn. Every test except the no-room ring case empties the slots and
 * inventory it touched in a finally block.
 */
package thaumic.tinkerer.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.menu.BottomlessPouchMenu;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

class CuriosJobTest {

    @Test
    void aWornCleansingTalismanCuresAHarmfulEffectAndWearsDown() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack talisman = new ItemStack(TTItems.CLEANSING_TALISMAN.get());
        CleansingTalismanItem.setEnabled(talisman, true);
        // The necklace handler's stacks are written directly, as if the player had put the
        // talisman in its first slot.
        var necklace = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("necklace").orElseThrow().getStacks();
        necklace.setStackInSlot(0, talisman);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        try {
            // Twenty ticks give the talisman time to act while the 400-tick poison is still
            // running.
            TTLaunch.launcher().tick(20);

            assertFalse(player.hasEffect(MobEffects.POISON));
            // Curing the one effect costs one point of durability, taking the damage value from 0
            // to 1.
            assertEquals(1, necklace.getStackInSlot(0).getDamageValue());
        } finally {
            necklace.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    @Test
    void aWornExperienceTalismanTakesInEveryOrbThatStillFits() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack talisman = new ItemStack(TTItems.EXPERIENCE_TALISMAN.get());
        ExperienceTalismanItem.setEnabled(talisman, true);
        // Setting the stored xp to the capacity minus 100 leaves room for exactly 100 more.
        ExperienceTalismanItem.setXp(talisman, ExperienceTalismanItem.CAPACITY - 100);
        var necklace = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("necklace").orElseThrow().getStacks();
        necklace.setStackInSlot(0, talisman);
        List<ExperienceOrb> orbs = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Two blocks off: in the talisman's reach, out of the player's own touch, which would take the orb left over.
            ExperienceOrb orb = new ExperienceOrb(player.level(), player.getX() + 2, player.getY(), player.getZ(), 30);
            player.level().addFreshEntity(orb);
            orbs.add(orb);
        }
        try {
            // A single tick is enough for the talisman to take in the orbs within its reach.
            TTLaunch.launcher().tick(1);

            // Three orbs fill 90 of the 100 left; the fourth would overflow and stays.
            assertEquals(ExperienceTalismanItem.CAPACITY - 10, ExperienceTalismanItem.xp(necklace.getStackInSlot(0)));
            // Exactly one orb is left in the world: the one whose 30 would push the total past the
            // capacity.
            assertEquals(1, orbs.stream().filter(orb -> !orb.isRemoved()).count());
        } finally {
            orbs.forEach(ExperienceOrb::discard);
            necklace.setStackInSlot(0, ItemStack.EMPTY);
        }
    }

    @Test
    void aWornBlackHoleRingGathersItsBlockIntoOneHotbarStackOnPickup() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack ring = new ItemStack(TTItems.BLACK_HOLE_RING.get());
        // The ring is bound to the dark quartz block state, so dark quartz blocks are what it
        // gathers.
        BlackHoleRingItem.bind(ring, TTBlocks.DARK_QUARTZ_BLOCK.get().defaultBlockState());
        BlackHoleRingItem.setEnabled(ring, true);
        var rings = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("ring").orElseThrow().getStacks();
        rings.setStackInSlot(0, ring);
        // The inventory is cleared first so the counts below depend only on the two stacks placed
        // here.
        player.getInventory().clearContent();
        player.getInventory().setItem(0, new ItemStack(TTItems.DARK_QUARTZ_BLOCK.get(), 10));
        // Slot 0 is in the hotbar and holds 10, while slot 20 is in the main inventory and holds
        // 20.
        player.getInventory().setItem(20, new ItemStack(TTItems.DARK_QUARTZ_BLOCK.get(), 20));
        // The item is dropped at the player's own position, so it is picked up on the next tick.
        ItemEntity dropped = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), new ItemStack(TTItems.DARK_QUARTZ_BLOCK.get(), 5));
        player.level().addFreshEntity(dropped);
        try {
            TTLaunch.launcher().tick(1);

            // The picked-up five join the hotbar stack; the stack further in goes through the ring into it.
            assertEquals(35, player.getInventory().getItem(0).getCount());
            // 10 + 5 + 20 = 35 in slot 0, with slot 20 emptied, shows that the ring moved the
            // inner stack rather than leaving it in place.
            assertTrue(player.getInventory().getItem(20).isEmpty());
        } finally {
            rings.setStackInSlot(0, ItemStack.EMPTY);
            player.getInventory().clearContent();
        }
    }

    @Test
    void aBlackHoleRingKeepsTheBlockItHadNoRoomToPlace() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9100, 64, 0);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
        ItemStack ring = new ItemStack(TTItems.BLACK_HOLE_RING.get());
        // Three dark quartz blocks go straight into the ring's store, with no binding or switching
        // on.
        BlackHoleRingItem.insert(ring, TTItems.DARK_QUARTZ_BLOCK.get(), 3);

        // Used on the top of the lower stone, where the upper one leaves no room for a block.
        TTLaunch.use(player, pos, ring);

        assertTrue(level.getBlockState(pos.above()).is(Blocks.STONE));
        // The count stays at 3, so a failed placement takes nothing out of the ring.
        assertEquals(3, BlackHoleRingItem.count(ring));
    }

    @Test
    void theBottomlessPouchOpensItsGridAndKeepsWhatIsPutIn() throws Exception {
        ServerPlayer player = TTLaunch.player();
        // Clearing the inventory first leaves slot 9 as the only place the apples can come from.
        player.getInventory().clearContent();
        ItemStack pouch = new ItemStack(TTItems.BOTTOMLESS_POUCH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, pouch);
        try {
            player.getInventory().setItem(9, new ItemStack(Items.APPLE, 12));
            player.gameMode.useItem(player, player.level(), pouch, InteractionHand.MAIN_HAND);
            // Using the pouch opens its menu as the player's current container.
            BottomlessPouchMenu menu = (BottomlessPouchMenu) player.containerMenu;
            // The apples are picked up from the first inventory row (after the pouch's grid) and put down in its sixth cell.
            menu.clicked(menu.slots.size() - 36, 0, ClickType.PICKUP, player);
            // Menu index 5 is the pouch grid's sixth cell, because the grid's slots come before
            // the player's.
            menu.clicked(5, 0, ClickType.PICKUP, player);
            // The pouch stack's contents are read only after the menu has closed.
            player.closeContainer();

            // Index 5 of the pouch's contents holds all 12 apples that were put down.
            assertEquals(12, BottomlessPouchItem.contents(player.getMainHandItem()).get(5).getCount());
        } finally {
            player.getInventory().clearContent();
        }
    }

    @Test
    void aWornFelineAmuletTurnsNearbyMobsAwayFromThePlayerAndPetrifiesCreepers() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = (ServerLevel) player.level();
        player.teleportTo(9600.5, 64, 40.5);
        TTLaunch.floor(level, player.blockPosition(), 4);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(9603.5, 64, 40.5);
        // The zombie gets a goal to target players, at priority 2, so there is a player-targeting
        // goal for the amulet to deal with.
        zombie.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(zombie, Player.class, true));
        level.addFreshEntity(zombie);
        Creeper creeper = EntityType.CREEPER.create(level);
        creeper.setPos(9597.5, 64, 40.5);
        // A swell direction of 1 sets the creeper swelling, as if it were about to explode.
        creeper.setSwellDir(1);
        level.addFreshEntity(creeper);
        var necklace = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("necklace").orElseThrow().getStacks();
        // The amulet goes on after both mobs are in place, three blocks to either side of the
        // player along x.
        necklace.setStackInSlot(0, new ItemStack(TTItems.FELINE_AMULET.get()));
        try {
            TTLaunch.launcher().tick(20);

            assertEquals(0, FelineAmuletRuntime.playerTargetGoalCount(zombie));
            // Where the player-targeting goal was, one inert target goal is now counted.
            assertEquals(1, FelineAmuletRuntime.inertTargetGoalCount(zombie));
            // Reset every tick, so its swell never builds up to an explosion.
            assertTrue(FelineAmuletRuntime.creeperSwell(creeper) <= FelineAmuletRuntime.PETRIFIED_SWELL + 1);
        } finally {
            // The amulet is taken off and both mobs removed so later tests near this spot find
            // neither.
            necklace.setStackInSlot(0, ItemStack.EMPTY);
            zombie.discard();
            creeper.discard();
        }
    }
}
