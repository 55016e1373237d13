// Stand-in for Minecraft's ListTag: an NBT list of one element type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return old;
    }

    private void check(Tag tag) {
        if (type != TAG_END && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int index) {
        return index >= 0 && index < size() && get(index) instanceof ListTag l ? l : new ListTag();
    }

    public String getString(int index) {
        return index >= 0 && index < size() ? get(index).getAsString() : "";
    }

    public int getInt(int index) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public float getFloat(int index) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.getAsFloat() : 0F;
    }

    public double getDouble(int index) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.getAsDouble() : 0D;
    }

    public int[] getIntArray(int index) {
        return index >= 0 && index < size() && get(index) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public String getAsString() {
        // Gives Java's list text with ", " separators, such as [1, 2], where Minecraft returns
        // SNBT such as [1,2].
        return list.toString();
    }
}
