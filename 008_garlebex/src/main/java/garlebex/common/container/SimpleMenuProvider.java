/*
 * Adapts a title and a menu factory into a MenuProvider that can open a menu by container id.
 */
package garlebex.common.container;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public record SimpleMenuProvider<T extends AbstractContainerMenu>(
        Component title,
        MenuType<T> type,
        BiFunction<Integer, Inventory, T> factory
) implements MenuProvider {

    @Override
    public Component getDisplayName() {
        return title;
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        // The Player argument is dropped; only the container id and the inventory reach the
        // factory.
        return factory.apply(id, playerInv);
    }
}
