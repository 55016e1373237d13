// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as named fields of a map node.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    /**
     * Unlike DataFixerUpper's MapCodec, which decodes from a MapLike and encodes into a
     * RecordBuilder that it returns, these two methods work on a plain Map keyed by field name,
     * and encode reports only success or an error.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Writes this value's fields into {@code out}; an error result if it cannot. */
    public abstract <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(null);
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + input.keySet())
                        : codec.parse(ops, value).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, input).map(t -> {
                    out.put(name, t);
                    return null;
                });
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : codec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<Void> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                return input.isEmpty() ? DataResult.success(null) : codec.encodeStart(ops, input.get()).map(t -> {
                    out.put(name, t);
                    return null;
                });
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Void> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encode(from.apply(input), ops, out);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** This map codec as a codec of whole map nodes. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(new Codec.Encode<>() {
            @Override
            public <T> DataResult<T> encode(DynamicOps<T> ops, A input) {
                Map<String, T> out = new LinkedHashMap<>();
                return self.encode(input, ops, out).map(v -> ops.createMap(out));
            }
        }, new Codec.Decode<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }
        });
    }
}
