/*
 * Builds the mod's single creative tab, placed after another mod's main tab and before the vanilla
 * ingredients tab, with contents computed when the tab is populated. The display callback walks
 * TTItems.creativeEntries and drops the two entries gated on ComputerCraft when it is absent. It
 * then expands each remaining item into its variant stacks and finally appends a fully charged
 * ichor wand.
 */
package thaumic.tinkerer.common.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;

import thaumic.tinkerer.common.research.TTResearchAvailability;

public final class TTCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "thaumic_tinkerer");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.thaumic_tinkerer"))
                    .withTabsBefore(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                            ResourceLocation.fromNamespaceAndPath("taintedmagic", "main")))
                    .withTabsAfter(CreativeModeTabs.INGREDIENTS)
                    .icon(() -> TTItems.SPELLBINDING_CLOTH.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Tab order follows creativeEntries, and each item's variants stay
                        // together in the order creativeVariants returns them.
                        TTItems.creativeEntries().stream()
                                .filter(entry -> isCreativeEntryEnabled(entry.get()))
                                .forEach(entry -> creativeVariants(entry.get()).forEach(output::accept));
                        ItemStack ichorWand = creativeIchorWand();
                        // The guard keeps an empty stack out of the tab when the wand factory
                        // could not produce a wand.
                        if (!ichorWand.isEmpty()) {
                            output.accept(ichorWand);
                        }
                    })
                    .build());

    private TTCreativeTabs() {
    }

    /**
     * Asks for a casting wand with ichorcloth and ichor parts. Only if the result is a
     * WandCastingItem does it store the wand's maximum vis for each primal aspect, so the creative
     * copy starts full; any other result, including an empty stack, is returned unchanged.
     */
    static ItemStack creativeIchorWand() {
        ItemStack stack = TCFunctionalItems.WandCastingItem.createWandFor("ichorcloth", "ichor", false);
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            int capacity = wand.getMaxVis(stack);
            for (Aspect aspect : Aspect.primals()) {
                wand.storeVis(stack, aspect, capacity);
            }
        }
        return stack;
    }

    /**
     * Returns one stack per displayed variant: seeds get one per primal aspect, imbued grain only
     * the four listed aspects, both mob aspect items one per legacy aspect, condensed mob aspects
     * an empty list, and every other item its single default stack.
     */
    static List<ItemStack> creativeVariants(Item item) {
        List<ItemStack> variants = new ArrayList<>();
        if (item == TTItems.INFUSED_SEEDS.get()) {
            for (Aspect aspect : Aspect.getPrimalAspects()) {
                variants.add(thaumic.tinkerer.common.item.InfusedSeedsItem.withAspect(item, aspect));
            }
        } else if (item == TTItems.IMBUED_GRAIN.get()) {
            for (Aspect aspect : List.of(Aspect.AIR, Aspect.FIRE, Aspect.EARTH, Aspect.WATER)) {
                variants.add(thaumic.tinkerer.common.item.InfusedGrainItem.withAspect(item, aspect));
            }
        } else if (item == TTItems.MOB_ASPECT.get() || item == TTItems.INFUSED_MOB_ASPECT.get()) {
            for (Aspect aspect : thaumic.tinkerer.common.item.MobAspectItem.LEGACY_ASPECTS) {
                variants.add(thaumic.tinkerer.common.item.MobAspectItem.withAspect(item, aspect));
            }
        } else if (item == TTItems.CONDENSED_MOB_ASPECT.get()) {
            // Condensed mob aspects get no creative tab entry.
        } else {
            variants.add(item.getDefaultInstance());
        }
        // List.copyOf returns an unmodifiable list, so callers cannot alter the variants.
        return List.copyOf(variants);
    }

    /**
     * Reads the ComputerCraft flag from TTResearchAvailability on each call and delegates to the
     * two-argument form, which callers can also use with a flag they supply.
     */
    public static boolean isCreativeEntryEnabled(Item item) {
        return isCreativeEntryEnabled(item, TTResearchAvailability.computerCraftLoaded());
    }

    /**
     * With computerCraftLoaded true, every item passes; with it false, ASPECTALYZER and
     * GOLEM_CONNECTOR return false and all other items return true.
     */
    public static boolean isCreativeEntryEnabled(Item item, boolean computerCraftLoaded) {
        return computerCraftLoaded || (item != TTItems.ASPECTALYZER.get() && item != TTItems.GOLEM_CONNECTOR.get());
    }

    /**
     * Attaches TABS to the mod event bus so the tab is registered when the creative tab registry
     * event fires.
     */
    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
