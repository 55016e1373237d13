// Stand-in for AE2's InventoryActionPacket: an inventory action on a slot of the open menu, sent to the server's menu.
package appeng.core.network.serverbound;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import appeng.helpers.InventoryAction;
import appeng.menu.AEBaseMenu;
import appeng.menu.slot.FakeSlot;

public record InventoryActionPacket(InventoryAction action, int slot, ItemStack slotItem) implements CustomPacketPayload {
    public static final Type<InventoryActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ae2", "inventory_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, InventoryActionPacket> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        buf.writeVarInt(p.action.ordinal());
        buf.writeVarInt(p.slot);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.slotItem);
    }, buf -> new InventoryActionPacket(InventoryAction.values()[buf.readVarInt()], buf.readVarInt(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));

    @Override
    public Type<InventoryActionPacket> type() {
        return TYPE;
    }

    /** On the server: with SET_FILTER, the fake slot of that index in the player's open menu takes the stack as its filter. */
    public void handleOnServer(IPayloadContext context) {
        if (action == InventoryAction.SET_FILTER && context.player().containerMenu instanceof AEBaseMenu menu
                && slot >= 0 && slot < menu.slots.size() && menu.getSlot(slot) instanceof FakeSlot fakeSlot) {
            fakeSlot.set(slotItem);
        }
    }
}
