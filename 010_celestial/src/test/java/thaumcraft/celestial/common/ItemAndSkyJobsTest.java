/*
 * Exercises the mod's items and its night-sky event in the running world: using a record, the
 * staff, the sword and the pickaxe, and a meteorite falling on a meteor-shower night. A last check
 * covers the mineable tags of every mod block. Items are used through the player's game mode, or
 * through attack and destroyBlock, so each goes down the same server path as a real action.
 * Damage, dig speed and effect durations are compared with figures worked out from the item and
 * tier numbers. Each test puts back the player's hand, effects, position or the day time in a
 * finally block.
 */
package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.common.entity.CelestialMinionEntity;
import thaumcraft.celestial.common.entity.MeteoriteEntity;
import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.celestial.common.registry.CelestialEntities;
import thaumcraft.celestial.common.registry.CelestialItems;

class ItemAndSkyJobsTest {

    @Test
    void aGoodRecordOfAMeteorShowerGrantsHasteAndLuckAndIsUsedUpWhileAPlainOneFails() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ItemStack plain = new ItemStack(CelestialItems.CELESTIAL_RECORD.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, plain);
        // A record without custom data must not consume the action, so the use is refused and
        // nothing is granted.
        assertFalse(player.gameMode.useItem(player, player.level(), plain, InteractionHand.MAIN_HAND).consumesAction());

