// Stand-in for AE2's IMemoryCard: a memory card item.
package appeng.api.implementations.items;

import net.minecraft.world.entity.player.Player;

public interface IMemoryCard {
    /** Tells the player the outcome (as a system message here). */
    default void notifyUser(Player player, MemoryCardMessages msg) {
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable(
                "chat.ae2." + msg.name().toLowerCase(java.util.Locale.ROOT)));
    }
}
