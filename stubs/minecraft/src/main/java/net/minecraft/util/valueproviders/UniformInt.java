// Stand-in for Minecraft's UniformInt: an integer drawn evenly from min..max inclusive.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public final class UniformInt extends IntProvider {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) {
        // Minecraft's of() accepts max below min; only its codec rejects it.
        if (max < min) throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        return new UniformInt(min, max);
    }

    @Override
    public int sample(RandomSource random) {
        return min + random.nextInt(max - min + 1);
    }

    @Override
    public int getMinValue() {
        return min;
    }

    @Override
    public int getMaxValue() {
        return max;
    }
}
