/*
 * Adds one creative tab to the "nodalmechanics" namespace, placed after the Thaumcraft tab and
 * before vanilla Ingredients. Its icon and contents are both read from NodalItems.NODE_MATRIX, so
 * the item register must be attached to the bus as well.
 */
package draletor.nodalmechanics.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import draletor.nodalmechanics.item.NodeMatrixItem;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.registry.TCCreativeTabs;

public final class NodalCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "nodalmechanics");

    /**
     * The builder only runs when the tab registry is populated, and the icon and contents lambdas
     * run later still, so the item can be looked up here.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () ->
        CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.nodalmechanics"))
            .withTabsBefore(TCCreativeTabs.THAUMCRAFT.getKey())
            .withTabsAfter(CreativeModeTabs.INGREDIENTS)
            .icon(() -> NodalItems.NODE_MATRIX.get().getDefaultInstance())
            .displayItems((parameters, output) -> {
                // The plain matrix comes first, followed by one attuned copy for each primal
                // aspect.
                output.accept(NodalItems.NODE_MATRIX.get());
                for (Aspect aspect : Aspect.primals()) {
                    // Each primal aspect gets its own default stack, attuned to an AspectList
                    // holding 8 of that aspect.
                    output.accept(NodeMatrixItem.attuned(
                        NodalItems.NODE_MATRIX.get().getDefaultInstance(),
                        new AspectList().add(aspect, 8)
                    ));
                }
            })
            .build()
    );

    private NodalCreativeTabs() {
    }

    /**
     * Registers the creative tabs onto the supplied NeoForge event bus.
     */
    public static void register(IEventBus bus) {
        // This has to be called while the mod is being constructed, before the registry events
        // fire.
        TABS.register(bus);
    }
}
