// Stand-in for AE2's MenuLocators: writes where a menu's host is (a part: position and side) and finds it again.
package appeng.menu.locator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import appeng.api.parts.IPartHost;
import appeng.parts.AEBasePart;

public final class MenuLocators {
    private MenuLocators() {
    }

    public static void writeHost(RegistryFriendlyByteBuf buf, Object host) {
        if (host instanceof AEBasePart part) {
            buf.writeBoolean(true);
            buf.writeLong(part.getBlockEntity().getBlockPos().asLong());
            buf.writeByte(part.getSide().ordinal());
        } else {
            buf.writeBoolean(false);
        }
    }

    /** The host written by writeHost, or null. */
    public static Object readHost(Player player, RegistryFriendlyByteBuf buf) {
        if (!buf.readBoolean()) {
            return null;
        }
        BlockPos pos = BlockPos.of(buf.readLong());
        Direction side = Direction.values()[buf.readByte()];
        return player.level().getBlockEntity(pos) instanceof IPartHost host ? host.getPart(side) : null;
    }
}
