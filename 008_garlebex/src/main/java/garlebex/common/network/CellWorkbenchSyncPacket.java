/*
 * Server-to-client message carrying the complete, ordered partition list of a cell workbench.
 * CellWorkbenchC2SPacket's server handler sends it through sendToClient. On arrival the list is
 * handed to the cell workbench screen, but only if that screen is the one currently open.
 */
package garlebex.common.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.common.container.GuiEssentiaCellWorkbench;

/**
 * S→C：同步单元格工作台的分区过滤列表。
 */
public record CellWorkbenchSyncPacket(List<ResourceLocation> partitions) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CellWorkbenchSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(GarleBex.id("cell_workbench_sync"));

    /**
     * Hand-written codec: a var-int count followed by each id in list order, and the decoder reads
     * them back the same way. For example, two partitions are written as the count 2 followed by
     * the two encoded ids.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CellWorkbenchSyncPacket> STREAM_CODEC = StreamCodec.of(
            (net.minecraft.network.RegistryFriendlyByteBuf buf, CellWorkbenchSyncPacket pkt) -> {
                buf.writeVarInt(pkt.partitions.size());
                for (ResourceLocation rl : pkt.partitions) {
                    ResourceLocation.STREAM_CODEC.encode(buf, rl);
                }
            },
            buf -> {
                int n = buf.readVarInt();
                // The count is read from the buffer and also sets the list's starting capacity.
                List<ResourceLocation> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    list.add(ResourceLocation.STREAM_CODEC.decode(buf));
                }
                return new CellWorkbenchSyncPacket(list);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void sendToClient(ServerPlayer player, List<ResourceLocation> partitions) {
        // The list passed in becomes the packet's field as is.
        PacketDistributor.sendToPlayer(player, new CellWorkbenchSyncPacket(partitions));
    }

    public void handleOnClient(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // If the player has left the workbench screen before the packet arrives, the update is
            // ignored. Only the screen type is checked, not a menu id.
            if (Minecraft.getInstance().screen instanceof GuiEssentiaCellWorkbench gui) {
                gui.updatePartitions(partitions);
            }
        });
    }
}
