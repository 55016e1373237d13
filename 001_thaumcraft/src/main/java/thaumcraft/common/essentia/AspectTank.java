package thaumcraft.common.essentia;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/**
 * Holds up to a fixed amount of a single aspect. An empty tank may keep an aspect as a hint (a
 * labelled jar still shows its aspect); the hint is replaced by whatever is inserted next.
 */
public final class AspectTank {
    private final int capacity;
    @Nullable
    private Aspect aspect;
    private int amount;

    public AspectTank(int capacity) {
        this.capacity = capacity;
    }

    @Nullable
    public Aspect aspect() {
        return aspect;
    }

    public int amount() {
        return amount;
    }

    public int capacity() {
        return capacity;
    }

    public boolean isEmpty() {
        return amount <= 0;
    }

    /** Adds as much as fits of the aspect; a tank holding another aspect takes none. Returns the amount taken in. */
    public int insert(Aspect incoming, int offered) {
        if (incoming == null || offered <= 0 || (!isEmpty() && aspect != incoming)) {
            return 0;
        }
        int accepted = Math.min(offered, capacity - amount);
        if (accepted <= 0) {
            return 0;
        }
        aspect = incoming;
        amount += accepted;
        return accepted;
    }

    /** Removes up to the requested amount of the stored aspect. Returns the amount removed. */
    public int extract(Aspect requested, int wanted) {
        if (requested == null || wanted <= 0 || isEmpty() || aspect != requested) {
            return 0;
        }
        int extracted = Math.min(wanted, amount);
        amount -= extracted;
        if (amount == 0) {
            aspect = null;
        }
        return extracted;
    }

    public void clear() {
        aspect = null;
        amount = 0;
    }

    /** Shows the aspect while the tank is empty; ignored when it holds essentia. */
    public void setAspectHint(@Nullable Aspect hint) {
        if (isEmpty()) {
            aspect = hint;
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (aspect != null) {
            tag.putString("Aspect", aspect.tag());
        }
        tag.putInt("Amount", amount);
        return tag;
    }

    public void load(CompoundTag tag) {
        aspect = tag.contains("Aspect") ? Aspect.get(tag.getString("Aspect")) : null;
        amount = aspect == null ? 0 : Math.max(0, Math.min(capacity, tag.getInt("Amount")));
    }
}
