package thaumcraft.common.items;

import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

/** Loads the mod once through the launcher, as a server start does (the client's with neoforge.dist=CLIENT), and joins one player; shared by the 001 tests. */
public final class TCLaunch {
    private static Launcher launcher;
    private static ServerPlayer player;

    private TCLaunch() {
    }

    public static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (launcher == null) {
            launcher = new Launcher("CLIENT".equals(System.getProperty("neoforge.dist")) ? Dist.CLIENT : Dist.DEDICATED_SERVER,
                    new PrintStream(OutputStream.nullOutputStream()));
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
            // The spawn he joins at has ground under it, as a world's has, so he does not fall out of the world.
            player.serverLevel().setBlock(player.blockPosition().below(), Blocks.STONE.defaultBlockState(), 3);
        } else if (!player.isAlive()) {
            // A tester an earlier test let die respawns, as a player does from the death screen.
            player = launcher.respawnPlayer(player);
        }
        return player;
    }

    public static synchronized Launcher launcher() throws ReflectiveOperationException {
        player();
        return launcher;
    }

    /** The player uses the stack in the main hand on that face of the block at pos, as the server takes a click on a block. */
    public static void use(ServerPlayer player, BlockPos pos, ItemStack stack, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** The same, on the top of the block. */
    public static void use(ServerPlayer player, BlockPos pos, ItemStack stack) {
        use(player, pos, stack, Direction.UP);
    }

    /** Lays stone in the air cells of the square of the radius below the feet position, for what must stand there now that entities fall. */
    public static void floor(ServerLevel level, BlockPos feet, int radius) {
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-radius, -1, -radius), feet.offset(radius, -1, radius))) {
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    /** The player takes the stack from his inventory and puts it into the open menu's slot with two clicks, as the container screen sends them. */
    public static void putIn(ServerPlayer player, ItemStack stack, int slot) {
        player.getInventory().setItem(9, stack);
        AbstractContainerMenu menu = player.containerMenu;
        for (Slot from : menu.slots) {
            if (from.container == player.getInventory() && from.getContainerSlot() == 9) {
                menu.clicked(from.index, 0, ClickType.PICKUP, player);
                menu.clicked(slot, 0, ClickType.PICKUP, player);
                return;
            }
        }
        throw new IllegalStateException("the menu shows no inventory");
    }

    /** Lets time pass, a second at a time for at most the given seconds, with random ticks sped up by the game rule, until the condition holds. */
    public static void randomTicksUntil(ServerLevel level, java.util.function.BooleanSupplier done, int seconds) throws ReflectiveOperationException {
        level.getGameRules().set(net.minecraft.world.level.GameRules.RULE_RANDOMTICKING, 1024);
        try {
            for (int second = 0; second < seconds && !done.getAsBoolean(); second++) {
                launcher().tick(20);
            }
        } finally {
            level.getGameRules().set(net.minecraft.world.level.GameRules.RULE_RANDOMTICKING, 3);
        }
    }

    /** The context of a payload the player's client sends; its work runs at once. */
    public static net.neoforged.neoforge.network.handling.IPayloadContext from(ServerPlayer player) {
        return new net.neoforged.neoforge.network.handling.IPayloadContext() {
            @Override
            public net.minecraft.world.entity.player.Player player() {
                return player;
            }

            @Override
            public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return java.util.concurrent.CompletableFuture.completedFuture(null);
            }
        };
    }
}
