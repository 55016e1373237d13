/*
 * Builds the catalogue of enchantments that carry primal aspect costs, and answers item and cost
 * queries against it. The catalogue has three sources: the authored ENTRIES, rows parsed by
 * registerExternal into the shared EXTERNAL map, and generic entries derived from the enchantment
 * itself. entries() merges these against a given registry each time it is called, so it reflects
 * registrations made up to that call. supportsAny and canApply check items against the merged
 * list, and cost scales an entry's base cost by enchantment level. EXTERNAL is the only mutable
 * state, and every access to it synchronizes on the map itself.
 */
package thaumic.tinkerer.common.enchantment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.registry.TCEnchantments;
import thaumcraft.common.research.TCResearchManager;

import thaumic.tinkerer.common.registry.TTEnchantments;

/** Central generic catalogue intersected with the current registry and research state. */
public final class OsmoticEnchantments {
    /** Entries added through {@link #registerExternal(String)}, in registration order. */
    private static final Map<ResourceKey<Enchantment>, Entry> EXTERNAL = new LinkedHashMap<>();

    /**
     * Limits only how many generic entries entries() adds; authored and external entries are kept
     * even if they alone exceed it, and then no generic entries are added.
     */
    public static final int ENTRY_CAPACITY = 256;

    /**
     * An empty research string means the entry needs no research; external and generic entries are
     * always built with one.
     */
    public record Entry(ResourceKey<Enchantment> key, AspectList baseCost, String research) {
        public boolean unlocked(Player player) {
            // When research is required, a null player counts as locked rather than failing.
            return research.isEmpty()
                    || (player != null && TCResearchManager.has(player, research));
        }
    }

    /** Authored costs for vanilla, Thaumcraft and Thaumic Tinkerer enchantments. */
    public static final List<Entry> ENTRIES = List.of(
            e(Enchantments.PROTECTION, Aspect.EARTH, 10, Aspect.ENTROPY, 7),
            e(Enchantments.FIRE_PROTECTION, Aspect.FIRE, 10, Aspect.ENTROPY, 3, Aspect.WATER, 4),
            e(Enchantments.FEATHER_FALLING, Aspect.AIR, 16, Aspect.ORDER, 5),
            e(Enchantments.BLAST_PROTECTION, Aspect.EARTH, 5, Aspect.FIRE, 5, Aspect.ENTROPY, 8),
            e(Enchantments.PROJECTILE_PROTECTION, Aspect.AIR, 10, Aspect.ENTROPY, 7),
            e(Enchantments.RESPIRATION, Aspect.WATER, 10, Aspect.AIR, 8, Aspect.ORDER, 5),
            e(Enchantments.AQUA_AFFINITY, Aspect.WATER, 25, Aspect.ORDER, 20, Aspect.EARTH, 5),
            e(Enchantments.THORNS, Aspect.EARTH, 10, Aspect.ENTROPY, 12),
            e(Enchantments.SHARPNESS, Aspect.ORDER, 10),
            e(Enchantments.SMITE, Aspect.ORDER, 5, Aspect.AIR, 5),
            e(Enchantments.BANE_OF_ARTHROPODS, Aspect.ORDER, 5, Aspect.FIRE, 5),
            e(Enchantments.KNOCKBACK, Aspect.ENTROPY, 5, Aspect.AIR, 10),
            e(Enchantments.FIRE_ASPECT, Aspect.FIRE, 15, Aspect.EARTH, 4),
            e(Enchantments.LOOTING, Aspect.AIR, 10, Aspect.FIRE, 10, Aspect.WATER, 10,
                    Aspect.EARTH, 10, Aspect.ORDER, 15, Aspect.ENTROPY, 15),
            e(Enchantments.EFFICIENCY, Aspect.ENTROPY, 12, Aspect.EARTH, 4),
            e(Enchantments.SILK_TOUCH, Aspect.ORDER, 50, Aspect.EARTH, 10, Aspect.ENTROPY, 10),
            e(Enchantments.UNBREAKING, Aspect.ORDER, 15, Aspect.WATER, 8, Aspect.EARTH, 8),
            e(Enchantments.FORTUNE, Aspect.AIR, 10, Aspect.FIRE, 10, Aspect.WATER, 10,
                    Aspect.EARTH, 10, Aspect.ORDER, 15, Aspect.ENTROPY, 15),
            e(Enchantments.POWER, Aspect.EARTH, 5, Aspect.ORDER, 10),
            e(Enchantments.PUNCH, Aspect.AIR, 4, Aspect.EARTH, 10, Aspect.ENTROPY, 5),
            e(Enchantments.FLAME, Aspect.ENTROPY, 5, Aspect.FIRE, 20, Aspect.EARTH, 5),
            e(Enchantments.INFINITY, Aspect.ENTROPY, 40, Aspect.ORDER, 40, Aspect.EARTH, 10),
            e(Enchantments.LURE, Aspect.WATER, 20, Aspect.BEAST, 20),
            e(Enchantments.LUCK_OF_THE_SEA, Aspect.ENTROPY, 20, Aspect.WATER, 20),
            e(Enchantments.SWEEPING_EDGE, Aspect.FIRE, 10, Aspect.AIR, 8, Aspect.ORDER, 10),
            e(Enchantments.BINDING_CURSE, Aspect.ENTROPY, 25, Aspect.EARTH, 10),
            e(Enchantments.VANISHING_CURSE, Aspect.ENTROPY, 30, Aspect.AIR, 10),
            e(TCEnchantments.HASTE, Aspect.AIR, 10, Aspect.ENTROPY, 5, Aspect.EARTH, 5),
            e(TCEnchantments.REPAIR, Aspect.WATER, 20, Aspect.FIRE, 20, Aspect.EARTH, 20,
                    Aspect.AIR, 20, Aspect.ORDER, 20, Aspect.ENTROPY, 5),
            r(TTEnchantments.ASCENT_BOOST, "TTENCH_ASCENT_BOOST", Aspect.ENTROPY, 8, Aspect.AIR, 10),
            r(TTEnchantments.SLOW_FALL, "TTENCH_SLOW_FALL", Aspect.ORDER, 8, Aspect.AIR, 10),
            r(TTEnchantments.AUTO_SMELT, "TTENCH_AUTO_SMELT", Aspect.ENTROPY, 20, Aspect.FIRE, 30),
            r(TTEnchantments.DISINTEGRATE, "TTENCH_DESINTEGRATE", Aspect.ENTROPY, 25, Aspect.AIR, 10, Aspect.EARTH, 10),
            r(TTEnchantments.QUICK_DRAW, "TTENCH_QUICK_DRAW", Aspect.ORDER, 10, Aspect.AIR, 10, Aspect.WATER, 5),
            r(TTEnchantments.VAMPIRISM, "TTENCH_VAMPIRISM", Aspect.ENTROPY, 8, Aspect.FIRE, 10, Aspect.WATER, 10),
            r(TTEnchantments.DISPERSED_STRIKE, "TTENCH_DISPERSED", Aspect.ENTROPY, 12, Aspect.FIRE, 10, Aspect.EARTH, 10),
            r(TTEnchantments.FOCUSED_STRIKE, "TTENCH_FOCUSED", Aspect.ORDER, 12, Aspect.AIR, 10, Aspect.WATER, 10),
            r(TTEnchantments.FINAL_STRIKE, "TTENCH_FINAL", Aspect.ENTROPY, 16, Aspect.FIRE, 16),
            r(TTEnchantments.POUNCE, "TTENCH_POUNCE", Aspect.EARTH, 16, Aspect.AIR, 16),
            r(TTEnchantments.SHATTER, "TTENCH_SHATTER", Aspect.EARTH, 16, Aspect.ENTROPY, 16),
            r(TTEnchantments.SHOCKWAVE, "TTENCH_SHOCKWAVE", Aspect.EARTH, 16, Aspect.AIR, 16),
            r(TTEnchantments.TUNNEL, "TTENCH_TUNNEL", Aspect.EARTH, 16, Aspect.ORDER, 16),
            r(TTEnchantments.VALIANCE, "TTENCH_VALIANCE", Aspect.ORDER, 12, Aspect.FIRE, 10, Aspect.EARTH, 10));

