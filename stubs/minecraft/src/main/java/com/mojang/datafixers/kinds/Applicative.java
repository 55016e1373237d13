// Stand-in for DataFixerUpper's Applicative: combines several App values of kind F with a function.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    /** Combines the parts, in order, into one App whose value is {@code combine} of their values. */
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> combine);

    interface Mu extends K1 {
    }
}
