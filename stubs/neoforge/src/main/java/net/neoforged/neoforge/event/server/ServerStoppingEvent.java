// Stand-in for NeoForge's ServerStoppingEvent: posted on the game bus as the stand-in server goes through that stage.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
