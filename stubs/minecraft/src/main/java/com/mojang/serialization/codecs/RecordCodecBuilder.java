// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a map codec from named fields and a constructor.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

/** One field of a record O (or, once combined, the whole record): written from an O, read as an F. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final FieldEncoder<O> encoder;
    private final FieldDecoder<F> decoder;

    private RecordCodecBuilder(FieldEncoder<O> encoder, FieldDecoder<F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(new FieldEncoder<>() {
            @Override
            public <T> DataResult<Void> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encode(getter.apply(input), ops, out);
            }
        }, new FieldDecoder<>() {
            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> input) {
                return codec.decode(ops, input);
            }
        });
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return of(o -> value, MapCodec.unit(value));
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Instance<O> instance() {
        return new Instance<>();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                return record.decoder.decode(ops, input);
            }

            @Override
            public <T> DataResult<Void> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
                return record.encoder.encode(input, ops, out);
            }
        };
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public interface Mu<O> extends K1 {
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        /**
         * Only groups of one to six fields exist here; DataFixerUpper's Instance offers groups of
         * up to sixteen.
         */
        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<App<RecordCodecBuilder.Mu<O>, ?>> parts, Function<Object[], R> combine) {
            List<RecordCodecBuilder<O, ?>> fields = parts.stream().<RecordCodecBuilder<O, ?>>map(p -> (RecordCodecBuilder<O, ?>) p).toList();
            return new RecordCodecBuilder<O, R>(new FieldEncoder<>() {
                @Override
                public <T> DataResult<Void> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        DataResult<Void> result = field.encoder.encode(input, ops, out);
                        if (result.isError()) {
                            return result;
                        }
                    }
                    return DataResult.success(null);
                }
            }, new FieldDecoder<>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> result = fields.get(i).decoder.decode(ops, input);
                        if (result.isError()) {
                            // Returns only the first failing field's error; DataFixerUpper decodes
                            // the remaining fields too and joins all their messages into one.
                            return DataResult.error(() -> result.errorMessage().orElse(""));
                        }
                        values[i] = result.getOrThrow();
                    }
                    return DataResult.success(combine.apply(values));
                }
            });
        }

        public interface Mu<O> extends Applicative.Mu {
        }
    }

    private interface FieldEncoder<O> {
        <T> DataResult<Void> encode(O input, DynamicOps<T> ops, Map<String, T> out);
    }

    private interface FieldDecoder<F> {
        <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> input);
    }
}
