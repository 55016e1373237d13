// Stand-in for Minecraft's HolderSet: a set of registry entries, listed or named by a tag.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/**
 * Entry sets either copied from a fixed list or filtered from a registry by tag, where size
 * streams and counts every member on each call.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    boolean contains(Holder<T> holder);

    Stream<Holder<T>> stream();

    default int size() {
        return (int) stream().count();
    }

    @Override
    default java.util.Iterator<Holder<T>> iterator() {
        return stream().iterator();
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return direct(List.of(holders));
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> list = List.copyOf(holders);
        return new HolderSet<>() {
            @Override
            public boolean contains(Holder<T> holder) {
                return list.contains(holder);
            }

            @Override
            public Stream<Holder<T>> stream() {
                return list.stream();
            }
        };
    }

    /** The entries of a registry that carry a tag. */
    static <T> HolderSet<T> tagged(Registry<T> registry, TagKey<T> tag) {
        return new HolderSet<>() {
            @Override
            public boolean contains(Holder<T> holder) {
                return holder.is(tag);
            }

            @Override
            public Stream<Holder<T>> stream() {
                return registry.entrySet().stream().map(e -> (Holder<T>) registry.getHolder(e.getKey()).orElseThrow()).filter(h -> h.is(tag));
            }
        };
    }
}
