/*
 * Server-to-client update that mirrors an arcane assembler's nine preview slots, its current
 * result and its active state. send builds the packet from the tile, putting empty stacks wherever
 * the grid or result is null. It then delivers the packet to each player in that level whose open
 * menu belongs to this assembler. On the client, handleOnClient applies the update only if the
 * open assembler menu sits at the packet's position.
 */
package garlebex.common.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.common.container.ContainerArcaneAssembler;
import garlebex.common.tiles.TileArcaneAssembler;

/**
 * S->C: 同步奥术装配器的预览网格（9 格）、当前结果与运行状态。
 */
public record AssemblerPreviewSyncPacket(
        BlockPos pos,
        List<ItemStack> grid,
        ItemStack result,
        boolean active
) implements CustomPacketPayload {

    public static final Type<AssemblerPreviewSyncPacket> TYPE =
            new Type<>(GarleBex.id("assembler_preview_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AssemblerPreviewSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, AssemblerPreviewSyncPacket::pos,
                    ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(9)), AssemblerPreviewSyncPacket::grid,
                    ItemStack.OPTIONAL_STREAM_CODEC, AssemblerPreviewSyncPacket::result,
                    ByteBufCodecs.BOOL, AssemblerPreviewSyncPacket::active,
                    AssemblerPreviewSyncPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleOnClient(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (player == null) return;
            if (!(player.containerMenu instanceof ContainerArcaneAssembler menu)) return;
            // The position check discards updates meant for a different assembler, such as one
            // whose menu was open when the packet was sent.
            if (menu.assembler == null || !menu.assembler.getBlockPos().equals(pos)) return;
            menu.applyClientPreview(grid, result, active);
        });
    }

    /** 组装并发送给该阵所在等级内所有正打开该阵 GUI 的玩家 */
    public static void send(TileArcaneAssembler assembler, boolean active) {
        // Works only on a server level; a null tile or level returns without sending anything.
        if (assembler == null || assembler.getLevel() == null || !(assembler.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        ItemStack[] preview = assembler.getPreviewGrid();
        List<ItemStack> gridList = new ArrayList<>(9);
        // Always fills exactly nine entries. A null grid array yields nine empty stacks, and a
        // null slot becomes EMPTY.
        for (int i = 0; i < 9; i++) {
            gridList.add(preview != null && preview[i] != null ? preview[i] : ItemStack.EMPTY);
        }
        ItemStack result = assembler.getCurrentResult();
        AssemblerPreviewSyncPacket packet = new AssemblerPreviewSyncPacket(
                assembler.getBlockPos(),
                gridList,
                result != null ? result : ItemStack.EMPTY,
                active);
        // Only players in this assembler's level are scanned. A player is matched by object
        // identity of the menu's assembler, not by position.
        for (ServerPlayer player : serverLevel.players()) {
            if (player.containerMenu instanceof ContainerArcaneAssembler other
                    && other.assembler == assembler) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }
}
