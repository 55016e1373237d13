// Stand-in for Minecraft's ClientboundEntityEventPacket: an entity status byte for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundEntityEventPacket(int id, byte eventId) implements Packet<ClientGamePacketListener> {
    public ClientboundEntityEventPacket(Entity entity, byte eventId) {
        this(entity.getId(), eventId);
    }
}
