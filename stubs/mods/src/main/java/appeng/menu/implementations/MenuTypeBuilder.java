// Stand-in for AE2's MenuTypeBuilder: menu types opened on a host object (a part or terminal) through MenuOpener.
package appeng.menu.implementations;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

import appeng.menu.locator.MenuLocators;

public final class MenuTypeBuilder<C extends AbstractContainerMenu, I> {
    private static final Map<MenuType<?>, MenuTypeBuilder<?, ?>> BUILDERS = new ConcurrentHashMap<>();

    private final TypedMenuFactory<C, I> factory;
    private final Class<I> hostInterface;
    private MenuType<C> menuType;

    private MenuTypeBuilder(TypedMenuFactory<C, I> factory, Class<I> hostInterface) {
        this.factory = factory;
        this.hostInterface = hostInterface;
    }

    public static <C extends AbstractContainerMenu, I> MenuTypeBuilder<C, I> create(MenuFactory<C, I> factory,
            Class<I> hostInterface) {
        return new MenuTypeBuilder<>((type, id, inv, host) -> factory.create(id, inv, host), hostInterface);
    }

    public static <C extends AbstractContainerMenu, I> MenuTypeBuilder<C, I> create(TypedMenuFactory<C, I> factory,
            Class<I> hostInterface) {
        return new MenuTypeBuilder<>(factory, hostInterface);
    }

    /** The menu type; on the receiving side the host is found from the opening buffer. */
    public MenuType<C> build(String id) {
        menuType = IMenuTypeExtension.create((int windowId, Inventory inv, RegistryFriendlyByteBuf buf) ->
                factory.create(menuType, windowId, inv, hostInterface.cast(MenuLocators.readHost(inv.player, buf))));
        BUILDERS.put(menuType, this);
        return menuType;
    }

    /** Whether menus of the type can be opened on the host. */
    public static boolean accepts(MenuType<?> type, Object host) {
        MenuTypeBuilder<?, ?> builder = BUILDERS.get(type);
        return builder != null && builder.hostInterface.isInstance(host);
    }

    /** A menu of the type on the host, or null when the host is of the wrong kind or the type unknown. */
    @SuppressWarnings("unchecked")
    public static AbstractContainerMenu createMenu(MenuType<?> type, int id, Inventory inv, Object host) {
        MenuTypeBuilder<?, ?> builder = BUILDERS.get(type);
        if (builder == null || !builder.hostInterface.isInstance(host)) {
            return null;
        }
        MenuTypeBuilder<AbstractContainerMenu, Object> b = (MenuTypeBuilder<AbstractContainerMenu, Object>) builder;
        return b.factory.create((MenuType<AbstractContainerMenu>) type, id, inv, host);
    }

    @FunctionalInterface
    public interface MenuFactory<C, I> {
        C create(int containerId, Inventory playerInv, I host);
    }

    @FunctionalInterface
    public interface TypedMenuFactory<C extends AbstractContainerMenu, I> {
        C create(MenuType<C> menuType, int containerId, Inventory playerInv, I host);
    }
}
