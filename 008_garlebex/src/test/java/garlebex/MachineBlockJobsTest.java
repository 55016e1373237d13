/*
 * Runs four machine blocks on the server and player that GBLaunch shares, each at its own z along
 * x 8040. The workbench's partition packet and a card click change the cell it holds. Shift-using
 * a certus quartz wrench turns a vibration chamber into its item. The infusion monitor takes a
 * Thaumonomicon and needs a powered network before it reports risk. A wand holding the wrench
 * focus takes apart an infusion provider and spends vis doing so. Blocks are set with flag 3, and
 * most clicks go through use on a block's top face with whatever is in the main hand.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.core.definitions.AEItems;
import appeng.me.cells.BasicCellInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

import garlebex.common.container.ContainerEssentiaCellWorkbench;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.items.ItemEssentiaCell;
import garlebex.common.network.CellWorkbenchC2SPacket;
import garlebex.common.tiles.TileEssentiaCellWorkbench;
import garlebex.common.tiles.TileInfusionMonitor;
import garlebex.init.ModBlocks;
import garlebex.init.ModItems;

/**
 * The machine blocks as a player meets them: the cell workbench's partition editor (J4), the infusion monitor (J21),
 * the AE wrench focus (J22) and the wrench pickup (J23).
 */
class MachineBlockJobsTest {
    private static final ResourceLocation IGNIS = ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis");
    private static final ResourceLocation AQUA = ResourceLocation.fromNamespaceAndPath("thaumcraft", "aqua");

