/*
 * Wraps one item stack and keeps a list of arcane crafting patterns in it, as compound tags under
 * "Patterns" in the stack's custom-data component. patternTags reads a copy of that list, so every
 * change builds a list and writes it back with CustomData.update. getPatterns keeps only valid
 * patterns and feeds the lookup, output and removal methods. The capacity check counts the raw tag
 * list instead.
 */
package garlebex.common.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import garlebex.common.integration.tc.ArcaneCraftingPattern;
import garlebex.init.ModItems;

/**
 * The arcane patterns a knowledge core holds, kept in its custom data; at most one per result item.
 */
public class HandlerKnowledgeCore {
    /**
     * Capacity is compared with the raw tag count, so stored entries that fail validation still
     * take up room.
     */
    public static final int MAX_PATTERNS = 21;
    private static final String NBT_PATTERNS = "Patterns";

    private final ItemStack core;

    public HandlerKnowledgeCore(ItemStack core) {
        this.core = core;
    }

    public boolean hasCore() {
        return !this.core.isEmpty() && this.core.is(ModItems.KNOWLEDGE_CORE.get());
    }

    /**
     * copyTag returns a copy, so edits to this list stay off the stack until they are written
     * back. A missing or non-compound list reads as empty.
     */
    private ListTag patternTags() {
        CustomData data = this.core.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag().getList(NBT_PATTERNS, Tag.TAG_COMPOUND);
    }

    /** The valid patterns stored, in order. */
    public List<ArcaneCraftingPattern> getPatterns() {
        List<ArcaneCraftingPattern> out = new ArrayList<>();
        // A stack that is empty or holds another item yields no patterns, and so no outputs and no
        // matches.
        if (!this.hasCore()) return out;
        for (Tag t : this.patternTags()) {
            ArcaneCraftingPattern pattern = new ArcaneCraftingPattern((CompoundTag) t);
            // Invalid entries are skipped, so an index into this list can differ from the position
            // in the stored tag list.
            if (pattern.isPatternValid()) out.add(pattern);
        }
        return out;
    }

    /** The result of each stored pattern. */
    public ArrayList<ItemStack> getStoredOutputs() {
        ArrayList<ItemStack> out = new ArrayList<>();
        for (ArcaneCraftingPattern pattern : this.getPatterns()) {
            out.add(pattern.getResult());
        }
        return out;
    }

    public boolean hasPatternFor(ItemStack result) {
        return this.indexOf(result) >= 0;
    }

    public boolean isFull() {
        return this.patternTags().size() >= MAX_PATTERNS;
    }

    /**
     * Returns an index into getPatterns, not into the raw tag list. A match needs the same item
     * and the same components, whatever the count. Returns -1 when nothing matches.
     */
    private int indexOf(ItemStack result) {
        List<ArcaneCraftingPattern> patterns = this.getPatterns();
        for (int i = 0; i < patterns.size(); i++) {
            if (ItemStack.isSameItemSameComponents(patterns.get(i).getResult(), result)) return i;
        }
        return -1;
    }

    /** Stores the pattern; false when the core is missing or full, the pattern invalid, or its result already stored. */
    public boolean addPattern(ArcaneCraftingPattern pattern) {
        // Each failed check returns false the same way. For example, with 21 tags stored, any
        // further pattern is refused, even one for a new result.
        if (!this.hasCore() || !pattern.isPatternValid() || this.isFull() || this.hasPatternFor(pattern.getResult())) {
            return false;
        }
        ListTag list = this.patternTags();
        list.add(pattern.writeToNBT(new CompoundTag()));
        // The appended entry must be written back, because the list came from a copy of the custom
        // data.
        CustomData.update(DataComponents.CUSTOM_DATA, this.core, tag -> tag.put(NBT_PATTERNS, list));
        return true;
    }

    /** Removes the pattern of this result; false when none is stored. */
    public boolean removePattern(ItemStack result) {
        int index = this.indexOf(result);
        if (index < 0) return false;
        // The list is rebuilt from the valid patterns minus the removed one, so stored entries
        // that fail validation are not written back either.
        ListTag list = new ListTag();
        List<ArcaneCraftingPattern> patterns = this.getPatterns();
        patterns.remove(index);
        for (ArcaneCraftingPattern pattern : patterns) {
            list.add(pattern.writeToNBT(new CompoundTag()));
        }
        CustomData.update(DataComponents.CUSTOM_DATA, this.core, tag -> tag.put(NBT_PATTERNS, list));
        return true;
    }
}
