// Stand-in for DataFixerUpper's Codec: turns values into a DynamicOps tree and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    static <A> Codec<A> of(Encode<A> encoder, Decode<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return encoder.encode(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.decode(ops, input);
            }
        };
    }

    Codec<String> STRING = of(new Encode<>() {
        @Override
        public <T> DataResult<T> encode(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }
    }, new Decode<>() {
        @Override
        public <T> DataResult<String> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    });

    Codec<Number> NUMBER = of(new Encode<>() {
        @Override
        public <T> DataResult<T> encode(DynamicOps<T> ops, Number input) {
            return DataResult.success(ops.createNumeric(input));
        }
    }, new Decode<>() {
        @Override
        public <T> DataResult<Number> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input);
        }
    });

    Codec<Integer> INT = NUMBER.xmap(Number::intValue, i -> i);
    Codec<Long> LONG = NUMBER.xmap(Number::longValue, l -> l);
    Codec<Float> FLOAT = NUMBER.xmap(Number::floatValue, f -> f);
    Codec<Double> DOUBLE = NUMBER.xmap(Number::doubleValue, d -> d);

    Codec<Boolean> BOOL = of(new Encode<>() {
        @Override
        public <T> DataResult<T> encode(DynamicOps<T> ops, Boolean input) {
            return DataResult.success(ops.createBoolean(input));
        }
    }, new Decode<>() {
        @Override
        public <T> DataResult<Boolean> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    });

    default <S> Codec<S> flatXmap(Function<? super A, DataResult<? extends S>> to, Function<? super S, DataResult<? extends A>> from) {
        Codec<A> self = this;
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) {
                        return r;
                    }
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<List<A>> decode(DynamicOps<T> ops, T input) {
                // Stops at the first element that fails and returns no partial list;
                // DataFixerUpper's list codec goes on and keeps the decoded elements as the
                // error's partial value.
                return ops.getList(input).flatMap(list -> {
                    List<A> out = new ArrayList<>();
                    for (T t : list) {
                        DataResult<A> r = self.parse(ops, t);
                        if (r.isError()) {
                            return DataResult.error(() -> r.errorMessage().orElse(""));
                        }
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        });
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(new Encode<>() {
            @Override
            public <T> DataResult<T> encode(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    if (key.isError() || value.isError()) {
                        return DataResult.error(() -> key.errorMessage().orElse(value.errorMessage().orElse("")));
                    }
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        }, new Decode<>() {
            @Override
            public <T> DataResult<Map<K, V>> decode(DynamicOps<T> ops, T input) {
                // Returns at the first bad entry with no partial map; DataFixerUpper skips failed
                // entries and keeps the rest as a partial result.
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : map.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> value = valueCodec.parse(ops, e.getValue());
                        if (key.isError() || value.isError()) {
                            return DataResult.error(() -> key.errorMessage().orElse(value.errorMessage().orElse("")));
                        }
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        });
    }

    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    static <A> Codec<A> unit(java.util.function.Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    interface Encode<A> {
        <T> DataResult<T> encode(DynamicOps<T> ops, A input);
    }

    interface Decode<A> {
        <T> DataResult<A> decode(DynamicOps<T> ops, T input);
    }
}