    /**
     * The click hits the block's top face with the stack currently in the main hand, so each
     * caller sets or empties that hand first.
     */
    private static void use(ServerPlayer player, BlockPos pos) throws Exception {
        player.gameMode.useItemOn(player, GBLaunch.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void theWorkbenchMenuPartitionsItsCellSoTheCellRefusesOtherAspects() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8040, 64, 0);
        level.setBlock(pos, ModBlocks.ESSENTIA_CELL_WORKBENCH.get().defaultBlockState(), 3);
        TileEssentiaCellWorkbench workbench = (TileEssentiaCellWorkbench) level.getBlockEntity(pos);
        // The cell is put straight into the workbench's cell slot before the menu is opened.
        workbench.getCellInventory().setStackInSlot(0, new ItemStack(ModItems.ESSENTIA_CELL_1K.get()));
        // An empty hand makes the click open the workbench's menu instead of using an item on it.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(player, pos);
        ContainerEssentiaCellWorkbench menu = (ContainerEssentiaCellWorkbench) player.containerMenu;

        // The partition is read straight after sending, so these assertions rely on the packet
        // having been handled by the time sendToServer returns.
        PacketDistributor.sendToServer(new CellWorkbenchC2SPacket(menu.containerId, CellWorkbenchC2SPacket.ACTION_ADD, AQUA, AQUA));

        ItemStack cell = workbench.getCell();
        assertEquals(List.of(AQUA), ItemEssentiaCell.getPartitionAspects(cell));
        BasicCellInventory inv = BasicCellInventory.createInventory(cell, null);
        // insert returns the amount it accepted: 0 of the 10 ignis against the aqua partition, and
        // all 10 of the aqua.
        assertEquals(0, inv.insert(AEssentiaKey.of(IGNIS), 10, Actionable.MODULATE, IActionSource.empty()));
        assertEquals(10, inv.insert(AEssentiaKey.of(AQUA), 10, Actionable.MODULATE, IActionSource.empty()));

        // A capacity card clicked into the first upgrade slot goes into the cell.
        menu.setCarried(AEItems.CAPACITY_CARD.stack());
        // The cell is fetched again from the workbench, and exactly one capacity card is read back
        // from it.
        menu.clicked(37, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(1, ((ItemEssentiaCell) cell.getItem()).getUpgrades(workbench.getCell()).getInstalledUpgrades(AEItems.CAPACITY_CARD));
    }

    @Test
    void shiftUsingAWrenchPicksUpAMachineAsItsItem() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8040, 64, 4);
        level.setBlock(pos, ModBlocks.ESSENTIA_VIBRATION_CHAMBER.get().defaultBlockState(), 3);
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", "certus_quartz_wrench"))));
        // Sneaking lasts only for this one use and is undone in finally, because later tests get
        // the same shared player.
        player.setShiftKeyDown(true);
        try {
            use(player, pos);
        } finally {
            player.setShiftKeyDown(false);
        }
        assertTrue(level.getBlockState(pos).isAir());
        assertTrue(player.getInventory().contains(new ItemStack(ModItems.ESSENTIA_VIBRATION_CHAMBER_ITEM.get())));
    }

    @Test
    void theMonitorWithItsBookAndAPoweredNetworkReportsTheRiskOfTheNearestMatrix() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8040, 64, 8);
        // The matrix is 4 blocks east of the monitor, and the monitor is expected to find it at
        // tier 1.
        level.setBlock(pos.offset(4, 0, 0), TCBlocks.INFUSION_MATRIX.get().defaultBlockState(), 3);
        level.setBlock(pos, ModBlocks.INFUSION_MONITOR.get().defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.THAUMONOMICON.get()));
        // Using the book on the monitor takes it from the hand and sets the block's BOOK property.
        use(player, pos);
        assertTrue(player.getMainHandItem().isEmpty());
        assertTrue(level.getBlockState(pos).getValue(ModBlocks.BOOK));

        // The messages are cleared so that entry 0 is the reply to the next use.
        player.receivedMessages.clear();
        use(player, pos);
        // With the book in place but no network attached yet, the monitor answers with this fixed
        // text.
        assertEquals("§7韵魔观测器: 需要接入 AE 网络供能", player.receivedMessages.get(0).getString());

        // The network has no cells; its energy cell stands directly west of the monitor, with the
        // drive on top.
        GBLaunch.network(player, pos.west());
        // After 200 ticks the monitor's NETWORK property is set and its cached risk has been
        // filled in.
        GBLaunch.tick(200);
        assertTrue(level.getBlockState(pos).getValue(ModBlocks.NETWORK));
        TileInfusionMonitor.RiskData risk = ((TileInfusionMonitor) level.getBlockEntity(pos)).getCachedRisk();
        assertTrue(risk.found());
        assertEquals(1, risk.tier());
        player.receivedMessages.clear();
        use(player, pos);
        // Once powered, the monitor answers with a line that begins with this prefix instead.
        assertTrue(player.receivedMessages.get(0).getString().startsWith("注魔风险: "));
    }

    @Test
    void theWrenchFocusInstalledInAWandDisassemblesTheProviderThePlayerLooksAtForVis() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8040, 64, 16);
        level.setBlock(pos, ModBlocks.INFUSION_PROVIDER.get().defaultBlockState(), 3);
        player.getInventory().clearContent();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        wandItem.storeVis(wand, Aspect.AIR, 1000);
        wandItem.storeVis(wand, Aspect.FIRE, 1000);
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.FOCUS_AEWRENCH.get()));
        // Using the focus from the off hand installs it into the wand in the main hand, which
        // leaves the off hand empty.
        player.gameMode.useItem(player, level, player.getOffhandItem(), InteractionHand.OFF_HAND);
        assertTrue(wandItem.getFocus(wand).is(ModItems.FOCUS_AEWRENCH.get()));
        assertTrue(player.getOffhandItem().isEmpty());

        // The player stands 2.5 blocks north of the provider's centre with his feet one block
        // lower. Yaw 0 faces south, toward +z, and pitch 0 is level, so he looks at the provider's
        // north face.
        player.teleportTo(pos.getX() + 0.5, pos.getY() - 1.0, pos.getZ() - 2.5);
        GBLaunch.stand(player);
        player.setYRot(0.0F);
        player.setXRot(0.0F);
        // A sneaking use on the north face, the face turned toward the player, takes the provider
        // apart. The block becomes air and the provider's item goes into the inventory.
        GBLaunch.sneakUse(player, pos, wand, Direction.NORTH);
        assertTrue(level.getBlockState(pos).isAir());
        assertTrue(player.getInventory().contains(new ItemStack(ModItems.INFUSION_PROVIDER_ITEM.get())));
        // Both the fire and the air vis end below 1000, so the focus spends some of each.
        assertTrue(wandItem.getVis(wand, Aspect.FIRE) < 1000 && wandItem.getVis(wand, Aspect.AIR) < 1000);
    }
}