    /**
     * Order matters: generic() picks aspects by index into this list, so reordering it changes
     * every generated cost.
     */
    public static final List<Aspect> PRIMALS = List.of(Aspect.AIR, Aspect.FIRE, Aspect.WATER,
            Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY);

    private OsmoticEnchantments() {
    }

    /**
     * Authored entries, then registered external entries, then generic entries for the remaining
     * registry keys sorted by id, up to {@link #ENTRY_CAPACITY} in total.
     */
    public static List<Entry> entries(Registry<Enchantment> registry) {
        List<Entry> all = new ArrayList<>(ENTRIES);
        Set<ResourceKey<Enchantment>> known = new HashSet<>();
        // Seeds the set of keys already taken, so an external or generic entry never duplicates an
        // authored key; authored entries win over external rows with the same id.
        for (Entry entry : ENTRIES) known.add(entry.key());
        synchronized (EXTERNAL) {
            // External rows are kept only if their id exists in this registry, unlike authored
            // entries, which are added without that check.
            EXTERNAL.values().stream()
                    .filter(entry -> registry.containsKey(entry.key().location()))
                    .filter(entry -> !known.contains(entry.key()))
                    .forEach(entry -> {
                        all.add(entry);
                        known.add(entry.key());
                    });
        }
        // Sorting by the full id string keeps the generic set and its order stable across calls,
        // so the capacity limit cuts off the same keys each time.
        registry.registryKeySet().stream().filter(key -> !known.contains(key))
                .sorted((a, b) -> a.location().toString().compareTo(b.location().toString()))
                .limit(Math.max(0, ENTRY_CAPACITY - all.size()))
                .forEach(key -> all.add(generic(key, registry.getOrThrow(key))));
        // Returns an immutable copy, so callers cannot alter the merged list.
        return List.copyOf(all);
    }

