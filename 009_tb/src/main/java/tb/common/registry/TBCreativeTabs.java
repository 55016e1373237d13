/*
 * Registers one creative tab that lists the mod's items and block items. By resource key alone, it
 * places itself after the forbiddenmagic main tab and before vanilla Ingredients. It uses the
 * thauminite ingot as its icon. Its contents are rebuilt from TBItems.ALL and TBBlocks.ALL_ITEMS
 * whenever the display items are generated.
 */
package tb.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import tb.common.item.CastingBraceletItem;

public final class TBCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "thaumicbases");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.thaumicbases"))
                    .withTabsBefore(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                            ResourceLocation.fromNamespaceAndPath("forbiddenmagic", "main")))
                    .withTabsAfter(CreativeModeTabs.INGREDIENTS)
                    .icon(() -> TBItems.THAUMINITE_INGOT.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Items are listed first, then block items, each group in the iteration
                        // order of its ALL collection; bracelets use their filled creative stack.
                        TBItems.ALL.forEach(item -> output.accept(item.get() instanceof CastingBraceletItem bracelet
                                ? bracelet.creativeTabStack() : item.get().getDefaultInstance()));
                        // Block items are accepted as plain items, so each contributes its default
                        // stack, with no special case like the bracelet one above.
                        TBBlocks.ALL_ITEMS.forEach(item -> output.accept(item.get()));
                    })
                    .build());

    private TBCreativeTabs() {
    }

    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }
}
