package garlebex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;


import appeng.api.config.Actionable;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.security.IActionSource;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.client.gui.me.common.MEStorageScreen;
import appeng.core.definitions.AEBlocks;
import appeng.me.cells.BasicCellInventory;
import appeng.menu.me.common.MEStorageMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;
import appeng.parts.reporting.AbstractTerminalPart;

import com.lhy.wcwt.client.WirelessComprehensiveWorkTerminalScreen;


import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.registry.TCItems;

import garlebex.GBLaunch;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.tiles.TileArcaneAssembler;
import garlebex.init.ModItems;

/**
 * Started as the client (a test JVM of its own, see the pom), the launcher has Mixin apply 008's client mixins: a
 * right-click with a filled phial in the essentia terminal's screen hands its essentia to the network (J7): the cursor
 * empties and the deposit packet goes to the server; a crafting job started by a player who lacks its pattern's research
 * is refused and the player's client shows the research gate (J17). The same right-clicks work in the Wireless
 * Comprehensive Work Terminal's screen, and there one with an empty phial over an essentia row fills it from the network;
 * ExtendedAE Plus's key takes the JEI aspect under the mouse as essentia.
 */
class ClientMixinsTest {
    private static final AEssentiaKey IGNIS = AEssentiaKey.of(ResourceLocation.fromNamespaceAndPath("thaumcraft", "ignis"));
    /** The middle of the terminal grid's first slot, where the network's one entry, ignis, shows. */
    private static final int IGNIS_ROW_X = 17;
    private static final int IGNIS_ROW_Y = 26;

