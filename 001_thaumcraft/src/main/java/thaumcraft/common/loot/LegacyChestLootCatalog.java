/*
 * Builds fixed tables of Thaumcraft items to add to vanilla chest loot and to hand out as Pech
 * dungeon rewards, and rolls from them. Shared common, uncommon and rare base lists are reweighted
 * per chest category into immutable per-category lists. rollAdditions draws over the category's
 * vanilla base weight plus those weights, so a roll can land in the vanilla share and add nothing.
 * A second candidate list mixes vanilla items with the dungeon entries, and
 * randomPechDungeonReward picks uniformly from it among candidates that pass the eligibility
 * filter. The static fields must initialize in declaration order, because the category lists read
 * the base lists and the Pech candidates read the dungeon list.
 */
package thaumcraft.common.loot;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.vis.TCVisHelper;

public final class LegacyChestLootCatalog {
    /**
     * Upper bound on uniform draws before randomPechDungeonReward gives up and returns an empty
     * stack.
     */
    public static final int PECH_DUNGEON_ATTEMPTS = 50;

    /**
     * The zero weights here are never used for rolling: combine, the only reader of these lists,
     * gives every entry a category weight.
     */
    private static final List<Entry> COMMON = List.of(
            item("loot_bag_common", () -> new ItemStack(TCItems.LOOT_BAG_COMMON.get()), 1, 3, 0, "common"),
            item("thaumium_ingot", () -> new ItemStack(TCItems.THAUMIUM_INGOT.get()), 1, 3, 0, "common"),
            item("amber", () -> new ItemStack(TCItems.AMBER.get()), 1, 3, 0, "common"));

