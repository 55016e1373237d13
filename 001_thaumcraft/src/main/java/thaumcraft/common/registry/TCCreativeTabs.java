/*
 * Registers the single Thaumcraft creative tab and fills it from the item registry's creative
 * entry list. The cheat book is left out unless the server config allows it, and wand items supply
 * their own stack. A lowest-priority listener then runs for every tab as it is built and
 * normalizes thaumometer entries. It removes them from unrelated tabs and keeps exactly one
 * default stack in the Thaumcraft and search tabs.
 */
package thaumcraft.common.registry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.items.TCFunctionalItems;

/**
 * Single Thaumcraft creative tab. Icon is the Thaumonomicon.
 */
public final class TCCreativeTabs {

	public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "thaumcraft");

	/**
	 * The tab is placed after the vanilla ingredients tab, and its icon is built lazily from the
	 * Thaumonomicon holder.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> THAUMCRAFT =
			CREATIVE_TABS.register("thaumcraft",
					() -> CreativeModeTab.builder()
							.title(Component.translatable("itemGroup.thaumcraft"))
							.withTabsAfter(CreativeModeTabs.INGREDIENTS)
							.icon(() -> TCItems.THAUMONOMICON.get().getDefaultInstance())
							.displayItems((parameters, output) ->
									TCItems.creativeEntries().forEach(entry -> {
										// The config is checked every time the tab contents are
										// built, so the cheat book can appear or vanish without
										// re-registering the tab.
										Item item = entry.get();
										if (item == TCItems.THAUMONOMICON_CHEAT.get()
												&& !TCServerConfig.allowCheatSheet()) {
											return;
										}
										// Wand casting items provide their own tab stack in place
										// of the bare default instance.
										ItemStack stack =
												item instanceof TCFunctionalItems.WandCastingItem
														wand ? wand.creativeTabStack()
																: item.getDefaultInstance();
										output.accept(stack);
									}))
							.build());

	private TCCreativeTabs() {
	}

	public static void register(IEventBus modEventBus) {
		CREATIVE_TABS.register(modEventBus);
		// Lowest priority lets this listener see entries added by every other listener before it
		// removes or adds thaumometers.
		modEventBus.addListener(EventPriority.LOWEST, TCCreativeTabs::normalizeThaumometerEntry);
	}

	/**
	 * Removes thaumometer stacks from other tabs and leaves exactly the default
	 * stack in the Thaumcraft and search tabs.
	 */
	private static void normalizeThaumometerEntry(BuildCreativeModeTabContentsEvent event) {
		ItemStack canonical = TCItems.THAUMOMETER.get().getDefaultInstance();
		boolean thaumcraftTab = event.getTabKey().equals(THAUMCRAFT.getKey());
		boolean searchTab = event.getTabKey().equals(CreativeModeTabs.SEARCH);

		// In other tabs every thaumometer stack matches and is removed. In the Thaumcraft and
		// search tabs only stacks whose item or components differ from the default are removed.
		List<ItemStack> parentDuplicates =
				event.getParentEntries().stream()
						.filter(stack -> stack.is(TCItems.THAUMOMETER.get()))
						.filter(stack -> !(thaumcraftTab || searchTab)
								|| !ItemStack.isSameItemSameComponents(stack, canonical))
						.toList();
		parentDuplicates.forEach(stack ->
				event.remove(stack, CreativeModeTab.TabVisibility.PARENT_TAB_ONLY));

		List<ItemStack> searchDuplicates =
				event.getSearchEntries().stream()
						.filter(stack -> stack.is(TCItems.THAUMOMETER.get()))
						.filter(stack -> !(thaumcraftTab || searchTab)
								|| !ItemStack.isSameItemSameComponents(stack, canonical))
						.toList();
		searchDuplicates.forEach(stack ->
				event.remove(stack, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY));

		// These checks run after removal, so they see the lists as they now stand.
		boolean canonicalParentMissing =
				event.getParentEntries().stream().noneMatch(stack ->
						ItemStack.isSameItemSameComponents(stack, canonical));
		boolean canonicalSearchMissing =
				event.getSearchEntries().stream().noneMatch(stack ->
						ItemStack.isSameItemSameComponents(stack, canonical));
		// The Thaumcraft tab restores the default thaumometer to whichever of its lists lacks it.
		// If the parent has it but search does not, only the search list gets it. The search tab
		// can only add to search, and any other tab adds nothing.
		if (thaumcraftTab && canonicalParentMissing && canonicalSearchMissing) {
			event.accept(canonical, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
		} else if (thaumcraftTab && canonicalParentMissing) {
			event.accept(canonical, CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
		} else if (thaumcraftTab && canonicalSearchMissing) {
			event.accept(canonical, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
		} else if (searchTab && canonicalSearchMissing) {
			event.accept(canonical, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
		}
	}
}
