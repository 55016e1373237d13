package tb;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

/** Loads the mods once through the launcher, as a server start does, and joins one player; shared by the 009 tests. */
public final class TBLaunch {
    private static ServerPlayer player;

    private TBLaunch() {
    }

    public static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (player == null) {
            Launcher launcher = new Launcher(Dist.DEDICATED_SERVER, System.out);
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
            // The spawn he joins at has ground under it, as a world's has, so he does not fall out of the world.
            player.serverLevel().setBlock(player.blockPosition().below(), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        }
        return player;
    }
}
