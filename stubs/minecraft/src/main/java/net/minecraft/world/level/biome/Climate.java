// Stand-in for Minecraft's Climate: quantized climate ranges and points, the list of points biomes own, and a sampler.
package net.minecraft.world.level.biome;

import java.util.List;

import com.mojang.datafixers.util.Pair;

public final class Climate {
    private Climate() {}

    public static long quantizeCoord(float coord) {
        return (long) (coord * 10000.0F);
    }

    public static float unquantizeCoord(long coord) {
        return coord / 10000.0F;
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion,
            float depth, float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
                quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    public static Sampler empty() {
        return (x, y, z) -> new TargetPoint(0L, 0L, 0L, 0L, 0L, 0L);
    }

    public record Parameter(long min, long max) {
        public static Parameter point(float value) {
            return span(value, value);
        }

        public static Parameter span(float min, float max) {
            return new Parameter(quantizeCoord(min), quantizeCoord(max));
        }

        /** Zero inside the range, else the distance to its nearest end. */
        public long distance(long target) {
            long above = target - max;
            long below = min - target;
            return above > 0L ? above : Math.max(below, 0L);
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
            Parameter erosion, Parameter depth, Parameter weirdness, long offset) {
        long fitness(TargetPoint target) {
            return square(temperature.distance(target.temperature())) + square(humidity.distance(target.humidity()))
                    + square(continentalness.distance(target.continentalness()))
                    + square(erosion.distance(target.erosion())) + square(depth.distance(target.depth()))
                    + square(weirdness.distance(target.weirdness())) + square(offset);
        }

        private static long square(long value) {
            return value * value;
        }
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
            long weirdness) {
    }

    /** Climate points each owning a value; a target picks the value of the closest point. */
    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        /**
         * An empty list is accepted here and findValue then returns null; the game refuses to
         * build a list with no values.
         */
        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return values;
        }

        /**
         * Scans every entry and keeps the first with the lowest fitness, where the game searches a
         * tree, so among equally close points the chosen value may differ.
         */
        public T findValue(TargetPoint target) {
            Pair<ParameterPoint, T> best = null;
            long bestFitness = Long.MAX_VALUE;
            for (Pair<ParameterPoint, T> entry : values) {
                long fitness = entry.getFirst().fitness(target);
                if (fitness < bestFitness) {
                    bestFitness = fitness;
                    best = entry;
                }
            }
            return best == null ? null : best.getSecond();
        }
    }

    @FunctionalInterface
    public interface Sampler {
        TargetPoint sample(int quartX, int quartY, int quartZ);
    }
}
