package thaumcraft.celestial;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Loads the mods once through the launcher, as a server start does, and joins one player; shared by the 010 tests. */
public final class CelestialLaunch {
    private static Launcher launcher;
    private static ServerPlayer player;

    private CelestialLaunch() {
    }

    public static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (launcher == null) {
            launcher = new Launcher(Dist.DEDICATED_SERVER, System.out);
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
            // The spawn he joins at has ground under it, as a world's has, so he does not fall out of the world.
            player.serverLevel().setBlock(player.blockPosition().below(), Blocks.STONE.defaultBlockState(), 3);
        } else if (!player.isAlive()) {
            // A tester an earlier test let die (a boss's blow can throw him off its floor) respawns, as a player does from the death screen.
            player = launcher.respawnPlayer(player);
        }
        return player;
    }

    public static synchronized Launcher launcher() throws ReflectiveOperationException {
        player();
        return launcher;
    }

    public static ServerLevel level() throws ReflectiveOperationException {
        return launcher().getServer().overworld();
    }

    /** Lays stone in the air cells of the square of the radius below the feet position, for what must stand there now that entities fall. */
    public static void floor(ServerLevel level, BlockPos feet, int radius) {
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-radius, -1, -radius), feet.offset(radius, -1, radius))) {
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    /** The context of a payload the player's client sends; its work runs at once. */
    public static IPayloadContext from(ServerPlayer player) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
    }
}
