// Stand-in for NeoForge's ServerStoppedEvent: posted on the game bus as the stand-in server goes through that stage.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
