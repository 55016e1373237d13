package thaumcraft.api.internal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Loot entries grouped into three static tables chosen by number: 0 common, 1 uncommon, 2 rare.
 */
public class WeightedRandomLoot {

	public static ArrayList<WeightedRandomLoot> lootBagCommon = new ArrayList<>();
	public static ArrayList<WeightedRandomLoot> lootBagUncommon = new ArrayList<>();
	public static ArrayList<WeightedRandomLoot> lootBagRare = new ArrayList<>();

	public ItemStack item;
	public final int weight;

	/**
	 * @param item The stack handed out (as a copy) when this entry is drawn.
	 * @param weight How much weight this entry carries in the loot table, relative
	 * to the other entries.
	 */
	public WeightedRandomLoot(ItemStack item, int weight) {
		this.item = item;
		this.weight = weight;
	}

	/**
	 * An unknown table number drops the entry without any error.
	 */
	public static void add(int lootTabletype, WeightedRandomLoot loot) {
		List<WeightedRandomLoot> table = table(lootTabletype);
		if (table != null) table.add(loot);
	}

	/**
	 * Public snapshot accessor. The returned collection cannot mutate the registry.
	 */
	public static List<WeightedRandomLoot> entries(int lootTabletype) {
		List<WeightedRandomLoot> table = table(lootTabletype);
		return table == null ? List.of() : List.copyOf(table);
	}

	public static ItemStack draw(int lootTabletype, RandomSource random) {
		List<WeightedRandomLoot> table = table(lootTabletype);
		if (table == null) return ItemStack.EMPTY;
		// Example: weights 3 and 1 give a total of 4, and a roll in 0 to 2 picks the first entry
		// while 3 picks the second. Zero-weight entries are never picked; negative weights distort
		// the total.
		int totalWeight = table.stream().mapToInt(entry -> entry.weight).sum();
		// An empty table, or weights that sum to zero or less, returns EMPTY instead of throwing
		// from nextInt.
		if (totalWeight <= 0) return ItemStack.EMPTY;
		int selected = random.nextInt(totalWeight);
		for (WeightedRandomLoot loot : table) {
			selected -= loot.weight;
			// Returns a copy so the caller cannot change the stack held in the table.
			if (selected < 0) return loot.item.copy();
		}
		// Only reachable if the weights change during the loop or some weights are negative.
		throw new IllegalStateException("weighted loot selection escaped table");
	}

	/**
	 * Returns the live mutable table, not a copy; use entries() for a read-only snapshot.
	 */
	public static List<WeightedRandomLoot> table(int lootTabletype) {
		return switch (lootTabletype) {
			case 0 -> lootBagCommon;
			case 1 -> lootBagUncommon;
			case 2 -> lootBagRare;
			default -> null;
		};
	}

}
