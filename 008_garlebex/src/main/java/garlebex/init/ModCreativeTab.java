/*
 * Registers one creative tab whose title key is derived from the mod id and whose icon is the
 * essentia terminal item. Its contents are every entry in ModItems.REGISTRY, in that register's
 * order, so new items appear there without any change to this class.
 */
package garlebex.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import garlebex.GarleBex;

/**
 * The mod's creative tab, listing every item of {@link ModItems} in registration order.
 */
public final class ModCreativeTab {

    public static final DeferredRegister<CreativeModeTab> REGISTRY =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, GarleBex.MODID);

    /**
     * The icon supplier is lazy, so the terminal item is resolved only when the tab is drawn,
     * after registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> GARLEBEX =
            REGISTRY.register(GarleBex.MODID, () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + GarleBex.MODID))
                    .icon(() -> ModItems.ESSENTIA_TERMINAL_ITEM.get().getDefaultInstance())
                    .displayItems((parameters, output) ->
                            ModItems.REGISTRY.getEntries().forEach(entry -> output.accept(entry.get())))
                    .build());

    private ModCreativeTab() {
    }
}
