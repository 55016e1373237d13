// Stand-in for Minecraft's Packet: a vanilla packet (sent nowhere by the stand-in server).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
