/*
 * Checks the celestial features that lie outside the boss fights, each in the running game world:
 * console control of a boss, a boss skill that summons, instruments that gather and spend glow
 * through their menus, the player's affinity profile, and the registrations made at common setup.
 * Each test works at its own x coordinate, far from the others. It drives the game through
 * commands, item use on blocks and menu buttons, then reads the resulting state, and it puts back
 * blocks, day time, inventory and position in a finally block.
 */
package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.api.research.ResearchCategories;
import thaumcraft.common.registry.TCItems;

import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.common.blockentity.CelestialInstrumentBlockEntity;
import thaumcraft.celestial.common.data.CelestialPlayerData;
import thaumcraft.celestial.common.entity.CelestialBossEntity;
import thaumcraft.celestial.common.entity.CelestialMinionEntity;
import thaumcraft.celestial.common.menu.CelestialInstrumentMenu;
import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.celestial.common.registry.CelestialEntities;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.research.CelestialResearch;
import thaumcraft.celestial.common.world.CelestialAffinityManager;

class CelestialJobsTest {

    @Test
    void theConsoleCommandMakesALoadedBossStartTheChosenSkill() throws Exception {
        ServerLevel level = CelestialLaunch.level();
        CelestialBossEntity boss = CelestialEntities.ENCHANTER.get().create(level);
        boss.setPos(-8000.5, 64, 0.5);
        level.addFreshEntity(boss);
        MinecraftServer server = level.getServer();
        try {
            // The command runs as the server's own command source, which is enough to reach a boss
            // loaded anywhere in the level.
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "celestial boss skill 4");
            assertEquals(CelestialBossEntity.SKILL_4, boss.combatState());
            // This is read before any tick has run, so 100 is the count the forced skill starts
            // from.
            assertEquals(100, boss.combatStateTicks());
            // The enchanter has four skills, so a fifth is refused and its state stays.
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "celestial boss skill 5");
            assertEquals(CelestialBossEntity.SKILL_4, boss.combatState());
        } finally {
            boss.discard();
        }
    }

    @Test
    void theDeceptorsEggSkillHatchesMinionsAroundIt() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        CelestialBossEntity boss = CelestialEntities.DECEPTOR.get().create(level);
        boss.setPos(-8100.5, 64, 0.5);
        // A floor of radius 8 gives the hatched minions somewhere to stand around the boss.
        CelestialLaunch.floor(level, boss.blockPosition(), 8);
        level.addFreshEntity(boss);
        player.teleportTo(-8104.5, 64, 0.5);
        // The player stands 4 blocks west of the boss and is set as its target, so the skill has
        // someone to aim at.
        boss.setTarget(player);
        try {
            // forceSkill reports whether the skill was accepted, so this also shows the deceptor
            // has at least five skills.
            assertTrue(boss.forceSkill(5));
            CelestialLaunch.launcher().tick(20);
            AABB around = new AABB(-8110, 60, -10, -8090, 70, 10);
            // At least two minions must sit in a 20-block box around the boss after 20 ticks.
            assertTrue(level.getEntitiesOfClass(CelestialMinionEntity.class, around).size() >= 2);
        } finally {
            // The cleanup box is twice as wide as the one checked, so minions that wandered
            // further are removed too.
            level.getEntitiesOfClass(CelestialMinionEntity.class, new AABB(-8120, 50, -20, -8080, 80, 20)).forEach(m -> m.discard());
            boss.discard();
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void aLunarInstrumentUnderTheNightSkyGathersLunarGlow() throws Exception {
        ServerLevel level = CelestialLaunch.level();
        BlockPos pos = new BlockPos(-8200, 100, 0);
        level.setBlock(pos, CelestialBlocks.LUNAR_PHASE_INSTRUMENT.get().defaultBlockState(), 3);
        long dayTime = level.getDayTime();
        // 4 * 24000 + 18000 is 114000: day 4, 18000 ticks in, which is midnight on the vanilla
        // clock.
        level.setDayTime(4 * 24000L + 18000L);
        try {
            CelestialInstrumentBlockEntity instrument = (CelestialInstrumentBlockEntity) level.getBlockEntity(pos);
            CelestialLaunch.launcher().tick(20);
            // Only the counter in data slot 1 may have grown during the 20 ticks. Slot 0 must
            // still read 0 at midnight.
            assertTrue(instrument.dataAccess().get(1) > 0);
            assertEquals(0, instrument.dataAccess().get(0));
        } finally {
            // The saved day time is restored before the block is removed, so later tests see the
            // clock they started with.
            level.setDayTime(dayTime);
            level.removeBlock(pos, false);
        }
    }

    @Test
    void theRevealedCelestialProfileOutlivesDeath() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("stargazer");
        CelestialAffinityManager.revealProfile(player);
        // Respawning yields a new player object, and the checks below run on it rather than on the
        // dead one.
        ServerPlayer respawned = CelestialLaunch.launcher().respawnPlayer(player);
        assertTrue(CelestialAffinityManager.profile(respawned).revealed());
        // The trait is compared between the old and new objects, so the respawned player must keep
        // the same trait, not just the revealed flag.
        assertEquals(CelestialAffinityManager.profile(player).sunTrait(), CelestialAffinityManager.profile(respawned).sunTrait());
        // The respawned object is the one now in the world, so it is the one that has to leave.
        CelestialLaunch.launcher().leavePlayer(respawned);
    }

    @Test
    void usingAnInstrumentWithPaperInHandOpensItsMenuWhoseRecordButtonMakesACelestialRecord() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        // y 90 is 26 blocks above 64, which is past the cap of 20, so the record's quality comes
        // to 55 + 20 = 75.
        BlockPos pos = new BlockPos(-8300, 90, 0);
        level.setBlock(pos, CelestialBlocks.STARGAZING_INSTRUMENT.get().defaultBlockState(), 3);
        player.teleportTo(-8299.5, 90, 1.5);
        // Two sheets of paper, so the one left after the record shows that exactly one was spent.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER, 2));
        try {
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            // If the item use opened no instrument menu, this cast throws and the test fails.
            CelestialInstrumentMenu menu = (CelestialInstrumentMenu) player.containerMenu;
            assertTrue(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_RECORD));
            assertEquals(1, player.getMainHandItem().getCount());
            ItemStack record = player.getInventory().items.stream().filter(s -> s.is(CelestialItems.CELESTIAL_RECORD.get())).findFirst().orElseThrow();
            // Quality 55 plus one per block above y 64 (at most 20), clear sky.
            assertEquals(75, record.get(DataComponents.CUSTOM_DATA).copyTag().getInt("Quality"));
            // A second record within 100 ticks is refused.
            assertTrue(!menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_RECORD));
        } finally {
            // The menu is closed before the inventory is cleared, so no open container still
            // refers to the stacks being wiped.
            player.closeContainer();
            player.getInventory().clearContent();
            level.removeBlock(pos, false);
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void anAstrolabeHoldingEnoughOfEachGlowTurnsAThaumiumIngotIntoAstralAlloyWhileALensShortOfGlowKeepsItsQuartz() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        BlockPos astrolabe = new BlockPos(-8310, 90, 0);
        BlockPos lens = new BlockPos(-8310, 90, 2);
        level.setBlock(astrolabe, CelestialBlocks.ASTROLABE.get().defaultBlockState(), 3);
        level.setBlock(lens, CelestialBlocks.CELESTIAL_LENS.get().defaultBlockState(), 3);
        // Glow gathered earlier, as the instruments load it from the saved world.
        CompoundTag saved = new CompoundTag();
        saved.putInt("SolarGlow", 300);
        saved.putInt("LunarGlow", 300);
        saved.putInt("StellarGlow", 300);
        // Each block entity reads 300 of each glow from this tag, the same way it would load from
        // a saved world.
        level.getBlockEntity(astrolabe).loadWithComponents(saved, level.registryAccess());
        level.getBlockEntity(lens).loadWithComponents(saved, level.registryAccess());
        player.teleportTo(-8309.5, 90, 1.5);
        BlockHitResult top = new BlockHitResult(Vec3.atCenterOf(astrolabe), Direction.UP, astrolabe, false);
        try {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.THAUMIUM_INGOT.get()));
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, top);
            CelestialInstrumentMenu menu = (CelestialInstrumentMenu) player.containerMenu;
            // The process button must report success for the ingot held in the main hand.
            assertTrue(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_PROCESS));
            // The ingot is spent and the alloy takes its slot.
            assertTrue(player.getMainHandItem().is(CelestialItems.ASTRAL_ALLOY.get()));
            // The astrolabe now reports 50 solar glow, so the alloy cost 250 of the 300 it held.
            assertEquals(50, menu.solar());
            // The astrolabe's menu is closed before the lens is used, so that the menu cast below
            // picks up the lens's menu.
            player.closeContainer();

            // A lens needs 500 solar glow for an essence.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.QUARTZ));
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(lens), Direction.UP, lens, false));
            menu = (CelestialInstrumentMenu) player.containerMenu;
            // The lens holds 300 solar glow, below the 500 it needs, so the button reports
            // failure.
            assertTrue(!menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_PROCESS));
            // The single quartz is still there, so a refused process spends nothing.
            assertEquals(1, player.getMainHandItem().getCount());
        } finally {
            player.closeContainer();
            player.getInventory().clearContent();
            level.removeBlock(astrolabe, false);
            level.removeBlock(lens, false);
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void theCommonSetupFilesTheCelestialResearchTreeAndTheDiscPlaysItsSong() throws Exception {
        // The returned player is not used. The call only has to come before the research lists and
        // item components are read.
        CelestialLaunch.player();
        assertTrue(ResearchCategories.getResearchList(CelestialResearch.CATEGORY) != null);
        assertTrue(ResearchCategories.getResearch("ASTROLABE") != null);
        // The jukebox component of a fresh disc stack must point at the mod's own song holder.
        assertEquals(CelestialItems.DISTANT_SKY_SONG,
                new ItemStack(CelestialItems.MUSIC_DISC_DISTANT_SKY.get()).get(DataComponents.JUKEBOX_PLAYABLE).song());
    }

    @Test
    void aRevealedProfileWithAStrongLifeSpiritKeepsItsBearerRegenerating() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("healer");
        try {
            CelestialAffinityManager.revealProfile(player);
            // The profile is edited directly in the player's saved data, under the manager's root
            // key, rather than through the manager.
            CompoundTag root = CelestialPlayerData.root(player).getCompound(CelestialAffinityManager.ROOT);
            // The trait is stored by its enum ordinal, so reordering Trait would change which
            // trait saved data names.
            root.putInt("SunTrait", CelestialAffinityManager.Trait.LIFE.ordinal());
            // 300 affinity or more raises the effect to its second level.
            root.putInt("SunAffinity", 350);
            CelestialLaunch.launcher().tick(20);
            // Amplifiers count from 0, so 1 is the second level that 350 affinity, being at least
            // 300, should give.
            assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());
        } finally {
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }
}
