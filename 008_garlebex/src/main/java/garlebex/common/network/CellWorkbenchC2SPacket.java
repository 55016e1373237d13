/*
 * Client-to-server requests that edit a cell workbench's partition filter, which is a list of
 * aspect ids. The static helpers run on the client and address the local player's currently open
 * menu. They fill unused aspect fields with a placeholder id so both ids can always be encoded. On
 * the server, handleOnServer checks that the menu still matches, runs the action, and replies with
 * a CellWorkbenchSyncPacket carrying the full partition list after an explicit request or a
 * change.
 */
package garlebex.common.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.common.container.ContainerEssentiaCellWorkbench;

/**
 * C→S：请求、添加、删除、替换或清空单元格工作台的分区过滤。
 * aspectA 为目标要素，替换时 aspectB 为新要素。
 */
public record CellWorkbenchC2SPacket(int containerId, int action, ResourceLocation aspectA, ResourceLocation aspectB)
        implements CustomPacketPayload {

    public static final int ACTION_REQUEST = 0;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_REPLACE = 3;
    public static final int ACTION_CLEAR = 4;
    /** 将当前单元内所有要素添加为分区 */
    public static final int ACTION_PARTITION_TO_CONTENTS = 5;

    /**
     * Placeholder for aspect fields an action does not use. The server reads aspectA only for add,
     * remove and replace, and aspectB only for replace.
     */
    private static final ResourceLocation EMPTY = ResourceLocation.withDefaultNamespace("empty");

    public static final CustomPacketPayload.Type<CellWorkbenchC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(GarleBex.id("cell_workbench_c2s"));

    /**
     * Wire order is menu id, action, aspectA, aspectB, each decoded in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CellWorkbenchC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CellWorkbenchC2SPacket::containerId,
                    ByteBufCodecs.VAR_INT, CellWorkbenchC2SPacket::action,
                    ResourceLocation.STREAM_CODEC, CellWorkbenchC2SPacket::aspectA,
                    ResourceLocation.STREAM_CODEC, CellWorkbenchC2SPacket::aspectB,
                    CellWorkbenchC2SPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void send(int action, ResourceLocation a, ResourceLocation b) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Uses the id of whatever menu is open at send time, and the server ignores the request if
        // that menu has changed by the time it arrives.
        PacketDistributor.sendToServer(new CellWorkbenchC2SPacket(
                player.containerMenu.containerId, action, a, b));
    }

    public static void sendRequestPartitions() {
        send(ACTION_REQUEST, EMPTY, EMPTY);
    }

    public static void sendAddAspect(ResourceLocation aspect) {
        send(ACTION_ADD, aspect, EMPTY);
    }

    public static void sendRemoveAspect(ResourceLocation aspect) {
        send(ACTION_REMOVE, aspect, EMPTY);
    }

    public static void sendReplaceAspect(ResourceLocation from, ResourceLocation to) {
        // The aspect to replace travels as aspectA and its replacement as aspectB.
        send(ACTION_REPLACE, from, to);
    }

    public static void sendClear() {
        send(ACTION_CLEAR, EMPTY, EMPTY);
    }

    /** 将当前单元内所有要素添加为分区 */
    public static void sendPartitionToContents() {
        send(ACTION_PARTITION_TO_CONTENTS, EMPTY, EMPTY);
    }

    public void handleOnServer(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player().containerMenu.containerId != containerId) return;
            if (!(ctx.player().containerMenu instanceof ContainerEssentiaCellWorkbench menu)) return;
            // Add, remove and replace report changes through the menu method's boolean result,
            // while clear and partition-to-contents are always treated as changed. A request
            // replies directly and yields false, so it gets exactly one sync. Unknown actions get
            // no reply.
            boolean changed = switch (action) {
                case ACTION_REQUEST -> {
                    if (ctx.player() instanceof ServerPlayer sp) {
                        CellWorkbenchSyncPacket.sendToClient(sp, menu.getPartitionAspects());
                    }
                    yield false;
                }
                case ACTION_ADD -> menu.addAspectToPartition(aspectA);
                case ACTION_REMOVE -> menu.removeAspectFromPartition(aspectA);
                case ACTION_REPLACE -> menu.replaceAspectInPartition(aspectA, aspectB);
                case ACTION_CLEAR -> { menu.clearPartitioning(); yield true; }
                case ACTION_PARTITION_TO_CONTENTS -> { menu.partitionToContents(); yield true; }
                default -> false;
            };
            // When the action reports no change, nothing is sent and the client keeps the list it
            // already shows.
            if (changed && ctx.player() instanceof ServerPlayer sp) {
                CellWorkbenchSyncPacket.sendToClient(sp, menu.getPartitionAspects());
            }
        });
    }
}
