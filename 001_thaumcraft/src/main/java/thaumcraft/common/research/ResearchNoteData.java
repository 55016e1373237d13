/*
 * Builds a hexagonal research puzzle from a research entry's aspect costs, saves it in an item's
 * custom data and tracks a player's progress on it. The entries map holds the grid: type 0 is a
 * blank cell, 1 is a fixed target aspect and 2 is an aspect the player placed; a missing key is a
 * hole in the grid. A note comes from create or read, is changed by place, checkComplete and the
 * copies and supplemental-aspect calls, and must then be passed to write for any change to reach
 * the stack. The connectivity searches move only between occupied cells whose aspects are related.
 */
package thaumcraft.common.research;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public final class ResearchNoteData {
    /**
     * Compound key inside the stack's custom data; the supplemental "aspects" list is stored
     * beside it at the top level, not inside it.
     */
    private static final String ROOT = "ResearchNote";

    private final String key;
    private final int color;
    /**
     * Keyed by hex.key(); insertion order is kept so write emits cells in a stable order.
     */
    private final LinkedHashMap<String, HexEntry> entries;
    private final AspectList supplementalAspects;
    private boolean complete;
    /**
     * Only setCopies clamps this to zero or more; the constructor stores whatever it is given.
     */
    private int copies;

    private ResearchNoteData(String key, int color, LinkedHashMap<String, HexEntry> entries,
                             AspectList supplementalAspects, boolean complete, int copies) {
        this.key = key;
        this.color = color;
        this.entries = entries;
        // A null list becomes an empty one, so later amount, add and remove calls need no null
        // check.
        this.supplementalAspects = supplementalAspects == null ? new AspectList() : supplementalAspects;
        this.complete = complete;
        this.copies = copies;
    }

    @Nullable
    public static ResearchNoteData create(TCResearchIndex.Entry research, RandomSource random) {
        if (research == null || research.safeAspects().isEmpty()) return null;
        ArrayList<Aspect> targetAspects = new ArrayList<>();
        int color = 0x999999;
        int highest = -1;
        for (TCResearchIndex.ResearchAspect cost : research.safeAspects()) {
            Aspect aspect = Aspect.get(cost.tag());
            if (aspect == null) continue;
            targetAspects.add(aspect);
            if (cost.amount() > highest) {
                highest = cost.amount();
                color = aspect.color();
            }
        }
        if (targetAspects.isEmpty()) return null;

        // Complexity is clamped to 0..3, so the radius is 1..4: complexity 2 gives 3, complexity 7
        // gives 4, a negative value gives 1.
        int radius = 1 + Math.min(3, Math.max(0, research.complexity()));
        LinkedHashMap<String, HexEntry> entries = new LinkedHashMap<>();
        // Every cell starts as a blank, and targets then overwrite blanks at the same keys.
        for (HexUtils.Hex hex : HexUtils.generate(radius).values()) {
            entries.put(hex.key(), new HexEntry(hex, null, 0));
        }
        // Each returned ring hex gets the aspect at the same index, in cost order.
        List<HexUtils.Hex> targets = HexUtils.distributeRing(radius, targetAspects.size());
        for (int i = 0; i < targets.size(); i++) {
            HexUtils.Hex hex = targets.get(i);
            entries.put(hex.key(), new HexEntry(hex, targetAspects.get(i), 1));
        }

        // Tries to punch complexity*2 holes, with an attempt cap so it still ends when few cells
        // can be removed. A 7-cell grid gives max(64, 7*7*4) = 196 attempts.
        int blanks = Math.max(0, research.complexity() * 2);
        int attempts = Math.max(64, entries.size() * entries.size() * 4);
        while (blanks > 0 && attempts-- > 0) {
            // The list is rebuilt on each pass because the previous pass may have removed a cell.
            ArrayList<HexEntry> candidates = new ArrayList<>(entries.values());
            HexEntry candidate = candidates.get(random.nextInt(candidates.size()));
            // Targets are never removed, and neither is a blank whose loss would leave a
            // neighbouring target with no neighbours.
            if (candidate.type != 0 || !canRemoveBlank(entries, candidate.hex)) continue;
            entries.remove(candidate.hex.key());
            blanks--;
        }

        return new ResearchNoteData(research.key(), color, entries, new AspectList(), false, 0);
    }

    /**
     * The candidate is still in the map while this counts, so requiring at least 2 present
     * neighbours means each adjacent target keeps at least one after removal. A target whose only
     * neighbour is the candidate counts 1 and blocks the removal.
     */
    private static boolean canRemoveBlank(Map<String, HexEntry> entries, HexUtils.Hex candidate) {
        for (int direction = 0; direction < 6; direction++) {
            HexEntry neighbour = entries.get(candidate.neighbour(direction).key());
            if (neighbour == null || neighbour.type != 1) continue;
            int connected = 0;
            for (int second = 0; second < 6; second++) {
                if (entries.containsKey(neighbour.hex.neighbour(second).key())) connected++;
            }
            if (connected < 2) return false;
        }
        return true;
    }

    @Nullable
    public static ResearchNoteData read(ItemStack stack) {
        if (stack.isEmpty()) return null;
        CompoundTag custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!custom.contains(ROOT, Tag.TAG_COMPOUND)) return null;
        CompoundTag tag = custom.getCompound(ROOT);
        LinkedHashMap<String, HexEntry> entries = new LinkedHashMap<>();
        ListTag grid = tag.getList("hexgrid", Tag.TAG_COMPOUND);
        for (int index = 0; index < grid.size(); index++) {
            CompoundTag cell = grid.getCompound(index);
            HexUtils.Hex hex = new HexUtils.Hex(cell.getByte("hexq"), cell.getByte("hexr"));
            // An aspect tag that Aspect.get cannot resolve is kept as a cell with a null aspect,
            // which the searches then treat as unusable.
            Aspect aspect = cell.contains("aspect") ? Aspect.get(cell.getString("aspect")) : null;
            entries.put(hex.key(), new HexEntry(hex, aspect, cell.getByte("type")));
        }
        String key = tag.getString("key");
        AspectList supplemental = new AspectList();
        // Read from the top-level custom data, where write puts it. Unknown aspects and
        // non-positive amounts are skipped.
        ListTag aspects = custom.getList("aspects", Tag.TAG_COMPOUND);
        for (int index = 0; index < aspects.size(); index++) {
            CompoundTag entry = aspects.getCompound(index);
            Aspect aspect = Aspect.get(entry.getString("key"));
            int amount = entry.getInt("amount");
            if (aspect != null && amount > 0) supplemental.add(aspect, amount);
        }
        return key.isBlank() ? null : new ResearchNoteData(key, tag.getInt("color"), entries,
                supplemental, tag.getBoolean("complete"), tag.getInt("copies"));
    }

    /**
     * Mirrors read, with coordinates and type stored as bytes. It also sets the model data and
     * rarity from the complete flag, so a finished note looks different.
     */
    public void write(ItemStack stack) {
        CompoundTag note = new CompoundTag();
        note.putString("key", key);
        note.putInt("color", color);
        note.putBoolean("complete", complete);
        note.putInt("copies", copies);
        ListTag grid = new ListTag();
        for (HexEntry entry : entries.values()) {
            CompoundTag cell = new CompoundTag();
            cell.putByte("hexq", (byte) entry.hex.q());
            cell.putByte("hexr", (byte) entry.hex.r());
            cell.putByte("type", (byte) entry.type);
            if (entry.aspect != null) cell.putString("aspect", entry.aspect.tag());
            grid.add(cell);
        }
        note.put("hexgrid", grid);
        ListTag aspects = new ListTag();
        for (Aspect aspect : supplementalAspects.sortedByTag()) {
            int amount = supplementalAspects.amount(aspect);
            if (amount <= 0) continue;
            CompoundTag entry = new CompoundTag();
            entry.putString("key", aspect.tag());
            entry.putInt("amount", amount);
            aspects.add(entry);
        }
        // Only the ROOT and "aspects" keys are replaced; any other custom data on the stack stays.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, custom -> {
            custom.put(ROOT, note);
            custom.put("aspects", aspects);
        });
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(complete ? 1 : 0));
        stack.set(DataComponents.RARITY, complete ? Rarity.EPIC : Rarity.RARE);
    }

    /**
     * With a null aspect it clears a placed cell back to blank. Otherwise it fills a blank cell.
     * Completed notes, holes and targets are never changed, and the return value says whether the
     * grid changed.
     */
    public boolean place(HexUtils.Hex hex, @Nullable Aspect aspect) {
        HexEntry old = entries.get(hex.key());
        if (complete || old == null || old.type == 1) return false;
        if (aspect == null) {
            if (old.type != 2) return false;
            entries.put(hex.key(), new HexEntry(hex, null, 0));
            return true;
        }
        if (old.type != 0) return false;
        entries.put(hex.key(), new HexEntry(hex, aspect, 2));
        return true;
    }

    /**
     * Floods from the first target. If every target is reached, it removes every non-target cell
     * outside that region, including unused blanks and stray placed cells, and latches complete. A
     * grid with no targets never completes.
     */
    public boolean checkComplete() {
        if (complete) return true;
        List<HexEntry> targets = entries.values().stream().filter(entry -> entry.type == 1).toList();
        if (targets.isEmpty()) return false;
        Set<String> connected = connectedFrom(targets.getFirst().hex);
        if (targets.stream().anyMatch(target -> !connected.contains(target.hex.key()))) return false;
        entries.entrySet().removeIf(entry -> entry.getValue().type != 1
                && !connected.contains(entry.getKey()));
        complete = true;
        return true;
    }

    /**
     * A breadth-first search that expands only from cells of type 1 or 2 with an aspect, to
     * neighbours whose aspect is related. The start key is always in the result, even when its
     * cell is unusable.
     */
    public Set<String> connectedFrom(HexUtils.Hex start) {
        HashSet<String> visited = new HashSet<>();
        ArrayDeque<HexUtils.Hex> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty()) {
            HexUtils.Hex currentHex = queue.removeFirst();
            if (!visited.add(currentHex.key())) continue;
            HexEntry current = entries.get(currentHex.key());
            if (current == null || current.type < 1 || current.aspect == null) continue;
            for (int direction = 0; direction < 6; direction++) {
                HexUtils.Hex targetHex = currentHex.neighbour(direction);
                HexEntry target = entries.get(targetHex.key());
                if (target == null || target.type < 1 || target.aspect == null
                        || !related(current.aspect, target.aspect)
                        || visited.contains(targetHex.key())) continue;
                queue.addLast(targetHex);
            }
        }
        return visited;
    }

    /**
     * For each pair of visible targets that can reach each other, a cell lies on some shortest
     * link when its distance from both ends sums to the link length. If the link is 3 long, a cell
     * 1 from the first and 2 from the second is included. Hidden aspects block the paths.
     */
    public Set<String> cellsOnTargetPaths(Predicate<Aspect> visible) {
        List<HexEntry> targets = entries.values().stream()
                .filter(entry -> entry.type == 1 && entry.aspect != null
                        && visible.test(entry.aspect))
                .toList();
        HashSet<String> paths = new HashSet<>();
        for (int first = 0; first < targets.size(); first++) {
            Map<String, Integer> fromFirst = distancesFrom(targets.get(first).hex, visible);
            for (int second = first + 1; second < targets.size(); second++) {
                HexEntry destination = targets.get(second);
                Integer length = fromFirst.get(destination.hex.key());
                if (length == null) continue;
                Map<String, Integer> fromSecond = distancesFrom(destination.hex, visible);
                for (String key : fromFirst.keySet()) {
                    Integer left = fromFirst.get(key);
                    Integer right = fromSecond.get(key);
                    if (right != null && left + right == length) paths.add(key);
                }
            }
        }
        return paths;
    }

    /**
     * The union of everything reachable from each visible target, whether or not it leads to
     * another target.
     */
    public Set<String> cellsConnectedToTargets(Predicate<Aspect> visible) {
        HashSet<String> connected = new HashSet<>();
        for (HexEntry entry : entries.values()) {
            if (entry.type == 1 && entry.aspect != null && visible.test(entry.aspect)) {
                connected.addAll(distancesFrom(entry.hex, visible).keySet());
            }
        }
        return connected;
    }

    /**
     * Gives the breadth-first hop count from start over visible, related, occupied cells. Start is
     * recorded at 0 even if its cell cannot be expanded.
     */
    private Map<String, Integer> distancesFrom(HexUtils.Hex start, Predicate<Aspect> visible) {
        LinkedHashMap<String, Integer> distances = new LinkedHashMap<>();
        ArrayDeque<HexUtils.Hex> queue = new ArrayDeque<>();
        queue.add(start);
        distances.put(start.key(), 0);
        while (!queue.isEmpty()) {
            HexUtils.Hex currentHex = queue.removeFirst();
            HexEntry current = entries.get(currentHex.key());
            if (current == null || current.type < 1 || current.aspect == null
                    || !visible.test(current.aspect)) continue;
            int nextDistance = distances.get(currentHex.key()) + 1;
            for (int direction = 0; direction < 6; direction++) {
                HexUtils.Hex nextHex = currentHex.neighbour(direction);
                HexEntry next = entries.get(nextHex.key());
                if (next != null && next.type >= 1 && next.aspect != null
                        && visible.test(next.aspect) && related(current.aspect, next.aspect)
                        && !distances.containsKey(nextHex.key())) {
                    distances.put(nextHex.key(), nextDistance);
                    queue.addLast(nextHex);
                }
            }
        }
        return distances;
    }

    /**
     * True when either aspect is non-primal and lists the other among its components, so the test
     * is symmetric. Two primals are never related, and null gives false.
     */
    public static boolean related(Aspect first, Aspect second) {
        return first != null && second != null && ((!first.isPrimal()
                && first.components().contains(second)) || (!second.isPrimal()
                && second.components().contains(first)));
    }

    public String key() { return key; }
    public int color() { return color; }
    public boolean complete() { return complete; }
    public int copies() { return copies; }
    public void setCopies(int copies) { this.copies = Math.max(0, copies); }
    public int supplementalAmount(Aspect aspect) { return supplementalAspects.amount(aspect); }
    /**
     * Hands out copy() rather than the live list, so callers change amounts only through add and
     * consume.
     */
    public AspectList supplementalAspects() { return supplementalAspects.copy(); }

    public void addSupplementalAspect(Aspect aspect, int amount) {
        if (aspect != null && amount > 0) {
            supplementalAspects.add(aspect, amount);
        }
    }

    /**
     * Fails without changing anything when the aspect is null, the amount is not positive, or the
     * stored amount is short.
     */
    public boolean consumeSupplementalAspect(Aspect aspect, int amount) {
        if (aspect == null || amount <= 0 || supplementalAspects.amount(aspect) < amount) {
            return false;
        }
        supplementalAspects.remove(aspect, amount);
        return true;
    }

    /**
     * Map.copyOf gives an unmodifiable snapshot, but it does not keep the grid's insertion order.
     */
    public Map<String, HexEntry> entries() { return Map.copyOf(entries); }
    @Nullable public HexEntry entry(HexUtils.Hex hex) { return entries.get(hex.key()); }

    /**
     * Immutable; every change to a cell replaces its entry in the map.
     */
    public static final class HexEntry {
        private final HexUtils.Hex hex;
        @Nullable
        private final Aspect aspect;
        private final int type;

        private HexEntry(HexUtils.Hex hex, @Nullable Aspect aspect, int type) {
            this.hex = hex;
            this.aspect = aspect;
            this.type = type;
        }

        public HexUtils.Hex hex() { return hex; }
        @Nullable
        public Aspect aspect() { return aspect; }
        public int type() { return type; }
    }
}
