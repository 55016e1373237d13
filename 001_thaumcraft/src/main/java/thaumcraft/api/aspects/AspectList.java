package thaumcraft.api.aspects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Amounts of aspects, in the order they were first added. Adding and merging chain; an aspect
 * whose amount falls to zero or below leaves the list.
 */
public class AspectList {
    public final LinkedHashMap<Aspect, Integer> aspects = new LinkedHashMap<>();

    public AspectList() {
    }


    public AspectList copy() {
        AspectList out = new AspectList();
        out.aspects.putAll(aspects);
        return out;
    }

    public int size() {
        return aspects.size();
    }

    public boolean isEmpty() {
        return aspects.isEmpty();
    }

    /** The sum of every amount. */
    public int totalAmount() {
        int total = 0;
        for (int amount : aspects.values()) {
            total += amount;
        }
        return total;
    }

    public int visSize() {
        return totalAmount();
    }

    /** A snapshot of the aspects held, in insertion order. */
    public List<Aspect> aspects() {
        return new ArrayList<>(aspects.keySet());
    }

    /** The primals held, in insertion order. */
    public List<Aspect> primalAspects() {
        return aspects.keySet().stream().filter(Aspect::isPrimal).toList();
    }

    public Aspect[] getAspects() {
        return aspects.keySet().toArray(new Aspect[0]);
    }

    public Map<Aspect, Integer> asMap() {
        return java.util.Collections.unmodifiableMap(aspects);
    }

    public int amount(Aspect aspect) {
        Integer amount = aspects.get(aspect);
        return amount == null ? 0 : amount;
    }

    public int getAmount(Aspect aspect) {
        return amount(aspect);
    }

    /** The aspects sorted by tag. */
    public List<Aspect> sortedByTag() {
        List<Aspect> out = new ArrayList<>(aspects.keySet());
        out.sort(Comparator.comparing(Aspect::tag));
        return out;
    }

    public Aspect[] getAspectsSorted() {
        return sortedByTag().toArray(new Aspect[0]);
    }

    /** The aspects from the largest amount down; equal amounts keep their order. */
    public List<Aspect> sortedByAmountDescending() {
        List<Aspect> out = new ArrayList<>(aspects.keySet());
        out.sort(Comparator.comparingInt(this::amount).reversed());
        return out;
    }

    /** Adds {@code amount} to what this list holds of the aspect; adding nothing still lists the aspect, at zero. */
    public AspectList add(Aspect aspect, int amount) {
        if (aspect != null && amount == 0) {
            aspects.putIfAbsent(aspect, 0);
        } else if (aspect != null) {
            set(aspect, amount(aspect) + amount);
        }
        return this;
    }

    public AspectList add(AspectList other) {
        if (other != null) {
            other.aspects.forEach(this::add);
        }
        return this;
    }

    /** Keeps the larger of what this list holds and {@code amount}. */
    public AspectList merge(Aspect aspect, int amount) {
        if (aspect != null && amount > amount(aspect)) {
            set(aspect, amount);
        }
        return this;
    }

    public AspectList mergeMax(Aspect aspect, int amount) {
        return merge(aspect, amount);
    }

    public AspectList merge(AspectList other) {
        if (other != null) {
            other.aspects.forEach(this::merge);
        }
        return this;
    }

    /** Sets the amount outright; zero or less removes the aspect. */
    public AspectList set(Aspect aspect, int amount) {
        if (amount <= 0) {
            aspects.remove(aspect);
        } else {
            aspects.put(aspect, amount);
        }
        return this;
    }

    public AspectList setAmount(Aspect aspect, int amount) {
        return set(aspect, amount);
    }

    /** Takes up to {@code amount} away; the aspect leaves the list once nothing is left. */
    public AspectList remove(Aspect aspect, int amount) {
        return set(aspect, amount(aspect) - amount);
    }

    public AspectList remove(Aspect aspect) {
        aspects.remove(aspect);
        return this;
    }

    /** Takes {@code amount} away only if that much is held; true if it was. */
    public boolean reduce(Aspect aspect, int amount) {
        if (amount(aspect) < amount) {
            return false;
        }
        remove(aspect, amount);
        return true;
    }

    /** Writes the list under {@code key} as a list of {key: tag, amount: n} compounds. */
    public void save(CompoundTag tag, String key) {
        ListTag list = new ListTag();
        aspects.forEach((aspect, amount) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("key", aspect.tag());
            entry.putInt("amount", amount);
            list.add(entry);
        });
        tag.put(key, list);
    }

    /** Reads a list written by {@link #save}; unknown tags are skipped, a missing key gives an empty list. */
    public static AspectList load(CompoundTag tag, String key) {
        AspectList out = new AspectList();
        if (tag == null) {
            return out;
        }
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            out.add(Aspect.get(entry.getString("key")), entry.getInt("amount"));
        }
        return out;
    }

    public void writeToNBT(CompoundTag tag) {
        save(tag, "Aspects");
    }

    public void readFromNBT(CompoundTag tag) {
        aspects.clear();
        add(load(tag, "Aspects"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectList other && other.aspects.equals(aspects);
    }

    @Override
    public int hashCode() {
        return aspects.hashCode();
    }

    @Override
    public String toString() {
        return aspects.toString();
    }
}
