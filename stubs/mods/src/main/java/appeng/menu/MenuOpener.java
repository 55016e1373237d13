// Stand-in for AE2's MenuOpener: opens a host menu type for a player on the server.
package appeng.menu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuLocators;

public final class MenuOpener {
    private MenuOpener() {
    }

    /** Opens the menu on the host; false when the type does not fit the host. */
    public static boolean open(MenuType<?> type, Player player, Object host) {
        if (player.level().isClientSide()) {
            return true;
        }
        if (!MenuTypeBuilder.accepts(type, host)) {
            return false;
        }
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> MenuTypeBuilder.createMenu(type, id, inv, host),
                Component.empty()), buf -> MenuLocators.writeHost(buf, host));
        return true;
    }
}
