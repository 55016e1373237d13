// Stand-in for AE2's AEItems: the AE2 items this tree names (cards, patterns, crystals, the wrapped stack, the 1k cells).
package appeng.core.definitions;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Most entries are plain items with only a stack size, where AE2 gives patterns, cards and the
 * wrapped stack their own item classes; only the memory card and the two 1k cells use dedicated
 * classes here.
 */
public final class AEItems {
    public static final ItemDefinition<Item> CERTUS_QUARTZ_CRYSTAL = item("certus_quartz_crystal", 64);
    public static final ItemDefinition<Item> BLANK_PATTERN = item("blank_pattern", 64);
    public static final ItemDefinition<Item> PROCESSING_PATTERN = item("processing_pattern", 1);
    public static final ItemDefinition<Item> WRAPPED_GENERIC_STACK = item("wrapped_generic_stack", 1);
    public static final ItemDefinition<Item> FUZZY_CARD = item("fuzzy_card", 64);
    public static final ItemDefinition<Item> REDSTONE_CARD = item("redstone_card", 64);
    public static final ItemDefinition<Item> CAPACITY_CARD = item("capacity_card", 64);
    public static final ItemDefinition<Item> SPEED_CARD = item("speed_card", 64);
    public static final ItemDefinition<Item> INVERTER_CARD = item("inverter_card", 64);
    public static final ItemDefinition<Item> CRAFTING_CARD = item("crafting_card", 64);
    public static final ItemDefinition<Item> VOID_CARD = item("void_card", 64);
    public static final ItemDefinition<appeng.items.tools.MemoryCardItem> MEMORY_CARD = new ItemDefinition<>(
            ResourceLocation.fromNamespaceAndPath("ae2", "memory_card"), new appeng.items.tools.MemoryCardItem(new Item.Properties().stacksTo(1)));
    public static final ItemDefinition<appeng.items.storage.BasicStorageCell> ITEM_CELL_1K = new ItemDefinition<>(
            ResourceLocation.fromNamespaceAndPath("ae2", "item_storage_cell_1k"),
            new appeng.items.storage.BasicStorageCell(new Item.Properties().stacksTo(1), 1, 8, 63));
    public static final ItemDefinition<appeng.items.storage.BasicStorageCell> FLUID_CELL_1K = new ItemDefinition<>(
            ResourceLocation.fromNamespaceAndPath("ae2", "fluid_storage_cell_1k"), new appeng.items.storage.BasicStorageCell(
                    new Item.Properties().stacksTo(1), 1, 8, 5, appeng.api.stacks.AEKeyType.fluids()));

    private AEItems() {
    }

    private static ItemDefinition<Item> item(String name, int stackSize) {
        return new ItemDefinition<>(ResourceLocation.fromNamespaceAndPath("ae2", name),
                new Item(new Item.Properties().stacksTo(stackSize)));
    }
}
