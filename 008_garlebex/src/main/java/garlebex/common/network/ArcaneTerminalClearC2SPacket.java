/*
 * Client-to-server request for the arcane crafting terminal, carrying a menu id, an action code
 * and a flag. The server handler runs on the main thread. It checks that the player still has that
 * same menu open and that it is the terminal, then either moves the grid back to the network or
 * sets the clear-on-close option. The flag is read only by action 1.
 */
package garlebex.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.common.container.ContainerArcaneCraftingTerminal;

/**
 * C->S: 奥术合成终端的清空操作。
 * action 0=将合成网格存回网络，1=设置关闭时清空，flag 为该设置的开关。
 */
public record ArcaneTerminalClearC2SPacket(int containerId, int action, boolean flag) implements CustomPacketPayload {

    public static final int ACTION_STASH = 0;
    public static final int ACTION_SET_CLEAR_ON_CLOSE = 1;

    public static final CustomPacketPayload.Type<ArcaneTerminalClearC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(GarleBex.id("arcane_terminal_clear"));

    /**
     * Encodes the menu id and action as var-ints, then the flag as one boolean. The order here is
     * also the decode order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArcaneTerminalClearC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ArcaneTerminalClearC2SPacket::containerId,
                    ByteBufCodecs.VAR_INT, ArcaneTerminalClearC2SPacket::action,
                    ByteBufCodecs.BOOL, ArcaneTerminalClearC2SPacket::flag,
                    ArcaneTerminalClearC2SPacket::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleOnServer(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Drops a packet aimed at a menu the player has since closed or replaced.
            if (ctx.player().containerMenu.containerId != containerId) return;
            if (!(ctx.player().containerMenu instanceof ContainerArcaneCraftingTerminal menu)) return;
            // Any other action value matches no case and does nothing.
            switch (action) {
                case ACTION_STASH -> menu.clearGridToNetworkOnServer();
                case ACTION_SET_CLEAR_ON_CLOSE -> menu.setClearOnClose(flag);
            }
        });
    }
}
