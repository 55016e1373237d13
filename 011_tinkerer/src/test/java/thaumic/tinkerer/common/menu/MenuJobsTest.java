/*
 * Opens the mod's machine menus the way a player does, by using the block on the server. It then
 * presses their buttons with clickMenuButton and checks both the menu's view and the block
 * entity's stored value. The use helper places a block and uses it empty-handed, while other tests
 * use it with a held item. One check builds a client-side menu from a buffer holding the machine's
 * position.
 */
package thaumic.tinkerer.common.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCItems;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;
import thaumic.tinkerer.common.blockentity.EssentiaFunnelBlockEntity;
import thaumic.tinkerer.common.blockentity.RemotePlacerBlockEntity;
import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.registry.TTBlocks;

/** The machines' menus, opened by using the block, and their buttons. Positions around x = 9980. */
class MenuJobsTest {

    /**
     * Places the block with flag 3 and uses it with an empty hand, leaving whatever menu it opens
     * in player.containerMenu.
     */
    private static void use(ServerPlayer player, ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        TTLaunch.use(player, pos, ItemStack.EMPTY);
    }

    @Test
    void theWarpGateOpensItsDestinationsAndWhenSneakingItsLockWhichTheButtonToggles() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9980, 64, 0);
        use(player, level, pos, TTBlocks.WARP_GATE.get());
        // A plain use opens the destinations menu.
        assertInstanceOf(WarpGateDestinationsMenu.class, player.containerMenu);

        player.setShiftKeyDown(true);
        // A second use while sneaking opens the gate's own menu. Sneaking is cleared straight
        // after, so later uses are plain.
        TTLaunch.use(player, pos, ItemStack.EMPTY);
        player.setShiftKeyDown(false);
        WarpGateMenu menu = (WarpGateMenu) player.containerMenu;
        // clickMenuButton returns true only if the menu accepted button id 10, which toggles the
        // lock.
        assertTrue(menu.clickMenuButton(player, 10));

        assertTrue(menu.locked());
        // The lock shows on both the menu and the gate's block entity, so the button wrote through
        // to the machine.
        assertTrue(((WarpGateBlockEntity) level.getBlockEntity(pos)).locked());
        player.closeContainer();
    }

    @Test
    void theRemotePlacerAndAnimationTabletButtonsSetTheirMachines() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos placerPos = new BlockPos(9985, 64, 0);
        use(player, level, placerPos, TTBlocks.REMOTE_PLACER.get());
        RemotePlacerMenu placerMenu = (RemotePlacerMenu) player.containerMenu;
        // Button 3 leaves the placer at distance 4, on the menu and the block entity alike.
        placerMenu.clickMenuButton(player, 3);
        assertEquals(4, placerMenu.distance());
        assertEquals(4, ((RemotePlacerBlockEntity) level.getBlockEntity(placerPos)).distance());

        BlockPos tabletPos = new BlockPos(9990, 64, 0);
        use(player, level, tabletPos, TTBlocks.ANIMATION_TABLET.get());
        AnimationTabletMenu tabletMenu = (AnimationTabletMenu) player.containerMenu;
        // After buttons 2 and then 0, the tablet is not in left-click mode and is in redstone
        // mode, and the menu agrees on left-click.
        tabletMenu.clickMenuButton(player, 2);
        tabletMenu.clickMenuButton(player, 0);
        AnimationTabletBlockEntity tablet = (AnimationTabletBlockEntity) level.getBlockEntity(tabletPos);
        assertFalse(tablet.isLeftClick());
        assertTrue(tablet.isRedstoneMode());
        assertFalse(tabletMenu.leftClick());
        player.closeContainer();

        // The client's copy of the menu finds the machine from the position the server sends.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        buf.writeBlockPos(placerPos);
        // Window id 1 and the player's inventory take the place of what the client holds; the
        // buffer carries only the position.
        RemotePlacerMenu clientMenu = new RemotePlacerMenu(1, player.getInventory(), buf);
        // The first slot's container must be the very block entity at that position.
        assertEquals(level.getBlockEntity(placerPos), clientMenu.slots.getFirst().container);
    }

    @Test
    void theEssentiaFunnelTakesAJarFromTheHandAndGivesItBack() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos funnel = new BlockPos(9995, 64, 0);
        level.setBlock(funnel, TTBlocks.ESSENTIA_FUNNEL.get().defaultBlockState(), 3);
        // The hit is on the funnel's top face, at its centre.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(funnel), Direction.UP, funnel, false);
        ItemStack jar = new ItemStack(TCItems.JAR_OF_ESSENTIA.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, jar);

        // Using the jar on the funnel moves it in and empties the held stack.
        player.gameMode.useItemOn(player, level, jar, InteractionHand.MAIN_HAND, hit);
        assertTrue(jar.isEmpty());
        assertFalse(((EssentiaFunnelBlockEntity) level.getBlockEntity(funnel)).isEmpty());

        // The second use passes the now-empty main hand, and the funnel gives its jar back into
        // the inventory.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        assertTrue(((EssentiaFunnelBlockEntity) level.getBlockEntity(funnel)).isEmpty());
        // Exactly one jar in the inventory shows it came back once.
        assertEquals(1, player.getInventory().countItem(TCItems.JAR_OF_ESSENTIA.get()));
        player.getInventory().clearContent();
    }

    @Test
    void aWandOpensTheCorporealAttractorsFilterWhoseButtonsPickAdultsOrChildren() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9996, 64, 5);
        level.setBlock(pos, TTBlocks.CORPOREAL_ATTRACTOR.get().defaultBlockState(), 3);
        // A plain wood-and-iron wand, with no focus or stored vis set here, is the item used on
        // the attractor.
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);

        TTLaunch.use(player, pos, wand);
        CorporealAttractorMenu menu = (CorporealAttractorMenu) player.containerMenu;
        // Button 1 switches the filter away from adults, on the menu and the attractor alike.
        menu.clickMenuButton(player, 1);

        assertFalse(menu.adults());
        assertFalse(((AttractorBlockEntity) level.getBlockEntity(pos)).adultSearch());
        player.closeContainer();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
