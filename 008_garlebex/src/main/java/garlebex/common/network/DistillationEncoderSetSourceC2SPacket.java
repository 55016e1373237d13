/*
 * Client-to-server request that sets the source item of the distillation pattern encoder the
 * player has open. The stack may be empty because the optional stack codec is used. On the main
 * thread, the server ignores the request unless the open menu has the same id and is that encoder,
 * then passes the stack to setSourceItemOnServer.
 */
package garlebex.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.common.container.ContainerDistillationPatternEncoder;

/**
 * 客户端→服务器：设置蒸馏编码器的源物品。
 */
public record DistillationEncoderSetSourceC2SPacket(int containerId, ItemStack stack) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DistillationEncoderSetSourceC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(GarleBex.id("de_set_source"));

    /**
     * Encodes the menu id as a var-int, then the stack, and decodes in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DistillationEncoderSetSourceC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, DistillationEncoderSetSourceC2SPacket::containerId,
                    ItemStack.OPTIONAL_STREAM_CODEC, DistillationEncoderSetSourceC2SPacket::stack,
                    DistillationEncoderSetSourceC2SPacket::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleOnServer(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A stale id means the menu was closed or replaced after sending, so the request is
            // dropped.
            if (ctx.player().containerMenu.containerId != containerId) return;
            if (!(ctx.player().containerMenu instanceof ContainerDistillationPatternEncoder menu)) return;
            menu.setSourceItemOnServer(stack);
        });
    }
}