    private static final List<Entry> UNCOMMON = List.of(
            item("loot_bag_uncommon", () -> new ItemStack(TCItems.LOOT_BAG_UNCOMMON.get()), 1, 2, 0, "uncommon"),
            item("bauble_amulet", () -> new ItemStack(TCItems.BAUBLE_AMULET.get()), 1, 2, 0, "uncommon"),
            item("bauble_ring", () -> new ItemStack(TCItems.BAUBLE_RING.get()), 1, 2, 0, "uncommon"),
            item("bauble_belt", () -> new ItemStack(TCItems.BAUBLE_BELT.get()), 1, 2, 0, "uncommon"),
            item("knowledge_fragment", () -> new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()), 1, 2, 0, "uncommon"));

    /**
     * RARE must be built before ENTRIES, and ENTRIES before PECH_DUNGEON_CANDIDATES; reordering
     * these fields would make combine or entries read null during class initialization.
     */
    private static final List<Entry> RARE = createRareEntries();
    private static final Map<Category, List<Entry>> ENTRIES = createCategoryEntries();
    private static final List<PechDungeonCandidate> PECH_DUNGEON_CANDIDATES = createPechDungeonCandidates();

    private LegacyChestLootCatalog() {
    }

    /**
     * createCategoryEntries gives every Category constant a list, and each list is immutable.
     */
    public static List<Entry> entries(Category category) {
        return ENTRIES.get(category);
    }

    /**
     * Sum of the Thaumcraft entry weights; for DUNGEON that is 3×5 common plus 5×4 uncommon, so
     * 35, plus 1 per rare entry.
     */
    public static int thaumcraftWeight(Category category) {
        return entries(category).stream().mapToInt(Entry::weight).sum();
    }

    /**
     * This is the full draw range of rollAdditions: the vanilla share plus the Thaumcraft share.
     */
    public static int totalLegacyWeight(Category category) {
        return category.legacyBaseWeight() + thaumcraftWeight(category);
    }

    /**
     * Entries are counted per category, so an item shared by several categories is counted once
     * for each of them.
     */
    public static int effectiveRegistrationCount() {
        return ENTRIES.values().stream().mapToInt(List::size).sum();
    }

    public static List<ItemStack> rollAdditions(Category category, RandomSource random) {
        // The roll count is uniform over minRolls..maxRolls inclusive; DESERT_PYRAMID gives 2 +
        // nextInt(5), so 2 to 6. Equal bounds skip the random call.
        int rolls = category.minRolls() == category.maxRolls()
                ? category.minRolls()
                : category.minRolls() + random.nextInt(category.maxRolls() - category.minRolls() + 1);
        int totalWeight = totalLegacyWeight(category);
        List<ItemStack> result = new ArrayList<>();
        for (int roll = 0; roll < rolls; roll++) {
            // Draws over the whole range and shifts out the vanilla share, so any draw below
            // legacyBaseWeight leaves this roll empty.
            int choice = random.nextInt(totalWeight) - category.legacyBaseWeight();
            if (choice < 0) {
                continue;
            }
            // Walks the cumulative weights. For DUNGEON, a draw of 130 gives choice 10, which
            // survives the first two weight-5 entries (10 to 5 to 0) and drops below zero on the
            // third, amber.
            for (Entry entry : entries(category)) {
                choice -= entry.weight();
                if (choice < 0) {
                    ItemStack stack = entry.create(random);
                    // An empty stack from a factory uses up the roll without adding anything.
                    if (!stack.isEmpty()) {
                        result.add(stack);
                    }
                    break;
                }
            }
        }
        return result;
    }

    public static List<PechDungeonCandidate> pechDungeonCandidates() {
        return PECH_DUNGEON_CANDIDATES;
    }

    public static int eligiblePechDungeonCandidateCount() {
        return (int) PECH_DUNGEON_CANDIDATES.stream().filter(PechDungeonCandidate::eligible).count();
    }

    /**
     * Candidates are picked uniformly, ignoring weight, which only feeds eligible(). An ineligible
     * pick is retried, up to PECH_DUNGEON_ATTEMPTS times.
     */
    public static ItemStack randomPechDungeonReward(ServerLevel level, RandomSource random) {
        for (int attempt = 0; attempt < PECH_DUNGEON_ATTEMPTS; attempt++) {
            PechDungeonCandidate candidate = PECH_DUNGEON_CANDIDATES.get(random.nextInt(PECH_DUNGEON_CANDIDATES.size()));
            if (!candidate.eligible()) {
                continue;
            }
            // The result is copied before its count is set to 1, which drops the random count
            // Entry.create gave dungeon entries. An empty result is returned as is, not retried.
            ItemStack reward = candidate.create(level, random).copy();
            if (!reward.isEmpty()) {
                reward.setCount(1);
            }
            return reward;
        }
        return ItemStack.EMPTY;
    }

    private static Map<Category, List<Entry>> createCategoryEntries() {
        Map<Category, List<Entry>> result = new EnumMap<>(Category.class);
        // These three categories weight common entries 5 and uncommon entries 4, the next three
        // use 4 and 3, and rare entries are 1 everywhere.
        for (Category category : List.of(Category.DUNGEON, Category.DESERT_PYRAMID, Category.JUNGLE_TEMPLE)) {
            result.put(category, combine(5, 4));
        }
        for (Category category : List.of(Category.ABANDONED_MINESHAFT, Category.STRONGHOLD_CORRIDOR, Category.STRONGHOLD_CROSSING)) {
            result.put(category, combine(4, 3));
        }
        // The library gets the 4/3 list plus a heavy bonus: weight 20 for a stack of 3 to 6
        // knowledge fragments.
        List<Entry> library = new ArrayList<>(combine(4, 3));
        library.add(item("knowledge_fragment_library_bonus", () -> new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()), 3, 6, 20, "library_bonus"));
        result.put(Category.STRONGHOLD_LIBRARY, List.copyOf(library));
        // The blacksmith list holds only this entry, so with base weight 94 each roll adds
        // thaumium ingots with chance 10 in 104.
        result.put(Category.VILLAGE_BLACKSMITH, List.of(
                item("thaumium_ingot_village_bonus", () -> new ItemStack(TCItems.THAUMIUM_INGOT.get()), 1, 3, 10, "village_bonus")));
        return Map.copyOf(result);
    }

    /**
     * Copies every base entry with the given weight, in the order common, uncommon, rare, which is
     * the order rollAdditions walks.
     */
    private static List<Entry> combine(int commonWeight, int uncommonWeight) {
        List<Entry> result = new ArrayList<>(COMMON.size() + UNCOMMON.size() + RARE.size());
        COMMON.forEach(entry -> result.add(withWeight(entry, commonWeight)));
        UNCOMMON.forEach(entry -> result.add(withWeight(entry, uncommonWeight)));
        RARE.forEach(entry -> result.add(withWeight(entry, 1)));
        return List.copyOf(result);
    }

    /**
     * Records are immutable, so reweighting builds a new Entry that keeps the id, factory, counts
     * and tier.
     */
    private static Entry withWeight(Entry entry, int weight) {
        return new Entry(entry.id(), entry.factory(), entry.minCount(), entry.maxCount(), weight, entry.tier());
    }

    /**
     * Seven fixed rare items, then one discount ring per primal aspect, then a vis amulet, each
     * with weight 1 and count 1.
     */
    private static List<Entry> createRareEntries() {
        List<Entry> result = new ArrayList<>(14);
        result.add(item("loot_bag_rare", () -> new ItemStack(TCItems.LOOT_BAG_RARE.get()), 1, 1, 1, "rare"));
        result.add(item("thaumonomicon", () -> new ItemStack(TCItems.THAUMONOMICON.get()), 1, 1, 1, "rare"));
        result.add(item("thaumium_sword", () -> new ItemStack(TCItems.THAUMIUM_SWORD.get()), 1, 1, 1, "rare"));
        result.add(item("thaumium_pickaxe", () -> new ItemStack(TCItems.THAUMIUM_PICKAXE.get()), 1, 1, 1, "rare"));
        result.add(item("thaumium_axe", () -> new ItemStack(TCItems.THAUMIUM_AXE.get()), 1, 1, 1, "rare"));
        result.add(item("thaumium_hoe", () -> new ItemStack(TCItems.THAUMIUM_HOE.get()), 1, 1, 1, "rare"));
        result.add(item("runic_ring_lesser", () -> new ItemStack(TCItems.RUNIC_RING_LESSER.get()), 1, 1, 1, "rare"));
        // Each ring id ends in the aspect tag, giving one distinct id per primal.
        for (Aspect aspect : Aspect.primals()) {
            result.add(new Entry("primal_discount_ring_" + aspect.tag(),
                    random -> TCFunctionalItems.LootBagItem.primalDiscountRing(aspect), 1, 1, 1, "rare"));
        }
        result.add(new Entry("vis_amulet_lesser", LegacyChestLootCatalog::randomVisAmulet, 1, 1, 1, "rare"));
        return List.copyOf(result);
    }

    /**
     * Each primal aspect gets 0 to 4 vis from nextInt(5), drawn in Aspect.primals() order, so the
     * amulet's contents vary per roll.
     */
    private static ItemStack randomVisAmulet(RandomSource random) {
        ItemStack amulet = new ItemStack(TCItems.VIS_AMULET_LESSER.get());
        for (Aspect aspect : Aspect.primals()) {
            TCVisHelper.addAmuletVis(amulet, aspect, random.nextInt(5), true);
        }
        return amulet;
    }

    /**
     * Vanilla items come first, then an enchanted book, then every DUNGEON entry with its dungeon
     * weight and maxCount. Because eligible() requires weight ≤ 5 and maxCount ≤ 1, only the
     * golden apple, the three horse armors, the book and the rare entries pass. Common entries
     * (weight 5, max 3) and uncommon entries (weight 4, max 2) do not.
     */
    private static List<PechDungeonCandidate> createPechDungeonCandidates() {
        List<PechDungeonCandidate> result = new ArrayList<>(38);
        result.add(vanillaCandidate("saddle", Items.SADDLE, 10, 1));
        result.add(vanillaCandidate("iron_ingot", Items.IRON_INGOT, 10, 4));
        result.add(vanillaCandidate("bread", Items.BREAD, 10, 1));
        result.add(vanillaCandidate("wheat", Items.WHEAT, 10, 4));
        result.add(vanillaCandidate("gunpowder", Items.GUNPOWDER, 10, 4));
        result.add(vanillaCandidate("string", Items.STRING, 10, 4));
        result.add(vanillaCandidate("bucket", Items.BUCKET, 10, 1));
        result.add(vanillaCandidate("golden_apple", Items.GOLDEN_APPLE, 1, 1));
        result.add(vanillaCandidate("redstone", Items.REDSTONE, 10, 4));
        result.add(vanillaCandidate("music_disc_13", Items.MUSIC_DISC_13, 10, 1));
        result.add(vanillaCandidate("music_disc_cat", Items.MUSIC_DISC_CAT, 10, 1));
        result.add(vanillaCandidate("name_tag", Items.NAME_TAG, 10, 1));
        result.add(vanillaCandidate("golden_horse_armor", Items.GOLDEN_HORSE_ARMOR, 2, 1));
        result.add(vanillaCandidate("iron_horse_armor", Items.IRON_HORSE_ARMOR, 5, 1));
        result.add(vanillaCandidate("diamond_horse_armor", Items.DIAMOND_HORSE_ARMOR, 1, 1));
        // Enchants a plain book at level 30, using the level's registry access.
        result.add(new PechDungeonCandidate("enchanted_book", 1, 1,
                (level, random) -> EnchantmentHelper.enchantItem(
                        random, new ItemStack(Items.BOOK), 30, level.registryAccess(), Optional.empty())));
        for (Entry entry : entries(Category.DUNGEON)) {
            // The lambda ignores the level and reuses the entry's own factory and count roll.
            result.add(new PechDungeonCandidate(entry.id(), entry.weight(), entry.maxCount(), (level, random) -> entry.create(random)));
        }
        return List.copyOf(result);
    }

    private static PechDungeonCandidate vanillaCandidate(String id, Item item, int weight, int maxCount) {
        return new PechDungeonCandidate(id, weight, maxCount, (level, random) -> new ItemStack(item));
    }

    /**
     * Wraps a supplier as a StackFactory that ignores the random source, so for these entries only
     * the count roll in Entry.create uses randomness.
     */
    private static Entry item(String id, Supplier<ItemStack> supplier, int minCount, int maxCount,
                              int weight, String tier) {
        return new Entry(id, random -> supplier.get(), minCount, maxCount, weight, tier);
    }

    /**
     * Each constant pairs a codec id with a vanilla loot table, a base weight for draws that add
     * nothing, and an inclusive roll range.
     */
    public enum Category {
        DUNGEON("dungeon", "minecraft:chests/simple_dungeon", 120, 8, 8),
        DESERT_PYRAMID("desert_pyramid", "minecraft:chests/desert_pyramid", 73, 2, 6),
        JUNGLE_TEMPLE("jungle_temple", "minecraft:chests/jungle_temple", 73, 2, 6),
        ABANDONED_MINESHAFT("abandoned_mineshaft", "minecraft:chests/abandoned_mineshaft", 80, 3, 6),
        STRONGHOLD_CORRIDOR("stronghold_corridor", "minecraft:chests/stronghold_corridor", 99, 2, 3),
        STRONGHOLD_CROSSING("stronghold_crossing", "minecraft:chests/stronghold_crossing", 62, 1, 4),
        STRONGHOLD_LIBRARY("stronghold_library", "minecraft:chests/stronghold_library", 44, 1, 4),
        VILLAGE_BLACKSMITH("village_blacksmith", "minecraft:chests/village/village_weaponsmith", 94, 3, 8);

        /**
         * Decoding an unknown id throws the IllegalArgumentException from byId rather than
         * returning a codec error.
         */
        public static final Codec<Category> CODEC = Codec.STRING.xmap(Category::byId, Category::id);

        private final String id;
        private final ResourceLocation lootTable;
        private final int legacyBaseWeight;
        private final int minRolls;
        private final int maxRolls;

        Category(String id, String lootTable, int legacyBaseWeight, int minRolls, int maxRolls) {
            this.id = id;
            // Parsing runs during enum initialization, so a malformed table string would fail
            // class loading.
            this.lootTable = ResourceLocation.parse(lootTable);
            this.legacyBaseWeight = legacyBaseWeight;
            this.minRolls = minRolls;
            this.maxRolls = maxRolls;
        }

        public String id() {
            return id;
        }

        public ResourceLocation lootTable() {
            return lootTable;
        }

        public int legacyBaseWeight() {
            return legacyBaseWeight;
        }

        public int minRolls() {
            return minRolls;
        }

        public int maxRolls() {
            return maxRolls;
        }

        private static Category byId(String id) {
            for (Category value : values()) {
                if (value.id.equals(id)) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Unknown legacy chest category: " + id);
        }
    }

    @FunctionalInterface
    public interface StackFactory {
        ItemStack create(RandomSource random);
    }

    /**
     * tier only labels the entry; weight is read by rollAdditions and passed on to Pech
     * candidates.
     */
    public record Entry(String id, StackFactory factory, int minCount, int maxCount, int weight, String tier) {
        public ItemStack create(RandomSource random) {
            // The factory output is copied and then given a count uniform in minCount..maxCount;
            // for 3..6 that is 3 + nextInt(4). Empty stacks are returned untouched so callers can
            // skip them.
            ItemStack result = factory.create(random).copy();
            if (!result.isEmpty()) {
                result.setCount(minCount == maxCount ? minCount : minCount + random.nextInt(maxCount - minCount + 1));
            }
            return result;
        }
    }

    @FunctionalInterface
    public interface DungeonStackFactory {
        ItemStack create(ServerLevel level, RandomSource random);
    }

    /**
     * Here weight and maxCount serve only as an eligibility filter, since selection in
     * randomPechDungeonReward is uniform.
     */
    public record PechDungeonCandidate(String id, int weight, int maxCount, DungeonStackFactory factory) {
        public boolean eligible() {
            return weight <= 5 && maxCount <= 1;
        }

        public ItemStack create(ServerLevel level, RandomSource random) {
            return factory.create(level, random);
        }
    }
}
