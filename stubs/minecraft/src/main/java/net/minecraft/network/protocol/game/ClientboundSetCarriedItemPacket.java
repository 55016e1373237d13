// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: the selected hotbar slot for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientGamePacketListener> {
}