    /**
     * Parses `namespace:path|aspect=amount,aspect=amount`. A malformed row is rejected and
     * nothing is registered.
     */
    public static boolean registerExternal(String row) {
        // Every rejection path returns before EXTERNAL is touched, so a partly valid row registers
        // nothing.
        if (row == null) return false;
        // The limit of 2 splits only at the first '|'. For example,
        // "minecraft:smite|order=5,air=5" gives the id "minecraft:smite" and the pair list
        // "order=5,air=5".
        String[] parts = row.split("\\|", 2);
        // A row with no '|' leaves parts with one element and is rejected here, before parts[1] is
        // read.
        ResourceLocation id = parts.length == 2 ? ResourceLocation.tryParse(parts[0].trim()) : null;
        if (id == null) return false;
        AspectList cost = new AspectList();
        // A row ending in "|" yields one empty pair, which fails the token-count check below.
        for (String pair : parts[1].split(",")) {
            String[] tokens = pair.trim().split("=", 2);
            if (tokens.length != 2) return false;
            Aspect aspect = Aspect.get(tokens[0].trim());
            int amount;
            try {
                amount = Integer.parseInt(tokens[1].trim());
            } catch (NumberFormatException ignored) {
                return false;
            }
            // Unknown aspect names and zero or negative amounts reject the whole row.
            if (aspect == null || amount <= 0) return false;
            cost.add(aspect, amount);
        }
        if (cost.isEmpty()) return false;
        var key = ResourceKey.create(Registries.ENCHANTMENT, id);
        synchronized (EXTERNAL) {
            // Re-registering an id replaces its cost, but LinkedHashMap keeps the id's original
            // insertion position, so external order stays first-registered.
            EXTERNAL.put(key, new Entry(key, cost, ""));
        }
        return true;
    }

    /** Immutable snapshot of the external registrations. */
    public static Map<ResourceKey<Enchantment>, Entry> externalEntries() {
        synchronized (EXTERNAL) {
            return Map.copyOf(EXTERNAL);
        }
    }

    /**
     * Rebuilds the full entry list on every call and stops at the first entry that can apply to
     * the stack.
     */
    public static boolean supportsAny(ItemStack stack, Registry<Enchantment> registry) {
        if (stack.isEmpty()) return false;
        for (Entry entry : entries(registry)) {
            if (canApply(entry, registry.getOrThrow(entry.key()), stack)) return true;
        }
        return false;
    }

    /**
     * The binding curse is accepted on any item with a positive enchantment value, instead of
     * deferring to the enchantment's own item check.
     */
    public static boolean canApply(Entry entry, Enchantment enchantment, ItemStack stack) {
        return entry.key().equals(net.minecraft.world.item.enchantment.Enchantments.BINDING_CURSE)
                ? !stack.isEmpty() && stack.getItem().getEnchantmentValue() > 0
                : enchantment.canEnchant(stack);
    }

    private static Entry generic(ResourceKey<Enchantment> key, Enchantment enchantment) {
        // The first aspect index is the full id's hash reduced into 0..5; floorMod keeps negative
        // hashes in range.
        int first = Math.floorMod(key.location().toString().hashCode(), PRIMALS.size());
        // The path hash gives an offset of 1 to 5, so the second aspect always differs from the
        // first. For example, first 4 with offset 3 gives (4 + 3) % 6 = 1.
        int second = (first + 1 + Math.floorMod(key.location().getPath().hashCode(),
                PRIMALS.size() - 1)) % PRIMALS.size();
        // Clamped to 8..40. For example, min cost 10 at level 1 with anvil cost 2 gives (10 + 10 +
        // 1) / 2 = 10.
        int base = Math.max(8, Math.min(40,
                (enchantment.getMinCost(1) + enchantment.getAnvilCost() * 5 + 1) / 2));
        var cost = new AspectList().add(PRIMALS.get(first), base);
        // The second aspect costs half the base, but never less than 4; base 10 gives 5, and base
        // 8 gives 4.
        cost.add(PRIMALS.get(second), Math.max(4, base / 2));
        return new Entry(key, cost, "");
    }

    private static Entry e(ResourceKey<Enchantment> key, Object... values) {
        return entry(key, "", values);
    }

    private static Entry r(ResourceKey<Enchantment> key, String research, Object... values) {
        return entry(key, research, values);
    }

    private static Entry entry(ResourceKey<Enchantment> key, String research, Object... values) {
        var cost = new AspectList();
        // values must alternate Aspect and Integer; an odd count or a wrong type fails with an
        // exception while the class initialises ENTRIES.
        for (int i = 0; i < values.length; i += 2) cost.add((Aspect) values[i], (Integer) values[i + 1]);
        return new Entry(key, cost, research);
    }

    public static AspectList cost(Entry entry, int level) {
        var out = new AspectList();
        // Cost grows faster than linearly with level: level 1 scales by 1.2 and level 3 by 3 × 1.6
        // = 4.8, so a base of order 10 costs 48 at level 3.
        double scale = level * (1.0D + level * 0.2D);
        for (Aspect aspect : entry.baseCost().aspects())
            out.add(aspect, Math.max(1, (int) (entry.baseCost().amount(aspect) * scale)));
        return out;
    }
}
