// Stand-in for NeoForge's ServerStartedEvent: posted on the game bus as the stand-in server goes through that stage.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
