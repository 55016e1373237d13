// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: mods add to or remove from a creative tab's parent and search lists.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Entries here are plain lists appended at the end, so one stack can be added twice and there is
 * no positional insert; NeoForge keeps ordered sets keyed by item and components with
 * insert-before and insert-after.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final List<ItemStack> parentEntries;
    private final List<ItemStack> searchEntries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey,
            CreativeModeTab.ItemDisplayParameters parameters, List<ItemStack> parentEntries, List<ItemStack> searchEntries) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.parameters = parameters;
        this.parentEntries = parentEntries;
        this.searchEntries = searchEntries;
    }

    public CreativeModeTab getTab() {
        return tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public CreativeModeTab.ItemDisplayParameters getParameters() {
        return parameters;
    }

    public List<ItemStack> getParentEntries() {
        return parentEntries;
    }

    public List<ItemStack> getSearchEntries() {
        return searchEntries;
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) {
            parentEntries.add(stack);
        }
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) {
            searchEntries.add(stack);
        }
    }

    /** Removes the stacks of the same item and components from the lists the visibility names. */
    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) {
            parentEntries.removeIf(entry -> ItemStack.isSameItemSameComponents(entry, stack));
        }
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) {
            searchEntries.removeIf(entry -> ItemStack.isSameItemSameComponents(entry, stack));
        }
    }
}
