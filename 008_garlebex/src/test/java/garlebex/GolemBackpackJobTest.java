package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.networking.IGrid;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.client.gui.me.common.MEStorageScreen;
import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;

import thaumcraft.common.blockentities.CrucibleBlockEntity;
import thaumcraft.common.entities.golem.GolemType;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.items.GolemItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;

import garlebex.common.entities.GolemBackpackHandler;
import garlebex.init.ModItems;

/**
 * A gathering golem wearing a backpack linked at an AE network's wireless access point deposits what it carries into the network (J24);
 * a liquid golem wearing one pulls the fluid its filter names from the network into its home tank. Started as the client (see the pom), so
 * that the terminal's screen opens on the player's client.
 */
class GolemBackpackJobTest {
    /** A wooden golem at home, given that core and a backpack the player links at the access point, by the player's hand. */
    private static ThaumcraftGolemEntity golemWithLinkedBackpack(ServerPlayer player, BlockPos access, BlockPos home, int core) throws Exception {
        ThaumcraftGolemEntity golem = TCEntityTypes.GOLEM.get().create(GBLaunch.level());
        golem.configure(GolemType.WOOD, false, player, home, Direction.UP);
        golem.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        GBLaunch.level().addFreshEntity(golem);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GolemItems.itemForCore(core)));
        player.interactOn(golem, InteractionHand.MAIN_HAND);

        ItemStack backpack = new ItemStack(ModItems.GOLEM_WIFI_BACKPACK.get());
        GBLaunch.use(player, access, backpack, Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, backpack);
        // Sneaking, so that the golem's own menu does not take the click.
        player.setShiftKeyDown(true);
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        assertTrue(GolemBackpackHandler.hasBackpack(golem));
        return golem;
    }

    @Test
    void aGatherGolemWithALinkedBackpackDepositsItsLoadIntoTheNetwork() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos access = new BlockPos(8070, 64, 0);
        GBLaunch.network(player, access.east(), AEItems.ITEM_CELL_1K.stack());
        GBLaunch.place(player, access, AEBlocks.WIRELESS_ACCESS_POINT);

        ThaumcraftGolemEntity golem = golemWithLinkedBackpack(player, access, access.offset(0, 0, 6), ThaumcraftGolemEntity.CORE_GATHER);
        golem.setCarried(new ItemStack(Items.DIAMOND, 5));
        GBLaunch.tick(1);
        assertTrue(golem.carried().isEmpty());
        IGrid grid = ((WirelessAccessPointBlockEntity) level.getBlockEntity(access)).getMainNode().getGrid();
        assertEquals(5, grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(new ItemStack(Items.DIAMOND))));
    }

    @Test
    void aLiquidGolemWithALinkedBackpackPullsWaterABucketPouredIntoTheTerminalIntoItsHomeCrucible() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos access = new BlockPos(8070, 64, 20);
        GBLaunch.network(player, access.east(), AEItems.FLUID_CELL_1K.stack());
        GBLaunch.place(player, access, AEBlocks.WIRELESS_ACCESS_POINT);
        GBLaunch.place(player, access.west(), ModItems.ESSENTIA_TERMINAL_ITEM.get());
        GBLaunch.use(player, access.west(), ItemStack.EMPTY, Direction.DOWN);
        // The terminal's screen opens on his client; a click with the bucket in its storage area pours it in.
        MEStorageMenu terminal = (MEStorageMenu) player.containerMenu;
        assertTrue(MenuScreens.create(terminal.getType(), terminal, player.getInventory(), Component.literal("Essentia Terminal")));
        MEStorageScreen<?> screen = assertInstanceOf(MEStorageScreen.class, Minecraft.getInstance().screen);
        terminal.setCarried(new ItemStack(Items.WATER_BUCKET));
        assertTrue(screen.mouseClicked(screen.getGuiLeft() + 60, screen.getGuiTop() + 40, 0));
        assertTrue(terminal.getCarried().is(Items.BUCKET));
        IGrid grid = ((WirelessAccessPointBlockEntity) level.getBlockEntity(access)).getMainNode().getGrid();
        assertEquals(1000, grid.getStorageService().getInventory().getAvailableStacks().get(AEFluidKey.of(Fluids.WATER)));
        player.closeContainer();

        BlockPos home = access.offset(0, 0, 6);
        level.setBlock(home.below(), TCBlocks.CRUCIBLE.get().defaultBlockState(), Block.UPDATE_ALL);
        ThaumcraftGolemEntity golem = golemWithLinkedBackpack(player, access, home, ThaumcraftGolemEntity.CORE_LIQUID);
        // The water bucket goes into the golem's fluid filter slot by a click in its menu, opened within reach.
        player.teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 2.5);
        GBLaunch.stand(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        player.containerMenu.setCarried(new ItemStack(Items.WATER_BUCKET));
        player.containerMenu.clicked(0, 0, ClickType.PICKUP, player);
        player.closeContainer();

        GBLaunch.tick(40);
        assertEquals(1000, ((CrucibleBlockEntity) level.getBlockEntity(home.below())).water());
        assertEquals(0, grid.getStorageService().getInventory().getAvailableStacks().get(AEFluidKey.of(Fluids.WATER)));
    }
}
