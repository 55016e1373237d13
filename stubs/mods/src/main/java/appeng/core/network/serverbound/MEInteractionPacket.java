// Stand-in for AE2's MEInteractionPacket: a click in a terminal's storage area, sent to the server's menu.
package appeng.core.network.serverbound;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import appeng.helpers.InventoryAction;
import appeng.menu.me.common.MEStorageMenu;

public record MEInteractionPacket(int containerId, long serial, InventoryAction action) implements CustomPacketPayload {
    public static final Type<MEInteractionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ae2", "me_interaction"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MEInteractionPacket> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        buf.writeVarInt(p.containerId);
        buf.writeLong(p.serial);
        buf.writeVarInt(p.action.ordinal());
    }, buf -> new MEInteractionPacket(buf.readVarInt(), buf.readLong(), InventoryAction.values()[buf.readVarInt()]));

    @Override
    public Type<MEInteractionPacket> type() {
        return TYPE;
    }

    /** On the server: the player's open terminal menu, if it is still the one clicked, handles the click. */
    public void handleOnServer(IPayloadContext context) {
        if (context.player().containerMenu instanceof MEStorageMenu menu && menu.containerId == containerId) {
            menu.handleInteraction(serial, action);
        }
    }
}
