/*
 * Pure math that reproduces the legacy dimension's seeding, lighting, fog, sky and ore-vein
 * shapes, with no world access. The seed helpers chain together: populationSeed feeds
 * populationRandom, and consumePopulationPrelude advances that Random past the opening draws so
 * later values line up with the legacy sequence. visitVeinCandidates also depends on the exact
 * order in which it pulls values from the Random it is given. Every member is static, and no
 * mutable state is shared between calls.
 */
package thaumic.tinkerer.common.world;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;

/**
 * Pure reproductions of the legacy dimension equations.
 */
public final class LegacyBedrockDimensionRules {

    public static final int FOG_RGB = 0xA080A0;
    public static final int POPULATE_UNUSED_X_BOUND = 16;
    public static final int POPULATE_UNUSED_Y_BOUND = 128;
    public static final int POPULATE_UNUSED_Z_BOUND = 16;

    private LegacyBedrockDimensionRules() {
    }

    public static long populationSeed(long seed, int chunkX, int chunkZ) {
        Random r = new Random(seed);
        // Each multiplier is forced odd, because division truncates toward zero before the +1. For
        // example, -5 becomes -3.
        long xs = r.nextLong() / 2L * 2L + 1L;
        long zs = r.nextLong() / 2L * 2L + 1L;
        // Addition binds tighter than XOR, so this is (chunkX*xs + chunkZ*zs) ^ seed. The products
        // wrap silently on overflow.
        return (long) chunkX * xs + (long) chunkZ * zs ^ seed;
    }

    public static Random populationRandom(long seed, int chunkX, int chunkZ) {
        return new Random(populationSeed(seed, chunkX, chunkZ));
    }

    /**
     * The three draws are taken in x, y, z order. Their bounds must not change, because nextInt
     * with another bound can give different values to every later draw.
     */
    public static PopulationPrelude consumePopulationPrelude(Random r) {
        return new PopulationPrelude(r.nextInt(POPULATE_UNUSED_X_BOUND),
                r.nextInt(POPULATE_UNUSED_Y_BOUND),
                r.nextInt(POPULATE_UNUSED_Z_BOUND));
    }

    public static float lightBrightness(int light) {
        // Legacy brightness curve with a floor of 12.
        final float floor = 12.0F;
        // Values outside the 0..15 light range are rejected rather than clamped.
        if (light < 0 || light > 15) {
            throw new IllegalArgumentException("Light level must be in 0..15: " + light);
        }
        float inverse = 12.0F - light / 15.0F;
        float curve = (1.0F - inverse) / (inverse * 3.0F + 1.0F);
        return curve * (1.0F - floor) + floor;
    }

    public static double fogComponent(int eightBitComponent) {
        float base = eightBitComponent / 255.0F;
        // The zero term cancels, leaving the component scaled to 0..1 times 0.15. So 255 gives
        // 0.15, and 128 gives about 0.075.
        return base * (base * 0.0F + 0.15F);
    }

    /** Custom renderer wins, otherwise surface must be enabled. */
    public static boolean stockForgeUsesSurfaceRenderer(boolean surfaceWorld,
                                                        boolean customRendererPresent) {
        return customRendererPresent || surfaceWorld;
    }

    public static float celestialAngle(long worldTime, float partialTick) {
        int phase = (int) (worldTime % 24000L);
        // Shifting by a quarter day and wrapping into 0..1 puts tick 6000 at angle 0. A negative
        // worldTime gives a negative phase, which the wrap lifts back into range.
        float f = (phase + partialTick) / 24000.0F - 0.25F;
        if (f < 0.0F) {
            ++f;
        }
        if (f > 1.0F) {
            --f;
        }
        float v = f;
        f = 1.0F - (float) ((Math.cos(f * Math.PI) + 1.0D) / 2.0D);
        // The result is two thirds linear position plus one third cosine-eased position. At tick
        // 0, f is 0.75 and the eased value is 0.854, giving about 0.785.
        return v + (f - v) / 3.0F;
    }

