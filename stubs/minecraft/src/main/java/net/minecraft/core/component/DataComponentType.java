// Stand-in for Minecraft's DataComponentType: the key of one kind of item data, with how it is written to NBT.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final String name;
    private final Function<T, Tag> writer;
    private final Function<Tag, T> reader;

    DataComponentType(String name, Function<T, Tag> writer, Function<Tag, T> reader) {
        this.name = name;
        this.writer = writer;
        this.reader = reader;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** Builds a type kept on the stack only (not written to NBT); its name is its registry id once registered. */
    public static final class Builder<T> {
        public DataComponentType<T> build() {
            return new DataComponentType<>(null, null, null);
        }
    }

    public String name() {
        return name;
    }

    /** True when the value is saved with the stack. */
    public boolean isPersistent() {
        return writer != null;
    }

    public Tag write(T value) {
        return writer.apply(value);
    }

    public T read(Tag tag) {
        return reader.apply(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
