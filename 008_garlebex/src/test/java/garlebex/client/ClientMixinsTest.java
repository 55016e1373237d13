package garlebex.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.client.gui.me.common.MEStorageScreen;
import appeng.parts.reporting.AbstractTerminalPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.registry.TCItems;

import garlebex.init.ModItems;

/**
 * Started as the client (a test JVM of its own, see the pom), the launcher has Mixin apply 008's client mixins: a
 * right-click with a filled phial in the essentia terminal's screen hands its essentia to the network (J7): the cursor
 * empties and the deposit packet goes to the server.
 */
class ClientMixinsTest {
    @Test
    void aRightClickWithAFilledPhialInTheTerminalScreenDepositsIt() throws Exception {
        Launcher launcher = new Launcher(Dist.CLIENT, new PrintStream(OutputStream.nullOutputStream()));
        launcher.load();
        launcher.startServer();
        ServerPlayer player = launcher.joinPlayer("tester");
        ServerLevel level = launcher.getServer().overworld();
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
}
