/*
 * Runs a launched server through three star-spirit scenarios, each with a real joined player, and
 * in the first two a stargazing instrument placed far from spawn. The first shows that observing
 * fails until a thaumometer scan of the player reveals the profile, and that an observation spends
 * one paper and grows the pool of the spirit's aspect. The second shows that a wrong offering adds
 * calamity while three distinct matching items link an observed spirit. The third writes calamity
 * straight into the player's celestial data and ticks the server to watch for wither. Each test
 * undoes what it changed in a finally block, so tests sharing the level leak no state.
 */
package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.common.data.CelestialPlayerData;
import thaumcraft.celestial.common.menu.CelestialInstrumentMenu;
import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.celestial.common.world.CelestialAffinityManager;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;

class StarSpiritJobTest {

    @Test
    void aScannedPlayerObservesAStarSpiritThroughTheStargazingInstrumentAndGainsItsAspect() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("observer");
        ServerLevel level = CelestialLaunch.level();
        // Each test uses its own distant position, so their instrument blocks never meet, and
        // teleports the player to stand just beside it.
        BlockPos pos = new BlockPos(-8900, 90, 0);
        level.setBlock(pos, CelestialBlocks.STARGAZING_INSTRUMENT.get().defaultBlockState(), 3);
        player.teleportTo(-8899.5, 90, 1.5);
        // Kept so the finally block can put the world clock back after the test forces day or
        // night.
        long dayTime = level.getDayTime();
        // Observing needs the profile revealed, which a thaumometer scan of the player does.
        try {
            // Using the block with the hand opens the instrument's menu on the server, which the
            // next line reads back from containerMenu.
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            CelestialInstrumentMenu menu = (CelestialInstrumentMenu) player.containerMenu;
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER, 4));
            // Paper is in hand, so this refusal comes from the hidden profile and not from a
            // missing item; four papers let the later count show that exactly one is spent.
            assertFalse(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OBSERVE_BASE));
            // The player leaves the instrument, picks up a thaumometer in his inventory screen and holds it over
            // himself, so the screen asks the server for a scan of himself; then he opens the instrument again.
            player.closeContainer();
            // He knows the aspects that a player is made of from earlier scans.
            for (Aspect known : ThaumometerScanManager.entityAspects(player).aspects()) {
                // Discovers the components of every aspect in the player's own scan result.
                known.components().forEach(component -> TCResearchManager.discoverAspect(player, component));
            }
            player.getInventory().setItem(9, new ItemStack(TCItems.THAUMOMETER.get()));
            // The first pickup click lifts the thaumometer from slot 9 onto the cursor.
            player.inventoryMenu.clicked(9, 0, ClickType.PICKUP, player);
            // Handled on the server as though this player's connection had sent it, naming the
            // inventory menu's container id.
            NetworkRegistry.handle(new TCNetwork.InventoryThaumometerScanPayload(player.inventoryMenu.containerId, -1, true),
                    CelestialLaunch.from(player));
            // A second pickup click puts the thaumometer back into slot 9 and empties the cursor
            // before the instrument is reopened.
            player.inventoryMenu.clicked(9, 0, ClickType.PICKUP, player);
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            menu = (CelestialInstrumentMenu) player.containerMenu;
            // The reopened menu has to report the profile the scan revealed.
            assertTrue(menu.profileRevealed());

            // Sun spirits are watched by day, moon and star spirits by night.
            boolean sun = CelestialAffinityManager.nodeBody(player, 0) == CelestialAffinityManager.Body.SUN;
            // 2000 falls in the day and 16000 in the night; node 0's body picks which, so the
            // first observation is not refused for the hour.
            level.setDayTime(sun ? 2000L : 16000L);
            // Node 0's trait index gives the trait whose aspect the observation should feed.
            Aspect aspect = CelestialAffinityManager.trait(CelestialAffinityManager.nodeTraitIndex(player, 0)).aspect();
            int pool = TCResearchManager.getAspectPool(player, aspect);
            assertTrue(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OBSERVE_BASE));
            // Bit 0 of the observed mask stands for node 0, the node behind BUTTON_OBSERVE_BASE.
            assertEquals(1, menu.observedMask() & 1);
            assertTrue(TCResearchManager.getAspectPool(player, aspect) > pool);
            // One paper is spent per observation, so 4 becomes 3.
            assertEquals(3, player.getMainHandItem().getCount());
            // A spirit is observed once.
            assertFalse(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OBSERVE_BASE));
        } finally {
            level.setDayTime(dayTime);
            level.removeBlock(pos, false);
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }

    @Test
    void threeDistinctOfferingsOfItsAspectLinkAnObservedStarSpiritWhileAWrongOneFeedsCalamity() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("devotee");
        ServerLevel level = CelestialLaunch.level();
        BlockPos pos = new BlockPos(-8950, 90, 0);
        level.setBlock(pos, CelestialBlocks.STARGAZING_INSTRUMENT.get().defaultBlockState(), 3);
        player.teleportTo(-8949.5, 90, 1.5);
        long dayTime = level.getDayTime();
        try {
            // Reveals the profile directly instead of going through the scan the first test plays
            // out.
            CelestialAffinityManager.revealProfile(player);
            level.setDayTime(CelestialAffinityManager.nodeBody(player, 0) == CelestialAffinityManager.Body.SUN ? 2000L : 16000L);
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            CelestialInstrumentMenu menu = (CelestialInstrumentMenu) player.containerMenu;
            // A single paper pays for the observation that comes before the offerings.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PAPER));
            assertTrue(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OBSERVE_BASE));
            // Here the aspect is reached through the menu's nodeTrait(0) rather than the manager's
            // nodeTraitIndex.
            Aspect aspect = CelestialAffinityManager.trait(menu.nodeTrait(0)).aspect();
            // The first three registry items whose aspect tags carry the spirit's aspect; if fewer
            // exist, the loop runs fewer times and the final link check fails.
            List<Item> matching = BuiltInRegistries.ITEM.stream()
                    .filter(item -> ItemAspectRegistry.getObjectTags(new ItemStack(item)).amount(aspect) > 0).limit(3).toList();
            // Air is skipped because its stack is empty; orElseThrow fails the test if every other
            // item carries the aspect.
            Item wrong = BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR
                    && ItemAspectRegistry.getObjectTags(new ItemStack(item)).amount(aspect) <= 0).findFirst().orElseThrow();

            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(wrong));
            assertTrue(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OFFER_BASE));
            // The wrong item, a stack of one, is taken from the hand.
            assertTrue(player.getMainHandItem().isEmpty());
            // Starting from this new player's calamity, one wrong offering brings it to exactly
            // 30.
            assertEquals(30, menu.calamity());
            // Summed over all three bodies, so the check does not depend on which body's affinity
            // the link raises.
            int affinity = menu.sunAffinity() + menu.moonAffinity() + menu.starAffinity();
            for (Item item : matching) {
                // No link may form before the third distinct item is offered.
                assertEquals(0, menu.connectedMask() & 1);
                // Two of each item, so the repeated click still has one left and fails only
                // because that item was already offered.
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 2));
                assertTrue(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OFFER_BASE));
                // The same item twice counts once.
                assertFalse(menu.clickMenuButton(player, CelestialInstrumentMenu.BUTTON_OFFER_BASE));
            }
            assertEquals(1, menu.connectedMask() & 1);
            // The link adds 20 to total affinity; the wrong offering came before the snapshot and
            // does not count.
            assertEquals(affinity + 20, menu.sunAffinity() + menu.moonAffinity() + menu.starAffinity());
        } finally {
            level.setDayTime(dayTime);
            level.removeBlock(pos, false);
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }

    @Test
    void aCalamityPastOneHundredUnderADeathStarWithersItsBearerFromTimeToTime() throws Exception {
        ServerPlayer player = CelestialLaunch.launcher().joinPlayer("doomed");
        try {
            CelestialAffinityManager.revealProfile(player);
            // Writes into the player's saved celestial compound, which the server's tick logic is
            // expected to read, to set up a death-star disaster without playing it out.
            CompoundTag root = CelestialPlayerData.root(player).getCompound(CelestialAffinityManager.ROOT);
            root.putInt("DisasterTrait", CelestialAffinityManager.Trait.DEATH.ordinal());
            root.putInt("Calamity", 90);
            // At 90 calamity, below 100, 160 ticks must bring no wither.
            CelestialLaunch.launcher().tick(160);
            assertTrue(player.getEffect(MobEffects.WITHER) == null);
            // From 300 calamity the pulse comes every 160 ticks.
            root.putInt("Calamity", 350);
            CelestialLaunch.launcher().tick(160);
            // Amplifier 0 is the first wither level.
            assertEquals(0, player.getEffect(MobEffects.WITHER).getAmplifier());
        } finally {
            // Clears the wither so it does not outlive the test on this player.
            player.removeAllEffects();
            CelestialLaunch.launcher().leavePlayer(player);
        }
    }
}