        ItemStack record = new ItemStack(CelestialItems.CELESTIAL_RECORD.get());
        // CustomData.update writes the quality and the event into the record's custom data
        // component.
        CustomData.update(DataComponents.CUSTOM_DATA, record, tag -> {
            tag.putInt("Quality", 60);
            tag.putString("CelestialEvent", "METEOR_SHOWER");
        });
        player.setItemInHand(InteractionHand.MAIN_HAND, record);
        try {
            player.gameMode.useItem(player, player.level(), record, InteractionHand.MAIN_HAND);
            // 600 ticks plus 6 per quality point.
            assertEquals(960, player.getEffect(MobEffects.DIG_SPEED).getDuration());
            assertNotNull(player.getEffect(MobEffects.LUCK));
            // The record stack is shrunk to empty, so a single record is used up.
            assertTrue(record.isEmpty());
        } finally {
            player.removeAllEffects();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    void theCosmicStaffStrikesTheNearestCreatureInItsSights() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-8600.5, 64, 0.5);
        // A yaw of 0 faces south (+z) and a pitch of 0 looks level, so the skeleton 6 blocks south
        // at z 6.5 is straight ahead.
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        CelestialMinionEntity target = CelestialEntities.DIMMER_SKELETON.get().create(level);
        target.setPos(-8600.5, 64, 6.5);
        level.addFreshEntity(target);
        ItemStack staff = new ItemStack(CelestialItems.COSMIC_STAFF.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        try {
            float before = target.getHealth();
            player.gameMode.useItem(player, level, staff, InteractionHand.MAIN_HAND);
            assertTrue(target.getHealth() < before);
            // The cooldown is checked on the staff's item, so it covers every stack of that item,
            // not just this one.
            assertTrue(player.getCooldowns().isOnCooldown(staff.getItem()));
        } finally {
            target.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void aCosmicSwordStrikesWithTheCelestialTiersDamage() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-8650.5, 64, 0.5);
        CelestialMinionEntity target = CelestialEntities.DIMMER_SKELETON.get().create(level);
        // The target stands 1.5 blocks south, within melee reach, so attack connects.
        target.setPos(-8650.5, 64, 2.0);
        level.addFreshEntity(target);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CelestialItems.COSMIC_SWORD.get()));
        try {
            float before = target.getHealth();
            player.attack(target);
            // A bare hand's 1, the tier's 14 and the sword's own 5.
            assertEquals(before - 20.0F, target.getHealth(), 0.01F);
        } finally {
            target.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void theCosmicPickaxeDigsObsidianFasterThanAHandAndGetsItWhereAnIronPickaxeAndAHandGetNothing() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-8700.5, 64, 0.5);
        BlockPos pos = new BlockPos(-8700, 63, 2);
        // Inflating by 1 gives a 3-block cube round the obsidian, where its drop would appear.
        AABB around = new AABB(pos).inflate(1.0);
        try {
            level.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), 3);
            // This is read before the loop sets the hand, and it is the baseline the cosmic
            // pickaxe's rate is compared with below.
            float hand = level.getBlockState(pos).getDestroyProgress(player, level, pos);
            for (ItemStack held : List.of(ItemStack.EMPTY, new ItemStack(Items.IRON_PICKAXE))) {
                player.setItemInHand(InteractionHand.MAIN_HAND, held);
                // The obsidian is placed again on each pass, because the previous pass broke it.
                level.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), 3);
                // Breaking succeeds either way. Only the drop depends on having the right tool,
                // which the empty box below confirms.
                assertTrue(player.gameMode.destroyBlock(pos));
                assertTrue(level.getEntitiesOfClass(ItemEntity.class, around).isEmpty(), "dropped for " + held);
            }
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CelestialItems.COSMIC_PICKAXE.get()));
            level.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), 3);
            // The tier's speed 16, and a right tool's 30 digs per hardness against a hand's 100.
            assertEquals(hand * 16.0F * 100.0F / 30.0F, level.getBlockState(pos).getDestroyProgress(player, level, pos), 1.0E-6F);
            assertTrue(player.gameMode.destroyBlock(pos));
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, around);
            assertEquals(1, drops.size());
            assertTrue(drops.getFirst().getItem().is(Items.OBSIDIAN));
            // The single drop is discarded, so it does not linger in the world for later tests.
            drops.getFirst().discard();
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void aMeteorShowerNightDropsAMeteoriteFarFromPlayersThatLeavesAMeteoriteBlock() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        long dayTime = level.getDayTime();
        player.teleportTo(-9000.5, 64, 0.5);
        // Radius 0 lays only the block under the player.
        CelestialLaunch.floor(level, player.blockPosition(), 0);
        // Meteorites only fall on natural ground 144 to 240 blocks from the player.
        for (int dx = -240; dx <= 240; dx++) {
            for (int dz = -240; dz <= 240; dz++) {
                int square = dx * dx + dz * dz;
                if (square >= 140 * 140 && square <= 244 * 244) {
                    level.setBlock(new BlockPos(-9000 + dx, 63, dz), Blocks.DIRT.defaultBlockState(), 2);
                }
            }
        }
        // 7 * 24000 + 14000 is 182000: day 7, 14000 ticks in, after nightfall on the vanilla
        // clock.
        level.setDayTime(7 * 24000L + 14000L);
        AABB sky = new AABB(-9300, -100, -300, -8700, 400, 300);
        try {
            List<MeteoriteEntity> meteorites = List.of();
            // Up to 400 steps of 20 ticks, 8000 ticks in all, stopping at the first meteorite
            // found.
            for (int second = 0; second < 400 && meteorites.isEmpty(); second++) {
                CelestialLaunch.launcher().tick(20);
                meteorites = level.getEntitiesOfClass(MeteoriteEntity.class, sky);
            }
            assertEquals(1, meteorites.size());
            BlockPos target = meteorites.getFirst().getStartPos();
            // distSqr is squared, so it is compared with 112 squared. 112 blocks is a looser bound
            // than the 144 the ring starts at.
            assertTrue(target.distSqr(player.blockPosition()) >= 112 * 112);
            // 260 ticks gives the meteorite time to fall and leave its block.
            CelestialLaunch.launcher().tick(260);
            boolean landed = false;
            // It strikes the ground on its slanting way down, east of the target (or, timed out in flight, at the target).
            for (BlockPos pos : BlockPos.betweenClosed(target.offset(-2, -200, -12), target.offset(24, 10, 2))) {
                // OR-ing keeps the scan going, and landed turns true once any block in the box
                // matches.
                landed |= level.getBlockState(pos).is(CelestialBlocks.METEORITE_BLOCK.get());
            }
            assertTrue(landed);
        } finally {
            level.setDayTime(dayTime);
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void everyBlockOfTheModThatNeedsAToolIsInAToolsMineableTag() throws ReflectiveOperationException {
        // The returned player is not used. The call only has to come before the block registry is
        // read.
        CelestialLaunch.player();
        var mineable = java.util.List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_HOE);
        // Comparing against an empty list means a failure prints every offending block id at once,
        // not just the first. A block fails if it needs the correct tool for drops but is in none
        // of the four mineable tags.
        assertEquals(java.util.List.of(), BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(thaumcraft.celestial.CelestialThaumaturgy.MODID))
                .filter(id -> BuiltInRegistries.BLOCK.get(id).defaultBlockState().requiresCorrectToolForDrops()
                        && mineable.stream().noneMatch(BuiltInRegistries.BLOCK.get(id).defaultBlockState()::is)).toList());
    }
}
