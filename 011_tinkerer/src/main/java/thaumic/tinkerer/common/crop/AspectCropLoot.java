/*
 * Builds a weighted table of item stacks for an aspect and picks one entry at random. entries
 * assembles a new list on every call. It starts with a fixed branch per built-in aspect, which
 * adds named items, members of an item tag, or registry items whose path contains given
 * substrings. It then appends whatever was registered through addAspectLoot for that aspect. roll
 * draws from that list by weight. Registration and the appended part of entries hold the same
 * class lock, so the two static collections are never read while being changed.
 */
package thaumic.tinkerer.common.crop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

import thaumic.tinkerer.common.item.InfusedGrainItem;
import thaumic.tinkerer.common.item.LegacyAspectSpawnEggItem;
import thaumic.tinkerer.common.registry.TTItems;

public final class AspectCropLoot {

    /**
     * Extra stacks per aspect, appended after the built-in entries in registration order.
     * Duplicates are kept, so registering the same stack twice doubles its share.
     */
    private static final Map<Aspect, java.util.List<WeightedStack>> ADDON_LOOT = new HashMap<>();
    
    /**
     * Name matchers are stored unresolved and run against the item registry on every entries call,
     * so they also find items registered after the matcher was added.
     */
    private static final java.util.List<OreMatcher> ADDON_ORE_MATCHERS = new java.util.ArrayList<>();

    /**
     * Registers the stack at weight 1.
     */
    public static synchronized void addAspectLoot(final Aspect aspect, final ItemStack stack) {
        addAspectLoot(aspect, stack, 1);
    }

    /**
     * Null arguments and non-positive weights are dropped silently rather than thrown.
     * WeightedStack copies the stack, so later changes to the caller's stack do not reach the
     * table.
     */
    public static synchronized void addAspectLoot(final Aspect aspect, final ItemStack stack, final int weight) {
        if (aspect == null || stack == null || weight <= 0) {
            return;
        }
        ADDON_LOOT.computeIfAbsent(aspect, ignored -> new ArrayList<>()).add(
                new WeightedStack(stack, weight));
    }

    /**
     * Each item the name matches is added as a single-item stack.
     */
    public static synchronized void addAspectLoot(final Aspect aspect, final String targetName) {
        addAspectLoot(aspect, targetName, 1);
    }

    /**
     * count is the size of each matched stack, not a weight; every match gets weight 1. Blank
     * names are ignored.
     */
    public static synchronized void addAspectLoot(final Aspect aspect, final String targetName, final int count) {
        if (aspect == null || targetName == null || targetName.isBlank() || count <= 0) {
            return;
        }
        ADDON_ORE_MATCHERS.add(new OreMatcher(aspect, targetName, count));
    }

    private AspectCropLoot() {
    }

    /**
     * Walks the list subtracting weights until the draw goes negative. Example: weights 10, 5 and
     * 1 give a total of 16; a draw of 12 leaves 2 after the first entry and -3 after the second,
     * so the second is returned. A copy is returned so callers can change it freely. An empty
     * table returns EMPTY.
     */
    public static ItemStack roll(final Aspect aspect, final Level level, final RandomSource random) {
        final java.util.List<WeightedStack> options = entries(aspect, level);
        final int totalWeight = options.stream().mapToInt(WeightedStack::weight).sum();
        if (totalWeight <= 0) {
            return ItemStack.EMPTY;
        }
        int roll = random.nextInt(totalWeight);
        for (final WeightedStack option : options) {
            roll -= option.weight();
            if (roll < 0) {
                return option.stack().copy();
            }
        }
        // Weights are always positive and the draw is below their sum, so the loop returns first
        // whenever the total is positive.
        return ItemStack.EMPTY;
    }

