package garlebex.common.network;

import appeng.menu.me.common.MEStorageMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import garlebex.GarleBex;
import garlebex.common.container.EssentiaFillHelper;
import garlebex.common.container.ThEEssentiaMenuAccess;

/**
 * C2S: deposit a vanilla container into the grid.
 * <p>
 * {@code slotIndex} identifies where the result should go back to:
 * <ul>
 *   <li>{@code >= 0}: a player-inventory slot, as indexed by
 *       {@link net.minecraft.world.entity.player.Inventory}. The result is placed
 *       back into that slot.</li>
 *   <li>{@code == -1}: no specific slot. The cursor is cleared and the result is
 *       added to the player's inventory, or dropped if it does not fit.</li>
 * </ul>
 * {@code sourceStack} is the held stack at packet-build time; the server resolves
 * the source from its own state: the given slot, or else the carried stack, then
 * the main-hand item.
 */
public record EssentiaTerminalDepositC2SPacket(int containerId, int slotIndex, ItemStack sourceStack)
        implements CustomPacketPayload {

    /**
     * Payload id shared by the client and the server; it must match on both sides for the packet
     * to be routed.
     */
    public static final Type<EssentiaTerminalDepositC2SPacket> TYPE =
            new Type<>(GarleBex.id("essentia_terminal_deposit"));

    /**
     * Field order on the wire is containerId, slotIndex, sourceStack, and it must match the
     * constructor order. The optional codec lets an empty stack be sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EssentiaTerminalDepositC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, EssentiaTerminalDepositC2SPacket::containerId,
                    ByteBufCodecs.VAR_INT, EssentiaTerminalDepositC2SPacket::slotIndex,
                    ItemStack.OPTIONAL_STREAM_CODEC, EssentiaTerminalDepositC2SPacket::sourceStack,
                    EssentiaTerminalDepositC2SPacket::new);

    /**
     * Client-side: no specific slot; the result goes to the player's inventory.
     */
    public static EssentiaTerminalDepositC2SPacket fromClientStack(final int containerId, final ItemStack stack) {
        // Copies the stack so that later changes to the client's held item cannot alter the
        // payload before it is encoded.
        return new EssentiaTerminalDepositC2SPacket(containerId, -1, stack.copy());
    }

    /**
     * Client-side: the result should go back into the given player-inventory slot.
     */
    public static EssentiaTerminalDepositC2SPacket fromSlot(final int containerId, final int slotIndex, final ItemStack stack) {
        return new EssentiaTerminalDepositC2SPacket(containerId, slotIndex, stack.copy());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handleOnServer(final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Drops the packet when the player has since closed the menu or opened another one, so
            // a stale request never acts on a different screen.
            if (ctx.player().containerMenu.containerId != this.containerId) return;

            final AbstractContainerMenu containerMenu = ctx.player().containerMenu;
            if (!(containerMenu instanceof MEStorageMenu menu)) return;
            if (!(menu instanceof ThEEssentiaMenuAccess acc)) return;

            // The player is taken from the menu's own inventory, so every later lookup uses the
            // server's copy of the inventory.
            final Player player = menu.getPlayerInventory().player;

            // Resolve the source stack from the server-side state: the given slot,
            // or else carried, then main hand.
            ItemStack source;
            // Marks that the source came from the main hand, so the hand can be cleared as well as
            // the cursor.
            boolean fromMainHand = false;
            if (this.slotIndex >= 0) {
                // The client sends the slot index; an index outside the inventory is ignored
                // rather than passed to getItem.
                if (this.slotIndex >= player.getInventory().getContainerSize()) return;
                source = player.getInventory().getItem(this.slotIndex);
            } else {
                source = menu.getCarried();
                if (source.isEmpty()) {
                    source = player.getMainHandItem();
                    fromMainHand = true;
                }
            }
            // An empty source leaves the grid untouched, but changes are still broadcast.
            if (!source.isEmpty()) {
                final var result = EssentiaFillHelper.extractContainerContent(
                        acc.thE_getStorage(),
                        acc.thE_getEnergySource(),
                        menu.getActionSource(),
                        source
                );

                // A null result means nothing was extracted, so the inventory is left as it was.
                if (result != null) {
                    if (this.slotIndex >= 0) {
                        // The result goes back into the slot the deposited item came from.
                        player.getInventory().setItem(this.slotIndex, result);
                    } else {
                        // No slot given: clear the cursor and give the result to the
                        // player's inventory, dropping it if it does not fit.
                        menu.setCarried(ItemStack.EMPTY);
                        if (fromMainHand) {
                            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                        }
                        // An empty result adds nothing. When the inventory is full, the result is
                        // dropped at the player instead of being lost.
                        if (!result.isEmpty() && !player.getInventory().add(result)) {
                            player.drop(result, false);
                        }
                    }
                }
            }

            // Runs on every path that reaches this line so the client's view of the menu matches
            // the server again.
            menu.broadcastChanges();
        });
    }
}
