/*
 * Registers the mod's single creative tab. It sits after forbiddenmagic's main tab and before
 * vanilla ingredients, shows the shadow metal ingot as its icon, and lists TMItems.CREATIVE_ITEMS
 * in list order.
 */
package com.telvatix.taintedmagic.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TMCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB,
            "taintedmagic");
    /**
     * The icon and contents are suppliers, so items are resolved only when the tab is built and
     * displayed.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.taintedmagic"))
            .withTabsBefore(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                    ResourceLocation.fromNamespaceAndPath("forbiddenmagic", "main")))
            .withTabsAfter(CreativeModeTabs.INGREDIENTS)
            .icon(() -> TMItems.SHADOW_METAL_INGOT.get().getDefaultInstance())
            .displayItems((parameters, output) -> TMItems.CREATIVE_ITEMS.forEach(output::accept))
            .build());

    private TMCreativeTabs() {
    }

    /**
     * Like TMBlocks.register, the tab exists only if this is called with the bus before
     * registration.
     */
    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
