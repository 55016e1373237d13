/*
 * Declares a fixed table of smelting bonus pairs and registers each one with ThaumcraftApi on the
 * first bootstrap call. A row has either a "c" namespace item tag or a single item as input, and
 * bootstrap picks the matching addSmeltingBonus overload. The first argument of each row is kept
 * on the definition, and several rows share one value. definitions() exposes the same table.
 */
package thaumcraft.common.lib.crafting;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.common.registry.TCItems;

/** Smelting bonus registrations: an item or common tag input gives a bonus nugget. */
public final class TCSmeltingRecipes {
    /**
     * Row order is registration order. The .get() calls run when this class is first loaded, so
     * the registered items must already be resolvable by then. There are 22 rows but 18 distinct
     * first arguments: 4067 appears twice (cinnabar tag and raw cinnabar) and 4082 four times (the
     * four fish), 22 - 1 - 3 = 18, which matches the two constants below.
     */
    private static final List<BonusDefinition> DEFINITIONS = List.of(
            item(4065, Items.RAW_GOLD, Items.GOLD_NUGGET),
            item(4066, Items.RAW_IRON, TCItems.IRON_NUGGET.get()),
            tag(4067, "ores/cinnabar", TCItems.QUICKSILVER_DROP.get()),
            item(4067, TCItems.RAW_CINNABAR.get(), TCItems.QUICKSILVER_DROP.get()),
            item(4068, Items.RAW_COPPER, TCItems.COPPER_NUGGET.get()),
            tag(4069, "raw_materials/tin", TCItems.TIN_NUGGET.get()),
            tag(4070, "raw_materials/silver", TCItems.SILVER_NUGGET.get()),
            tag(4071, "raw_materials/lead", TCItems.LEAD_NUGGET.get()),
            item(4072, TCItems.NATIVE_GOLD_CLUSTER.get(), Items.GOLD_NUGGET),
            item(4073, TCItems.NATIVE_IRON_CLUSTER.get(), TCItems.IRON_NUGGET.get()),
            item(4074, TCItems.NATIVE_CINNABAR_CLUSTER.get(), TCItems.QUICKSILVER_DROP.get()),
            item(4075, TCItems.NATIVE_COPPER_CLUSTER.get(), TCItems.COPPER_NUGGET.get()),
            item(4076, TCItems.NATIVE_TIN_CLUSTER.get(), TCItems.TIN_NUGGET.get()),
            item(4077, TCItems.NATIVE_SILVER_CLUSTER.get(), TCItems.SILVER_NUGGET.get()),
            item(4078, TCItems.NATIVE_LEAD_CLUSTER.get(), TCItems.LEAD_NUGGET.get()),
            item(4079, Items.CHICKEN, TCItems.CHICKEN_NUGGET.get()),
            item(4080, Items.BEEF, TCItems.BEEF_NUGGET.get()),
            item(4081, Items.PORKCHOP, TCItems.PORK_NUGGET.get()),
            item(4082, Items.COD, TCItems.FISH_NUGGET.get()),
            item(4082, Items.SALMON, TCItems.FISH_NUGGET.get()),
            item(4082, Items.TROPICAL_FISH, TCItems.FISH_NUGGET.get()),
            item(4082, Items.PUFFERFISH, TCItems.FISH_NUGGET.get()));

    /**
     * The factories set exactly one of tag and input, and output is always set.
     */
    public record BonusDefinition(int legacyLine, TagKey<Item> tag, Item input, Item output) {}

    public static final int LEGACY_SOURCE_REGISTRATIONS = 18;
    public static final int EFFECTIVE_MODERN_ENTRIES = 22;

    private static boolean initialized;

    private TCSmeltingRecipes() {}

    /**
     * The flag is set before the loop, so if a registration throws, later calls return at once
     * without retrying.
     */
    public static synchronized void bootstrap() {
        if (initialized) return;
        initialized = true;
        for (BonusDefinition definition : DEFINITIONS) {
            if (definition.tag() != null) {
                // Each registration gets a fresh single-item output stack.
                ThaumcraftApi.addSmeltingBonus(definition.tag(), new ItemStack(definition.output()));
            } else {
                ThaumcraftApi.addSmeltingBonus(new ItemStack(definition.input()),
                        new ItemStack(definition.output()));
            }
        }
    }

    /**
     * Returns the List.of table itself, which callers cannot modify.
     */
    public static List<BonusDefinition> definitions() {
        return DEFINITIONS;
    }

    private static BonusDefinition tag(int legacyLine, String path, Item output) {
        return new BonusDefinition(legacyLine, commonTag(path), null, output);
    }

    private static BonusDefinition item(int legacyLine, Item input, Item output) {
        return new BonusDefinition(legacyLine, null, input, output);
    }

    private static TagKey<Item> commonTag(String path) {
        // Builds a tag in the "c" namespace, e.g. "raw_materials/tin" becomes c:raw_materials/tin.
        return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", path));
    }
}