    /**
     * Aspects are compared by identity. An aspect with no branch (including null) gets only
     * registered entries. level is used only by the MIND branch. Several branches scan the whole
     * item registry, so each call costs a full pass per scan.
     */
    public static java.util.List<WeightedStack> entries(final Aspect aspect, final Level level) {
        final java.util.List<WeightedStack> loot = new ArrayList<>();

        // Each of the four gets imbued grain carrying that same aspect.
        if (aspect == Aspect.AIR || aspect == Aspect.FIRE || aspect == Aspect.EARTH || aspect == Aspect.WATER) {
            add(loot, InfusedGrainItem.withAspect(TTItems.IMBUED_GRAIN.get(), aspect));
        } else if (aspect == Aspect.ORDER) {
            add(loot, Items.GLASS, 64);
        } else if (aspect == Aspect.ENTROPY) {
            add(loot, Items.SAND, 64);
        } else if (aspect == Aspect.ELDRITCH) {
            add(loot, Items.ENDER_PEARL, 4, 10);
            add(loot, Items.ENDER_EYE, 4, 5);
            // Matches on the registry path only, so items from any namespace qualify.
            addMatchingPath(loot, 1, path -> path.contains("bucket") && path.contains("ender"));
        } else if (aspect == Aspect.TREE) {
            addTagged(loot, ItemTags.LOGS, 1);
            addTagged(loot, ItemTags.PLANKS, 1);
            addMatchingPath(loot, 1, path -> path.contains("wood"));
            add(loot, Items.OAK_LOG);
        } else if (aspect == Aspect.AURA) {
            // One wisp essence per known aspect, each holding 2 of it, all at weight 1.
            for (final Aspect aura : Aspect.all()) {
                final ItemStack wisp = new ItemStack(TCItems.WISP_ESSENCE.get());
                ((IEssentiaContainerItem) wisp.getItem()).setAspects(wisp, new AspectList().add(aura, 2));
                add(loot, wisp);
            }
        } else if (aspect == Aspect.BEAST) {
            // Indices 0 to 23 give 24 spawn-egg entries.
            for (int i = 0; i < 24; i++) {
                add(loot, LegacyAspectSpawnEggItem.stack(i));
            }
        } else if (aspect == Aspect.MIND) {
            add(loot, Items.PAPER, 64, 15);
            add(loot, Items.BOOK, 32, 10);
            add(loot, Items.BOOKSHELF, 16, 5);
            // Reads the enchantment registry from the level, so the books follow whatever
            // enchantments that world has. There is one level-1 book per enchantment, each at
            // weight 1. lookupOrThrow throws if the registry is absent.
            level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).listElements().forEach(enchantment -> {
                final ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                enchantments.set(enchantment, 1);
                final ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                book.set(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS, enchantments.toImmutable());
                add(loot, book);
            });
        } else if (aspect == Aspect.FLESH) {
            // The same 16-brain stack is listed twice, so together it carries weight 5.
            add(loot, TCItems.ZOMBIE_BRAIN.get(), 16, 4);
            add(loot, TCItems.ZOMBIE_BRAIN.get(), 16, 1);
        } else if (aspect == Aspect.UNDEAD) {
            add(loot, Items.ROTTEN_FLESH, 32);
        } else if (aspect == Aspect.CRAFT) {
            add(loot, TTItems.DARK_QUARTZ_BLOCK.get(), 32);
            add(loot, TCBlocks.ARCANE_STONE.get(), 16);
        } else if (aspect == Aspect.HUNGER) {
            add(loot, Items.NETHER_WART, 16);
        } else if (aspect == Aspect.COLD) {
            add(loot, Items.SNOWBALL, 16);
            addMatchingPath(loot, 1, path -> path.contains("rod") && path.contains("blizz"));
        } else if (aspect == Aspect.PLANT) {
            addTagged(loot, ItemTags.SAPLINGS, 1);
            add(loot, Items.OAK_SAPLING);
            add(loot, Items.SPRUCE_SAPLING);
            add(loot, Items.BIRCH_SAPLING);
            add(loot, Items.JUNGLE_SAPLING);
            add(loot, Items.ACACIA_SAPLING);
            add(loot, Items.DARK_OAK_SAPLING);
        } else if (aspect == Aspect.MAN) {
            add(loot, TCItems.GOLEM_CORE_FILL.get());
            add(loot, TCItems.GOLEM_CORE_EMPTY.get());
            add(loot, TCItems.GOLEM_CORE_GATHER.get());
            add(loot, TCItems.GOLEM_CORE_HARVEST.get());
            add(loot, TCItems.GOLEM_CORE_GUARD.get());
            add(loot, TCItems.GOLEM_CORE_LIQUID.get());
            add(loot, TCItems.GOLEM_CORE_ALCHEMY.get());
            add(loot, TCItems.GOLEM_CORE_LUMBER.get());
            add(loot, TCItems.GOLEM_CORE_USE.get());
            add(loot, TCItems.GOLEM_CORE_BUTCHER.get());
            add(loot, TCItems.GOLEM_CORE_SORTING.get());
            add(loot, TCItems.GOLEM_CORE_FISH.get());
        } else if (aspect == Aspect.ARMOR) {
            add(loot, Items.DIAMOND_BOOTS);
            add(loot, Items.DIAMOND_LEGGINGS);
            add(loot, Items.DIAMOND_CHESTPLATE);
            add(loot, Items.DIAMOND_HELMET);
        } else if (aspect == Aspect.MINE) {
            add(loot, TCItems.THAUMIUM_PICKAXE.get());
        } else if (aspect == Aspect.HARVEST) {
            add(loot, TCItems.THAUMIUM_HOE.get());
        } else if (aspect == Aspect.WEAPON) {
            add(loot, TCItems.THAUMIUM_SWORD.get());
        } else if (aspect == Aspect.TOOL) {
            add(loot, TCItems.THAUMIUM_SHOVEL.get());
            add(loot, TCItems.THAUMIUM_AXE.get());
        } else if (aspect == Aspect.TRAVEL) {
            add(loot, TCBlocks.PAVING_STONE_TRAVEL.get(), 8);
        } else if (aspect == Aspect.SLIME) {
            add(loot, Items.SLIME_BALL, 16);
            addMatchingPath(loot, 1, path -> path.contains("slime"));
        } else if (aspect == Aspect.GREED) {
            add(loot, Items.GOLD_INGOT, 4);
        } else if (aspect == Aspect.LIGHT) {
            add(loot, Items.GLOWSTONE_DUST, 16, 5);
            add(loot, TCItems.NITOR.get(), 4);
            add(loot, TTItems.BRIGHT_NITOR.get());
        } else if (aspect == Aspect.MECHANISM) {
            add(loot, Items.PISTON, 8);
            addMatchingPath(loot, 1, path -> path.contains("gear"));
        } else if (aspect == Aspect.CROP) {
            add(loot, Items.WHEAT, 32);
        } else if (aspect == Aspect.METAL) {
            // Stacks of 4 ingots dominate at weight 100. The "iron" path scan below matches most
            // of the listed items again, so each of those gets extra weight 1 entries.
            add(loot, Items.IRON_INGOT, 4, 100);
            add(loot, Items.IRON_INGOT);
            add(loot, Items.IRON_NUGGET);
            add(loot, Items.IRON_BLOCK);
            add(loot, Items.IRON_ORE);
            add(loot, Items.DEEPSLATE_IRON_ORE);
            add(loot, Items.RAW_IRON);
            add(loot, Items.RAW_IRON_BLOCK);
            addMatchingPath(loot, 1, path -> path.contains("iron"));
        } else if (aspect == Aspect.DEATH) {
            add(loot, Items.BONE, 32);
        } else if (aspect == Aspect.MOTION) {
            add(loot, Items.RAIL, 1, 10);
            add(loot, Items.ACTIVATOR_RAIL);
        } else if (aspect == Aspect.CLOTH) {
            // White wool and string outweigh each single-colour entry (30 and 10 against 1). White
            // wool also appears again below.
            add(loot, Items.WHITE_WOOL, 16, 30);
            add(loot, Items.STRING, 15, 10);
            add(loot, Items.WHITE_WOOL, 4);
            add(loot, Items.ORANGE_WOOL, 4);
            add(loot, Items.MAGENTA_WOOL, 4);
            add(loot, Items.LIGHT_BLUE_WOOL, 4);
            add(loot, Items.YELLOW_WOOL, 4);
            add(loot, Items.LIME_WOOL, 4);
            add(loot, Items.PINK_WOOL, 4);
            add(loot, Items.GRAY_WOOL, 4);
            add(loot, Items.LIGHT_GRAY_WOOL, 4);
            add(loot, Items.CYAN_WOOL, 4);
            add(loot, Items.PURPLE_WOOL, 4);
            add(loot, Items.BLUE_WOOL, 4);
            add(loot, Items.BROWN_WOOL, 4);
            add(loot, Items.GREEN_WOOL, 4);
            add(loot, Items.RED_WOOL, 4);
            add(loot, Items.BLACK_WOOL, 4);
        } else if (aspect == Aspect.EXCHANGE) {
            addTagged(loot, net.neoforged.neoforge.common.Tags.Items.INGOTS_COPPER, 4);
            add(loot, TCBlocks.CINNABAR_ORE.get(), 4);
        } else if (aspect == Aspect.ENERGY) {
            add(loot, TCItems.ALUMENTUM.get(), 12);
        } else if (aspect == Aspect.MAGIC) {
            addMatchingPath(loot, 1, path -> path.contains("shard"));
        } else if (aspect == Aspect.HEAL) {
            add(loot, Items.GOLDEN_APPLE);
            add(loot, Items.CAKE);
        } else if (aspect == Aspect.SENSES) {
            add(loot, Items.LAPIS_LAZULI, 20);
        } else if (aspect == Aspect.SOUL) {
            add(loot, Items.SOUL_SAND, 64, 2);
            add(loot, Items.NETHERRACK, 64, 2);
            add(loot, Items.NETHER_BRICKS);
        } else if (aspect == Aspect.WEATHER) {
            // An empty stack at weight 1, so a roll here can yield nothing.
            add(loot, ItemStack.EMPTY);
            // Each match is a single item at weight 100.
            final java.util.List<WeightedStack> clouds = new ArrayList<>();
            // Collected into a separate list because addMatchingPath always uses weight 1. The
            // matches are then re-added at 100. With one cloud item, the empty result has a 1 in
            // 101 chance; with none, only EMPTY remains.
            addMatchingPath(clouds, 1, path -> path.contains("cloud"));
            clouds.forEach(entry -> add(loot, entry.stack(), 100));
        } else if (aspect == Aspect.DARKNESS) {
            add(loot, Items.OBSIDIAN, 10);
        } else if (aspect == Aspect.VOID) {
            // The "bucket" path scan also matches the plain bucket, so it is listed twice.
            add(loot, Items.BUCKET);
            addMatchingPath(loot, 1, path -> path.contains("bucket"));
        } else if (aspect == Aspect.POISON) {
            add(loot, TCItems.QUICKSILVER.get(), 16);
        } else if (aspect == Aspect.LIFE) {
            add(loot, Items.EGG, 8);
        } else if (aspect == Aspect.TRAP) {
            add(loot, Items.COBWEB, 4);
        } else if (aspect == Aspect.TAINT) {
            add(loot, TCItems.TAINTED_GOO.get(), 4);
        } else if (aspect == Aspect.CRYSTAL) {
            add(loot, Items.DIAMOND);
        }

