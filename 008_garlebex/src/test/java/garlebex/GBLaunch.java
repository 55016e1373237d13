package garlebex;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

/** Loads the mods once through the launcher, as a server start does, and joins one player; shared by the 008 tests. */
public final class GBLaunch {
    private static Launcher launcher;
    private static ServerPlayer player;

    private GBLaunch() {
    }

    public static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (launcher == null) {
            launcher = new Launcher(Dist.DEDICATED_SERVER, System.out);
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
        }
        return player;
    }

    /** Runs the server for that many ticks (block entities tick with their levels). */
    public static void tick(int ticks) throws ReflectiveOperationException {
        player();
        launcher.tick(ticks);
    }

    public static ServerLevel level() throws ReflectiveOperationException {
        player();
        return launcher.getServer().overworld();
    }
}
