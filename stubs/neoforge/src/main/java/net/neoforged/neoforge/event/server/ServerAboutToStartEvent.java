// Stand-in for NeoForge's ServerAboutToStartEvent: posted on the game bus as the stand-in server goes through that stage.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