    @Test
    void aRightClickWithAFilledPhialInTheTerminalScreenDepositsIt() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos base = new BlockPos(8200, 64, 0);
        level.setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        ItemStack item = new ItemStack(ModItems.ESSENTIA_TERMINAL_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false)));
        AbstractTerminalPart terminal = (AbstractTerminalPart) ((CableBusBlockEntity) level.getBlockEntity(base.above())).getPart(Direction.DOWN);
        terminal.onUseWithoutItem(player, Vec3.atCenterOf(base.above()));
        var menu = player.containerMenu;
        assertTrue(MenuScreens.create(menu.getType(), menu, player.getInventory(), Component.literal("Essentia Terminal")));
        ItemStack phial = new ItemStack(TCItems.PHIAL_OF_ESSENTIA.get());
        ((IEssentiaContainerItem) phial.getItem()).setAspects(phial, new AspectList().add(Aspect.FIRE, 8));
        menu.setCarried(phial);

        MEStorageScreen<?> screen = assertInstanceOf(MEStorageScreen.class, Minecraft.getInstance().screen);
        assertTrue(screen.mouseClicked(100, 50, 1));
        assertTrue(menu.getCarried().isEmpty());
    }

    @Test
    void inTheWirelessWorkTerminalsScreenAFilledPhialIsDepositedAndAnEmptyOneOverTheIgnisRowFilled() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ItemStack terminal = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("wcwt", "wireless_comprehensive_work_terminal")));
        var screen = assertInstanceOf(WirelessComprehensiveWorkTerminalScreen.class, openOnTwentyIgnis(player, new BlockPos(8200, 64, 16), terminal));
        MEStorageMenu menu = screen.getMenu();

        ItemStack phial = new ItemStack(TCItems.PHIAL_OF_ESSENTIA.get());
        ((IEssentiaContainerItem) phial.getItem()).setAspects(phial, new AspectList().add(Aspect.FIRE, 8));
        menu.setCarried(phial);
        assertTrue(screen.mouseClicked(10, 10, 1));
        assertTrue(menu.getCarried().isEmpty());

        int x = screen.getGuiLeft() + IGNIS_ROW_X;
        int y = screen.getGuiTop() + IGNIS_ROW_Y;
        player.getInventory().clearContent();
        menu.setCarried(new ItemStack(TCItems.GLASS_PHIAL.get()));
        screen.render(new GuiGraphics(Minecraft.getInstance()), x, y, 0.0F);
        assertTrue(screen.mouseClicked(x, y, 1));
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(12, menu.getHost().getInventory().getAvailableStacks().get(IGNIS));
        ItemStack filled = player.getInventory().getItem(0);
        assertEquals(8, ((IEssentiaContainerItem) filled.getItem()).getAspects(filled).getAmount(Aspect.FIRE));
    }

    /** ExtendedAE Plus's key over the ignis row of the wireless essentia terminal's screen takes JEI's aspect there as ignis essentia. */
    @Test
    void extendedAEPlusesKeyOverTheIgnisAspectTakesItAsIgnisEssentia() throws Exception {
        ServerPlayer player = GBLaunch.player();
        var screen = openOnTwentyIgnis(player, new BlockPos(8200, 64, 24), new ItemStack(ModItems.WIRELESS_ESSENTIA_TERMINAL.get()));
        Minecraft minecraft = Minecraft.getInstance();
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.onMove(minecraft.getWindow().getWindow(), (screen.getGuiLeft() + IGNIS_ROW_X) * scale, (screen.getGuiTop() + IGNIS_ROW_Y) * scale);
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_Y, 0, GLFW.GLFW_PRESS, 0);
        minecraft.keyboardHandler.keyPress(minecraft.getWindow().getWindow(), GLFW.GLFW_KEY_Y, 0, GLFW.GLFW_RELEASE, 0);
        assertEquals(IGNIS.getDisplayName().getString() + " x1", minecraft.gui.getOverlayMessage().getString());
    }

    /** The player links the wireless terminal at an access point of a network holding 20 ignis, opens it near the point and the screen opens on his client. */
    private static MEStorageScreen<?> openOnTwentyIgnis(ServerPlayer player, BlockPos access, ItemStack terminal) throws Exception {
        ItemStack cell = new ItemStack(ModItems.ESSENTIA_CELL_1K.get());
        BasicCellInventory.createInventory(cell, null).insert(IGNIS, 20, Actionable.MODULATE, IActionSource.empty());
        GBLaunch.network(player, access.east(), cell);
        GBLaunch.place(player, access, AEBlocks.WIRELESS_ACCESS_POINT);
        GBLaunch.use(player, access, terminal, Direction.UP);
        player.closeContainer();
        player.teleportTo(access.getX() + 2.5, access.getY(), access.getZ() + 0.5);
        player.gameMode.useItem(player, GBLaunch.level(), terminal, InteractionHand.MAIN_HAND);
        var menu = player.containerMenu;
        assertTrue(MenuScreens.create(menu.getType(), menu, player.getInventory(), Component.literal("Wireless terminal")));
        return assertInstanceOf(MEStorageScreen.class, Minecraft.getInstance().screen);
    }

    /** J17: the player asks the arcane terminal (JEI's transfer with Ctrl) for a craft whose pattern needs research he lacks, and presses Start. */
    @Test
    void aPlayersCraftingJobNeedingResearchTheyLackIsRefused() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8200, 64, 8);
        GBLaunch.network(player, pos.east());
        GBLaunch.place(player, pos, ModItems.ARCANE_ASSEMBLER_ITEM.get());
        CraftConfirmMenu confirm = GBLaunch.askForTheCoresComponent(player, pos, new AspectList().add(Aspect.FIRE, 3));

        // The player's own client, in its level, gets what the server sends him.
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), player.getGameProfile());
        try {
            confirm.startJob();
        } finally {
            minecraft.player = null;
        }
        assertFalse(confirm.getSubmitResult().successful());
        assertEquals(CraftingSubmitErrorCode.CPU_BUSY, confirm.getSubmitResult().errorCode());
        assertTrue(ResearchGateOverlay.hasResearchGateError());
        ICraftingService crafting = ((TileArcaneAssembler) level.getBlockEntity(pos)).getGridNode(null).getGrid().getService(ICraftingService.class);
        assertTrue(crafting.submitJob(confirm.getPlans().getFirst(), null, null, false, IActionSource.empty()).successful());
    }
}
