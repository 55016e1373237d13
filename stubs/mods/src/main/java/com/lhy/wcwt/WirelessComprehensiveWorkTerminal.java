// Stand-in for the Wireless Comprehensive Work Terminal mod: its wireless terminal item, linked at an access point as AE2's
// are, opens its ME storage menu on the linked network; on the client that menu has its own screen.
package com.lhy.wcwt;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import appeng.api.features.GridLinkables;
import appeng.api.storage.ITerminalHost;
import appeng.items.tools.powered.WirelessTerminalItem;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.me.common.MEStorageMenu;

import com.lhy.wcwt.client.WirelessComprehensiveWorkTerminalClient;

@Mod("wcwt")
public final class WirelessComprehensiveWorkTerminal {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("wcwt", "wireless_comprehensive_work_terminal");
    public static MenuType<MEStorageMenu> menuType;

    public WirelessComprehensiveWorkTerminal(IEventBus modBus, Dist dist) {
        menuType = Registry.register(BuiltInRegistries.MENU, ID, MenuTypeBuilder
                .create((MenuType<MEStorageMenu> type, int id, Inventory inv, ITerminalHost host)
                        -> new MEStorageMenu(type, id, inv, host), ITerminalHost.class).build(ID.getPath()));
        Item terminal = Registry.register(BuiltInRegistries.ITEM, ID, new WirelessTerminalItem(new Item.Properties().stacksTo(1)) {
            @Override
            public MenuType<?> getMenuType() {
                return menuType;
            }
        });
        GridLinkables.register(terminal, WirelessTerminalItem.LINKABLE_HANDLER);
        if (dist.isClient()) {
            WirelessComprehensiveWorkTerminalClient.register(modBus);
        }
    }
}