    /** Horizon tint for the given celestial angle, or null outside the sunrise/sunset band. */
    @Nullable
    public static float[] sunriseColors(float celestialAngle) {
        float cosine = Mth.cos(celestialAngle * 3.141593F * 2.0F);
        float clamp = 0.4F;
        // Only cosines within ±0.4, near sunrise and sunset, get a tint. For example, angle 0.25
        // gives a cosine of 0 and progress 0.5, which yields colour (0.85, 0.375, 0.2) with alpha
        // 1.
        if (cosine >= -clamp && cosine <= clamp) {
            float progress = cosine / clamp * 0.5F + 0.5F;
            float alpha = 1.0F - (1.0F - Mth.sin(progress * 3.141593F)) * 0.99F;
            alpha *= alpha;
            return new float[]{progress * 0.3F + 0.7F,
                    progress * progress * 0.7F + 0.2F, 0.2F, alpha};
        }
        return null;
    }

    /** Visits integer voxels in the legacy generator's connected ellipsoid order. */
    public static void visitVeinCandidates(Random r, int originX, int originY, int originZ,
                                           int blockCount, VeinCandidateVisitor visitor) {
        // The draw order is one float for direction, two ints for the end heights, then one double
        // per step.
        float angle = r.nextFloat() * (float) Math.PI;
        double x1 = originX + 8 + Mth.sin(angle) * blockCount / 8.0F;
        double x2 = originX + 8 - Mth.sin(angle) * blockCount / 8.0F;
        double z1 = originZ + 8 + Mth.cos(angle) * blockCount / 8.0F;
        double z2 = originZ + 8 - Mth.cos(angle) * blockCount / 8.0F;
        // Each end height is 2, 1 or 0 below originY.
        double y1 = originY + r.nextInt(3) - 2;
        double y2 = originY + r.nextInt(3) - 2;
        // The loop walks blockCount + 1 centres along the segment, with the sine term swelling the
        // spheres toward the middle. Because the spheres overlap, the visitor can receive the same
        // voxel more than once.
        for (int step = 0; step <= blockCount; ++step) {
            double cx = x1 + (x2 - x1) * step / blockCount;
            double cy = y1 + (y2 - y1) * step / blockCount;
            double cz = z1 + (z2 - z1) * step / blockCount;
            double randomSize = r.nextDouble() * blockCount / 16.0D;
            float scale = (Mth.sin(step * (float) Math.PI / blockCount) + 1.0F);
            double radiusH = (scale * randomSize + 1.0D) / 2.0D;
            double radiusV = (scale * randomSize + 1.0D) / 2.0D;
            int minX = Mth.floor(cx - radiusH);
            int minY = Mth.floor(cy - radiusV);
            int minZ = Mth.floor(cz - radiusH);
            int maxX = Mth.floor(cx + radiusH);
            int maxY = Mth.floor(cy + radiusV);
            int maxZ = Mth.floor(cz + radiusH);
            for (int x = minX; x <= maxX; ++x) {
                double nx = (x + 0.5D - cx) / radiusH;
                // Rejecting on partial sums skips whole rows early, and a voxel counts only if its
                // centre is strictly inside.
                if (nx * nx >= 1.0D) continue;
                for (int y = minY; y <= maxY; ++y) {
                    double ny = (y + 0.5D - cy) / radiusV;
                    if (nx * nx + ny * ny >= 1.0D) continue;
                    for (int z = minZ; z <= maxZ; ++z) {
                        double nz = (z + 0.5D - cz) / radiusH;
                        if (nx * nx + ny * ny + nz * nz < 1.0D) visitor.visit(x, y, z);
                    }
                }
            }
        }
    }

    public record PopulationPrelude(int unusedX, int unusedY, int unusedZ) {
    }

    @FunctionalInterface
    public interface VeinCandidateVisitor {
        void visit(int x, int y, int z);
    }
}
