// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity's motion for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundSetEntityMotionPacket(int id) implements Packet<ClientGamePacketListener> {
    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getId());
    }
}