        // Same monitor as the synchronized static registration methods, so neither collection
        // changes while being iterated.
        synchronized (AspectCropLoot.class) {
            final java.util.List<WeightedStack> customEntries = ADDON_LOOT.get(aspect);
            if (customEntries != null) {
                customEntries.forEach(entry -> add(loot, entry.stack(), entry.weight()));
            }
            for (final OreMatcher matcher : ADDON_ORE_MATCHERS) {
                if (matcher.aspect() == aspect) {
                    // Every matching matcher runs its own full registry scan; overlapping matchers
                    // add duplicate entries.
                    addOreMatches(loot, matcher.target(), matcher.count());
                }
            }
        }

        // The caller gets an unmodifiable snapshot, detached from the working list.
        return List.copyOf(loot);
    }

    /**
     * Compares canonical forms of both the item path and every tag path bound to the item.
     * Example: target "ingotCopper" becomes "ingotcopper". The item path "copper_ingot" gives
     * "copperingot", which does not contain it, but a tag path "ingots/copper" gives
     * "ingotcopper", which does.
     */
    private static void addOreMatches(final java.util.List<WeightedStack> loot, final String targetName, final int count) {
        final String target = canonicalOreName(targetName);
        for (final Item item : BuiltInRegistries.ITEM) {
            // Air is skipped because a stack of it is empty.
            if (item == Items.AIR) {
                continue;
            }
            final ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            final boolean nameMatches = canonicalOreName(id.getPath()).contains(target);
            // Only tags currently bound to the item's holder are seen.
            final boolean tagMatches = item.builtInRegistryHolder().tags()
                    .anyMatch(tag -> canonicalOreName(tag.location().getPath()).contains(target));
            if (nameMatches || tagMatches) {
                add(loot, new ItemStack(item, count));
            }
        }
    }

    // Normalizes names so separator and plural variants compare equal.
    private static String canonicalOreName(final String name) {
        // Lowercasing and stripping non-alphanumerics happen before the plural collapse, so
        // "Dusts_Iron" becomes "dustsiron" and then "dustiron". The replacements act anywhere in
        // the string, so a plural inside a longer word is also shortened.
        return name.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]", "")
                .replace("ingots", "ingot")
                .replace("nuggets", "nugget")
                .replace("ores", "ore")
                .replace("gems", "gem")
                .replace("dusts", "dust")
                .replace("plates", "plate")
                .replace("gears", "gear")
                .replace("rods", "rod")
                .replace("buckets", "bucket")
                .replace("saplings", "sapling")
                .replace("shards", "shard");
    }

    /**
     * Every tag member is added as a count-sized stack at weight 1.
     */
    private static void addTagged(final java.util.List<WeightedStack> loot, final net.minecraft.tags.TagKey<Item> tag, final int count) {
        for (final Item item : BuiltInRegistries.ITEM) {
            final ItemStack stack = new ItemStack(item, count);
            if (stack.is(tag)) {
                add(loot, stack);
            }
        }
    }

    /**
     * The predicate sees only the lowercased path, never the namespace. Each match becomes a
     * count-sized stack at weight 1.
     */
    private static void addMatchingPath(final java.util.List<WeightedStack> loot, final int count, final java.util.function.Predicate<String> predicate) {
        for (final Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) {
                continue;
            }
            final String path = BuiltInRegistries.ITEM.getKey(item).getPath().toLowerCase(Locale.ROOT);
            if (predicate.test(path)) {
                add(loot, new ItemStack(item, count));
            }
        }
    }

    
    /**
     * All add overloads end in the ItemStack-and-weight form below; stacks default to size 1 and
     * weights to 1.
     */
    private static void add(final java.util.List<WeightedStack> loot, final ItemLike item) {
        add(loot, new ItemStack(item));
    }

    private static void add(final java.util.List<WeightedStack> loot, final ItemLike item, final int count) {
        add(loot, new ItemStack(item, count));
    }

    private static void add(final java.util.List<WeightedStack> loot, final ItemLike item, final int count, final int weight) {
        add(loot, new ItemStack(item, count), weight);
    }

    private static void add(final java.util.List<WeightedStack> loot, final ItemStack stack) {
        add(loot, stack, 1);
    }

    /**
     * Copies the stack so entries never share an instance with ADDON_LOOT or the caller. The
     * record constructor then copies it again.
     */
    private static void add(final java.util.List<WeightedStack> loot, final ItemStack stack, final int weight) {
        loot.add(new WeightedStack(stack.copy(), weight));
    }

    /**
     * The constructor rejects non-positive weights with IllegalArgumentException. It also stores
     * its own copy of the stack.
     */
    public record WeightedStack(ItemStack stack, int weight) {
        public WeightedStack {
            if (weight <= 0) {
                throw new IllegalArgumentException("weight must be positive");
            }
            stack = stack.copy();
        }
    }

    /**
     * target is the raw name as registered; it is canonicalized only when matched. count is the
     * stack size for each match.
     */
    private record OreMatcher(Aspect aspect, String target, int count) {
    }
}
