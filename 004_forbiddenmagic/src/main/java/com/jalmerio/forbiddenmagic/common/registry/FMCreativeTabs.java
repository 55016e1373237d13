/*
 * Registers one creative tab whose contents are produced inside a display callback. The order is
 * the mod's items, one imprinted Mob Crystal per supported mob, Botania stacks when that mod is
 * loaded, seven sin-aspect essentia phials, and a wand filled with vis. The tab is ordered after
 * the nodalmechanics tab and before the vanilla ingredients tab. darkAspectPhials is public, so
 * the same phial list can be built outside the tab. register must receive the mod event bus for
 * the tab to exist.
 */
package com.jalmerio.forbiddenmagic.common.registry;

import com.jalmerio.forbiddenmagic.common.item.MobCrystalItem;
import com.jalmerio.forbiddenmagic.compat.botania.FMBotaniaCompat;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCItems;

public final class FMCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "forbiddenmagic");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.forbiddenmagic"))
                    .withTabsBefore(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                            ResourceLocation.fromNamespaceAndPath("nodalmechanics", "main")))
                    .withTabsAfter(CreativeModeTabs.INGREDIENTS)
                    .icon(() -> FMItems.WRATH_SHARD.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Every registered item except the blank Mob Crystal; Botania
                        // components only when Botania is loaded.
                        FMItems.ALL.stream()
                                .filter(item -> item != FMItems.MOB_CRYSTAL)
                                .filter(item -> ModList.get().isLoaded("botania")
                                        || !FMItems.BOTANIA_COMPONENTS.contains(item))
                                .forEach(item -> output.accept(item.get()));
                        // One imprinted Mob Crystal per supported mob.
                        MobCrystalItem.supportedMobs().stream()
                                .map(MobCrystalItem::imprinted)
                                .forEach(output::accept);
                        // This is checked apart from the filter above. That filter only hides
                        // Botania component items, while these extra stacks come from the compat
                        // class, which is called only when Botania is loaded.
                        if (ModList.get().isLoaded("botania")) {
                            FMBotaniaCompat.creativeStacks().forEach(output::accept);
                        }
                        // Phials follow the crystals and Botania stacks, because the tab shows
                        // stacks in the order they are accepted.
                        darkAspectPhials().forEach(output::accept);
                        // A neutronium/orichalcum wand filled to capacity with every primal.
                        var wand = TCFunctionalItems.WandCastingItem.createWandFor(
                                "neutronium", "orichalcum", false);
                        // An empty stack means no wand was made, and the tab then leaves it out
                        // instead of adding an empty entry.
                        if (!wand.isEmpty()) {
                            // The cast relies on a non-empty result from createWandFor holding a
                            // WandCastingItem.
                            var casting = (TCFunctionalItems.WandCastingItem) wand.getItem();
                            for (var primal : Aspect.primals()) {
                                // Each primal is stored up to getMaxVis for this particular wand,
                                // so every primal shows as full.
                                casting.storeVis(wand, primal, casting.getMaxVis(wand));
                            }
                            // The wand is accepted only after all primals are stored, so the tab
                            // shows the filled stack.
                            output.accept(wand);
                        }
                    })
                    .build());

    /** One phial per sin aspect. */
    public static List<ItemStack> darkAspectPhials() {
        // Greed comes from the base Aspect class, while the other six come from FMDarkAspects.
        // Those fields stay null until FMDarkAspects.bootstrapDefinitions runs, and List.of throws
        // NullPointerException on a null element, so the definitions must exist before this is
        // called.
        return List.of(FMDarkAspects.WRATH, FMDarkAspects.ENVY,
                        FMDarkAspects.PRIDE, FMDarkAspects.LUST, FMDarkAspects.SLOTH,
                        Aspect.GREED, FMDarkAspects.GLUTTONY)
                .stream()
                .map(aspect -> {
                    // A fresh phial stack is made for each aspect, and its aspect is set through
                    // the item, so the result holds seven separate stacks.
                    var phial = new ItemStack(TCItems.PHIAL_OF_ESSENTIA.get());
                    ((AspectEssenceItem) phial.getItem())
                            .setAspect(phial, aspect);
                    return phial;
                })
                .toList();
    }

    private FMCreativeTabs() {
    }

    /**
     * Call this with the mod event bus during setup, or MAIN is never filled.
     */
    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
