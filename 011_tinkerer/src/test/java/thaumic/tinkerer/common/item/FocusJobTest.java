/*
 * Drives each wand focus through a joined server player and checks what it does in the world. Each
 * test builds a charged wand with chargedWand and places the player, blocks and mobs at its own
 * far-off coordinates. It then triggers the focus through the player's gameMode, as a client click
 * would, and advances the server with TTLaunch.launcher().tick. Finally it checks position,
 * health, inventories or the vis left. The finally blocks put back rotation, hand, inventory and
 * health and discard spawned entities, so that state set here does not carry into the next test's
 * use of TTLaunch.player().
 */
package thaumic.tinkerer.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import codechicken.enderstorage.api.Frequency;
import codechicken.enderstorage.manager.EnderStorageManager;
import codechicken.enderstorage.storage.EnderItemStorage;
import codechicken.enderstorage.tile.TileEnderChest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

class FocusJobTest {
    /** A greatwood-and-gold wand holding the focus and 5000 vis of each given aspect. */
    private static ItemStack chargedWand(Item focus, List<Aspect> aspects) {
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        // The cast is needed because setFocus, storeVis and getVis live on WandCastingItem, not on
        // Item.
        var wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        wandItem.setFocus(wand, new ItemStack(focus));
        for (Aspect aspect : aspects) {
            // Each listed aspect gets its own 5000. An empty list stores nothing, so the wand
            // keeps only what createWandFor gave it.
            wandItem.storeVis(wand, aspect, 5000);
        }
        return wand;
    }


    @Test
    void aWandWithTheUprisingFocusLaunchesThePlayerWhereHeLooksForAir() throws Exception {
        ServerPlayer player = TTLaunch.player();
        player.teleportTo(9925.5, 64, 0.5);
        TTLaunch.floor(TTLaunch.level(), player.blockPosition(), 1);
        ItemStack wand = chargedWand(TTItems.FOCUS_UPRISING.get(), List.of(Aspect.AIR));
        var wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // A pitch of -90 looks straight up, so the focus aims the launch upward.
        player.setXRot(-90.0F);
        try {
            TTLaunch.launcher().tick(1);
            double standing = player.getY();
            // useItem must report that it consumed the action, so a refused cast fails here rather
            // than at the height check.
            assertTrue(player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND).consumesAction());
            TTLaunch.launcher().tick(5);

            // Launched up at two thirds of a block a tick, the player rises well off the floor.
            assertTrue(player.getY() > standing + 1.5);
            // After five ticks at two thirds of a block each, the rise before gravity is about 3.3
            // blocks, so 1.5 leaves room for slowing. Spent vis shows as air below the 5000
            // chargedWand stored.
            assertTrue(wandItem.getVis(wand, Aspect.AIR) < 5000);
        } finally {
            player.setXRot(0.0F);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Test
    void theCelestialRecallFocusTakesThePlayerToTheGateOfAHotbarPearlAfterThreeSeconds() throws Exception {
        ServerPlayer player = TTLaunch.player();
        var level = TTLaunch.level();
        BlockPos gate = new BlockPos(9930, 64, 30);
        level.setBlock(gate, TTBlocks.WARP_GATE.get().defaultBlockState(), 3);
        ItemStack pearl = new ItemStack(TTItems.CELESTIAL_PEARL.get());
        // The pearl is bound to this gate and sits in hotbar slot 1, not in the selected slot 0
        // that holds the wand, so the focus has to find it elsewhere in the hotbar.
        CelestialPearlItem.bind(pearl, level.dimension(), gate);
        player.getInventory().setItem(1, pearl);
        ItemStack wand = chargedWand(TTItems.FOCUS_CELESTIAL_RECALL.get(), List.of(Aspect.AIR, Aspect.EARTH, Aspect.ORDER));
        player.getInventory().selected = 0;
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        player.teleportTo(9930.5, 64, 0.5);
        try {
            player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND);
            // Three seconds is 60 ticks at 20 ticks a second, and 65 leaves five ticks of margin.
            TTLaunch.launcher().tick(65);

            // The player must end standing on the block above the gate, at 9930, 65, 30.
            assertEquals(gate.above(), player.blockPosition());
        } finally {
            player.getInventory().clearContent();
        }
    }

    @Test
    void theEnderRiftFocusOpensThePlayersOwnEnderChestWhileUnbound() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack wand = chargedWand(TTItems.FOCUS_ENDER_RIFT.get(), List.of(Aspect.ENTROPY, Aspect.ORDER));
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // An apple in slot 3 of the player's personal ender chest marks it, so the opened menu can
        // be told apart from any other chest.
        player.getEnderChestInventory().setItem(3, new ItemStack(Items.APPLE));
        try {
            player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND);

