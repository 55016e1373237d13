// Stand-in for NeoForge's ServerStartingEvent: posted on the game bus as the stand-in server goes through that stage.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
