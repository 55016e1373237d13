// Stand-in for Minecraft's ClientPacketListener: the client's connection to a server; the stand-in client is never connected.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
