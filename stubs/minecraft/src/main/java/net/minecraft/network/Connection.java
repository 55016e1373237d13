// Stand-in for Minecraft's Connection: a connection with no socket; its channel is a marker while connected.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private Object channel = new Object();

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    /** Non-null until the connection is closed. */
    public Object channel() {
        return channel;
    }

    public boolean isConnected() {
        return channel != null;
    }

    public void disconnect() {
        channel = null;
    }
}
