package thaumcraft.common.items;

import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

/** Loads the mod once through the launcher, as a server start does, and joins one player. */
final class TCLaunch {
    private static Launcher launcher;
    private static ServerPlayer player;

    private TCLaunch() {
    }

    static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (launcher == null) {
            launcher = new Launcher(Dist.DEDICATED_SERVER, new PrintStream(OutputStream.nullOutputStream()));
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
        }
        return player;
    }
}
