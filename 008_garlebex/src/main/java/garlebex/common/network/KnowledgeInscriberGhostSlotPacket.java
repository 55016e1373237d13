/*
 * Carries a ghost-slot assignment from the client to the server for the knowledge inscriber menu.
 * The handler runs on the main thread, checks that the player's open menu has the same id and is a
 * ContainerKnowledgeInscriber, and then passes the slot index and stack to setGhostSlotOnServer. A
 * packet that fails either check is ignored, and slotIndex is not range-checked here.
 */
package garlebex.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.common.container.ContainerKnowledgeInscriber;

public record KnowledgeInscriberGhostSlotPacket(int containerId, int slotIndex, ItemStack stack)
        implements CustomPacketPayload {

    public static final Type<KnowledgeInscriberGhostSlotPacket> TYPE =
            new Type<>(GarleBex.id("ki_ghost_slot"));

    /**
     * The encoding order is container id, slot index, then a stack that may be empty; the reader
     * must use the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KnowledgeInscriberGhostSlotPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, KnowledgeInscriberGhostSlotPacket::containerId,
                    ByteBufCodecs.VAR_INT, KnowledgeInscriberGhostSlotPacket::slotIndex,
                    ItemStack.OPTIONAL_STREAM_CODEC, KnowledgeInscriberGhostSlotPacket::stack,
                    KnowledgeInscriberGhostSlotPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleOnServer(final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player().containerMenu.containerId != this.containerId) return;
            final AbstractContainerMenu containerMenu = ctx.player().containerMenu;
            if (containerMenu instanceof ContainerKnowledgeInscriber menu) {
                menu.setGhostSlotOnServer(this.slotIndex, this.stack);
            }
        });
    }
}
