/*
 * Fills a container the player holds with essentia of one aspect taken from the ME grid, on
 * request from the client. The client builds the payload through create, which copies its held
 * stack, but the handler never reads that copy and resolves the container from server-side state.
 * The handler runs on the main thread, drops the request unless the player's open menu matches
 * containerId and offers both ME storage and essentia access, then passes the work to
 * EssentiaFillHelper.fillContainerFromGrid and broadcasts the menu's changes.
 */
package garlebex.common.network;

import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.common.container.EssentiaFillHelper;
import garlebex.common.container.ThEEssentiaMenuAccess;

/**
 * C2S: fill a vanilla container from a specific essentia type currently held.
 *
 * <p>Carries the client's held stack; the server acts on the cursor or the main
 * hand as it holds them.
 *
 * <p>The aspect is sent as a {@link ResourceLocation} identifier.
 */
public record EssentiaTerminalFillC2SPacket(int containerId, ResourceLocation aspectId, ItemStack sourceStack)
        implements CustomPacketPayload {

    public static final Type<EssentiaTerminalFillC2SPacket> TYPE =
            new Type<>(GarleBex.id("essentia_terminal_fill"));

    /**
     * The wire order is containerId as a var-int, then the aspect id, then the stack through the
     * optional codec, which also accepts an empty stack; decoding calls the constructor in the
     * same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EssentiaTerminalFillC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, EssentiaTerminalFillC2SPacket::containerId,
                    ResourceLocation.STREAM_CODEC, EssentiaTerminalFillC2SPacket::aspectId,
                    ItemStack.OPTIONAL_STREAM_CODEC, EssentiaTerminalFillC2SPacket::sourceStack,
                    EssentiaTerminalFillC2SPacket::new);

    public static EssentiaTerminalFillC2SPacket create(final int containerId, final ResourceLocation aspectId, final ItemStack stack) {
        // The copy keeps later changes to the client's live stack out of the payload before it is
        // encoded.
        return new EssentiaTerminalFillC2SPacket(containerId, aspectId, stack.copy());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleOnServer(final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A packet for a menu the player has since closed or replaced is ignored; for example,
            // containerId 5 arriving while menu 6 is open does nothing.
            if (ctx.player().containerMenu.containerId != this.containerId) return;

            final AbstractContainerMenu containerMenu = ctx.player().containerMenu;
            if (!(containerMenu instanceof MEStorageMenu menu)) return;
            if (!(menu instanceof ThEEssentiaMenuAccess acc)) return;

            final Player player = menu.getPlayerInventory().player;

            // Determine the held item: prefer cursor, then main hand
            ItemStack source = menu.getCarried();
            // The main hand is used only when the cursor is empty; if both are empty, an empty
            // stack is still handed to the helper, since this method does not check it.
            if (source.isEmpty()) source = player.getMainHandItem();

            EssentiaFillHelper.fillContainerFromGrid(
                    acc.thE_getStorage(),
                    acc.thE_getEnergySource(),
                    menu.getActionSource(),
                    player,
                    source,
                    this.aspectId
            );

            menu.broadcastChanges();
        });
    }
}