            // With the focus unbound, the use leaves a ChestMenu open whose slot 3 mirrors the
            // marked ender chest slot.
            ChestMenu menu = (ChestMenu) player.containerMenu;
            assertEquals(Items.APPLE, menu.getSlot(3).getItem().getItem());
            player.closeContainer();
        } finally {
            player.getInventory().clearContent();
            player.getEnderChestInventory().clearContent();
        }
    }

    @Test
    void theEnderRiftFocusSneakUsedOnAnEnderStorageChestOpensThatChestsStorage() throws Exception {
        ServerPlayer player = TTLaunch.player();
        var level = TTLaunch.level();
        // The chest is at y 63 and the player stands on top of it at y 64 looking straight down
        // (pitch 90), so the uses aim at it.
        BlockPos chest = new BlockPos(9940, 63, 0);
        level.setBlock(chest, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("enderstorage", "ender_chest")).defaultBlockState(), 3);
        // The frequency is read back from the freshly placed chest rather than built by hand, and
        // slot 5 of that frequency's item storage gets the apple.
        Frequency white = ((TileEnderChest) level.getBlockEntity(chest)).getFrequency();
        EnderStorageManager.instance(false).getStorage(white, EnderItemStorage.TYPE).setItem(5, new ItemStack(Items.APPLE));
        player.teleportTo(9940.5, 64, 0.5);
        player.setXRot(90.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, chargedWand(TTItems.FOCUS_ENDER_RIFT.get(), List.of(Aspect.ENTROPY, Aspect.ORDER)));
        try {
            // The sneaking use comes first and the plain use second. The assertion reads the menu
            // left open after both, so the order of the two calls matters.
            player.setShiftKeyDown(true);
            player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
            player.setShiftKeyDown(false);
            player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);

            assertEquals(Items.APPLE, ((ChestMenu) player.containerMenu).getSlot(5).getItem().getItem());
            player.closeContainer();
        } finally {
            player.setXRot(0.0F);
            player.getInventory().clearContent();
            level.removeBlock(chest, false);
        }
    }

    @Test
    void theSmeltFocusHeldOnABlockFaceSmeltsTheBlockAndSpendsVis() throws Exception {
        ServerPlayer player = TTLaunch.player();
        var level = TTLaunch.level();
        BlockPos feet = new BlockPos(9990, 64, 60);
        TTLaunch.floor(level, feet, 3);
        player.teleportTo(9990.5, 64, 60.5);
        // Yaw -90 faces east (+x) and pitch 0 is level, toward the cobblestone two blocks east of
        // the feet and one up, at 9992, 65, 60.
        player.setYRot(-90.0F);
        player.setXRot(0.0F);
        BlockPos cobble = feet.east(2).above();
        level.setBlock(cobble, Blocks.COBBLESTONE.defaultBlockState(), 3);
        ItemStack wand = chargedWand(TTItems.FOCUS_SMELT.get(), Aspect.primals());
        var wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        try {
            // The hit names the west face, the side turned toward the player, at the block's
            // centre. useItemOn starts the held use that the following 25 ticks keep running.
            player.gameMode.useItemOn(player, level, wand, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(cobble), Direction.WEST, cobble, false));
            TTLaunch.launcher().tick(25);

            // The test checks only that the block is no longer cobblestone, not what it smelted
            // into.
            assertFalse(level.getBlockState(cobble).is(Blocks.COBBLESTONE));
            assertTrue(wandItem.getVis(wand, Aspect.FIRE) < 5000);
        } finally {
            // releaseUsingItem ends the use that is still running after the ticks.
            player.releaseUsingItem();
            player.setYRot(0.0F);
            level.removeBlock(cobble, false);
            player.getInventory().clearContent();
        }
    }

    @Test
    void holdingUseWithTheMendingFocusHealsThePlayerHalfAHeartAtATime() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ItemStack wand = chargedWand(TTItems.FOCUS_MENDING.get(), Aspect.primals());
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Ten health is five hearts, which leaves room below the maximum to heal into.
        player.setHealth(10.0F);
        try {
            player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND);
            TTLaunch.launcher().tick(31);

            // Half a heart is 1 health point, so after 31 ticks of holding exactly one heal has
            // landed and 10 has become 11.
            assertEquals(11.0F, player.getHealth());
        } finally {
            player.releaseUsingItem();
            player.setHealth(player.getMaxHealth());
            player.getInventory().clearContent();
        }
    }

    @Test
    void theExperienceDrainFocusTurnsFifteenExperienceIntoFiveVisOfAPrimal() throws Exception {
        ServerPlayer player = TTLaunch.player();
        // No aspects are stored, so the vis summed afterwards is what createWandFor began with
        // plus what the drain adds.
        ItemStack wand = chargedWand(TTItems.FOCUS_EXPERIENCE_DRAIN.get(), List.of());
        var wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Thirty experience is enough for two takes of fifteen, so exactly 15 remaining shows that
        // one take happened in one tick.
        player.totalExperience = 30;
        try {
            player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND);
            TTLaunch.launcher().tick(1);

            assertEquals(15, player.totalExperience);
            // The sum runs over every primal because the test does not fix which primal receives
            // the vis.
            assertEquals(500, Aspect.primals().stream().mapToInt(aspect -> wandItem.getVis(wand, aspect)).sum());
        } finally {
            player.releaseUsingItem();
            player.totalExperience = 0;
            player.getInventory().clearContent();
        }
    }

    @Test
    void theTelekinesisFocusDrawsLooseItemsToThePointTheSneakingPlayerHolds() throws Exception {
        ServerPlayer player = TTLaunch.player();
        player.teleportTo(9940.5, 64, 0.5);
        ItemStack wand = chargedWand(TTItems.FOCUS_TELEKINESIS.get(), Aspect.primals());
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        TTLaunch.floor(TTLaunch.level(), player.blockPosition().east(2), 3);
        // The apple starts four blocks east of the player at 9944.5, 64.5, 0.5, over the ground
        // laid two blocks east.
        ItemEntity apple = new ItemEntity(player.level(), 9944.5, 64.5, 0.5, new ItemStack(Items.APPLE));
        player.level().addFreshEntity(apple);
        // Sneaking is set before the use because the test checks the sneaking behaviour, which
        // draws items to the held point.
        player.setShiftKeyDown(true);
        try {
            player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND);
            TTLaunch.launcher().tick(3);

            // Drawn back west, towards the player, a third of a block a tick.
            assertTrue(apple.getX() < 9944.0);
        } finally {
            player.setShiftKeyDown(false);
            player.releaseUsingItem();
            apple.discard();
            player.getInventory().clearContent();
        }
    }

    @Test
    void theShadowbeamFocusHurtsTheMobItsBeamMeets() throws Exception {
        ServerPlayer player = TTLaunch.player();
        var level = TTLaunch.level();
        player.teleportTo(9950.5, 64, 10.5);
        // Facing east at level pitch, the player looks along the row where the zombie stands three
        // blocks away, at 9953.5, 64, 10.5.
        player.setYRot(-90.0F);
        player.setXRot(0.0F);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setPos(9953.5, 64, 10.5);
        level.addFreshEntity(zombie);
        ItemStack wand = chargedWand(TTItems.FOCUS_SHADOWBEAM.get(), Aspect.primals());
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        try {
            player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND);
            TTLaunch.launcher().tick(1);

            // Any loss of health counts as a hit; the amount is not checked.
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        } finally {
            player.releaseUsingItem();
            player.setYRot(0.0F);
            zombie.discard();
            player.getInventory().clearContent();
        }
    }

    @Test
    void theDistortionFocusThrowsAnOncomingArrowPastThePlayer() throws Exception {
        ServerPlayer player = TTLaunch.player();
        var level = TTLaunch.level();
        player.teleportTo(9960.5, 64, 10.5);
        // The arrow has no owner and starts two blocks east of the player and one block up, at y
        // 65, moving west at 0.1 a tick toward him.
        Arrow arrow = new Arrow(level, 9962.5, 65, 10.5, new ItemStack(Items.ARROW), null);
        arrow.setDeltaMovement(-0.1, 0, 0);
        level.addFreshEntity(arrow);
        ItemStack wand = chargedWand(TTItems.FOCUS_DISTORTION.get(), Aspect.primals());
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        try {
            player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND);
            TTLaunch.launcher().tick(1);

            // Moved on along its heading by twice its distance, so it is now behind the player.
            assertTrue(arrow.getX() < player.getX());
        } finally {
            player.releaseUsingItem();
            arrow.discard();
            player.getInventory().clearContent();
        }
    }

    @Test
    void theDislocationFocusCarriesABlockWithItsContentsToWhereThePlayerPutsIt() throws Exception {
        ServerPlayer player = TTLaunch.player();
        var level = TTLaunch.level();
        player.teleportTo(9970.5, 64, 20.5);
        player.setYRot(-90.0F);
        player.setXRot(0.0F);
        // The gate is three blocks east of the player at y 65, in the line of his level,
        // east-facing gaze.
        BlockPos from = new BlockPos(9973, 65, 20);
        level.setBlock(from, TTBlocks.WARP_GATE.get().defaultBlockState(), 3);
        ItemStack pearl = new ItemStack(TTItems.CELESTIAL_PEARL.get());
        // A pearl bound forty blocks south goes into the gate's slot 0 as the contents that must
        // travel with the block.
        CelestialPearlItem.bind(pearl, level.dimension(), from.south(40));
        ((WarpGateBlockEntity) level.getBlockEntity(from)).setItem(0, pearl);
        ItemStack wand = chargedWand(TTItems.FOCUS_DISLOCATION.get(), Aspect.primals());
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        try {
            player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND);
            // The first use lifts the gate out, leaving air where it stood.
            assertTrue(level.getBlockState(from).isAir());

            // Put back one block further on, against a wall there.
            level.setBlock(from.east(2), TTBlocks.DARK_QUARTZ_BLOCK.get().defaultBlockState(), 3);
            // The second use with the same wand sets the gate down. With the wall at from.east(2),
            // it lands just before it at from.east(), that is 9974, 65, 20.
            player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND);

            assertTrue(level.getBlockState(from.east()).is(TTBlocks.WARP_GATE.get()));
            // The pearl in slot 0 of the moved gate is still attuned, which shows the contents
            // were carried along with the block.
            assertTrue(CelestialPearlItem.isAttuned(((WarpGateBlockEntity) level.getBlockEntity(from.east())).getItem(0)));
        } finally {
            player.setYRot(0.0F);
            player.getInventory().clearContent();
        }
    }
}
