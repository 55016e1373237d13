/*
 * Builds block-local, axis-aligned bounds for a lock and four piston arms, mounted facing up or
 * facing down. Each shape starts as a fixed model-space box. Its eight corners are rotated and
 * oriented into the block, and Bounds accumulates their minimum and maximum. Piston boxes are
 * first pushed out by an extension that comes from a device count. All state is constant, so every
 * method is a pure function of its arguments.
 */
package thaumcraft.common.nodes;

/**
 * Mounting geometry of the stabilizer and transducer devices: the lock and
 * the four piston arms, computed as plain bounds without model machinery.
 */
public final class NodeDeviceGeometry {

    /** The lock and the piston bar have four arms. */
    public static final int ARM_COUNT = 4;
    public static final int STABILIZER_MAX_COUNT = 37;
    /** Cap on the transducer's extension count. */
    public static final int TRANSDUCER_EXTENSION_CAP = 50;
    /** Divisor turning the stabilizer's count into an extension. */
    public static final float STABILIZER_EXTENSION_DIVISOR = 100.0f;
    /** Divisor turning the transducer's count into an extension. */
    public static final float TRANSDUCER_EXTENSION_DIVISOR = 137.0f;

    /**
     * Equals both cos 45° and sin 45°, so multiplying by it gives the 45-degree rotations used
     * below.
     */
    private static final double SQRT_HALF = Math.sqrt(0.5D);
    private static final Bounds LOCK_SOURCE =
            new Bounds(-0.5D, -0.5D, 0.0D, 0.5D, 0.5D, 0.75D);
    private static final Bounds PISTON_SOURCE =
            new Bounds(-0.1D, -0.15D, 0.125D, 0.1D, 0.15D, 0.625D);

    private NodeDeviceGeometry() {
    }

    public enum Mount {
        STABILIZER_UP,
        TRANSDUCER_DOWN
    }

    /**
     * No cap applies here; for example, count 37 gives an extension of 0.37.
     */
    public static float stabilizerExtension(float count) {
        return count / STABILIZER_EXTENSION_DIVISOR;
    }

    /**
     * The count is capped at 50, so the extension never exceeds 50/137 ≈ 0.365; for example, a
     * count of 80 also gives 50/137.
     */
    public static float transducerExtension(float count) {
        return Math.min(TRANSDUCER_EXTENSION_CAP, count)
                / TRANSDUCER_EXTENSION_DIVISOR;
    }

    /**
     * Uses the square-root axes, not trigonometric degrees. The y component is
     * identical for every arm; the horizontal vector rotates by 90 degrees.
     */
    public static Offset pistonOffset(Mount mount, int arm, float extension) {
        checkArm(arm);
        // These give cos and sin of arm × 90°: arm 0 is (1, 0), arm 1 is (0, 1), arm 2 is (-1, 0)
        // and arm 3 is (0, -1).
        int cosine = arm == 0 ? 1 : arm == 2 ? -1 : 0;
        int sine = arm == 1 ? 1 : arm == 3 ? -1 : 0;
        double horizontalX = SQRT_HALF * cosine * extension;
        double sourceY = SQRT_HALF * sine * extension;
        double vertical = SQRT_HALF * extension;
        // For example, arm 1 at extension 0.5 facing up gives (0, 0.354, -0.354); facing down, the
        // y and z signs flip.
        return mount == Mount.STABILIZER_UP
                ? new Offset(horizontalX, vertical, -sourceY)
                : new Offset(horizontalX, -vertical, sourceY);
    }

    /** The lock's bounds are the same for every arm. */
    public static Bounds lockBounds(Mount mount) {
        // The infinite starting corners mean the first included point becomes the box itself.
        Bounds result = Bounds.empty();
        // orient only swaps, flips and shifts axes, so the eight corners give exact bounds. Facing
        // up, the lock spans (0, 0, 0) to (1, 0.75, 1); facing down, it spans (0, 0.25, 0) to (1,
        // 1, 1).
        for (double sourceX : endpoints(LOCK_SOURCE.minX(), LOCK_SOURCE.maxX())) {
            for (double sourceY : endpoints(LOCK_SOURCE.minY(), LOCK_SOURCE.maxY())) {
                for (double sourceZ : endpoints(LOCK_SOURCE.minZ(), LOCK_SOURCE.maxZ())) {
                    result = result.include(orient(mount, sourceX, sourceY, sourceZ));
                }
            }
        }
        return result;
    }

    /** Bounds of all four piston arms at the given extension. */
    public static Bounds pistonBounds(Mount mount, float extension) {
        Bounds result = Bounds.empty();
        for (int arm = 0; arm < ARM_COUNT; arm++) {
            for (double sourceX : endpoints(PISTON_SOURCE.minX(), PISTON_SOURCE.maxX())) {
                for (double sourceY : endpoints(PISTON_SOURCE.minY(), PISTON_SOURCE.maxY())) {
                    // The extension is added to z before the transform, so each arm slides along
                    // its own tilted axis. Because the transform is linear, the extremes still
                    // fall on corners.
                    for (double baseZ : endpoints(PISTON_SOURCE.minZ(), PISTON_SOURCE.maxZ())) {
                        result = result.include(transformPiston(
                                mount, arm, sourceX, sourceY, baseZ + extension));
                    }
                }
            }
        }
        return result;
    }

    public static Bounds deviceBounds(Mount mount, float extension) {
        return lockBounds(mount).include(pistonBounds(mount, extension));
    }

    private static Offset transformPiston(Mount mount, int arm, double sourceX,
                                          double sourceY, double sourceZ) {
        // Rotates the x-z plane by 45°: for example, the source point (0, 0, 0.625) becomes
        // rotatedX = rotatedZ ≈ 0.442, so the arm leans outward as it rises.
        double rotatedX = sourceX * SQRT_HALF + sourceZ * SQRT_HALF;
        double rotatedZ = -sourceX * SQRT_HALF + sourceZ * SQRT_HALF;
        double armX;
        double armY;
        // Each arm turns the (rotatedX, sourceY) pair a further 90°; for example, arm 1 maps (x,
        // y) to (-y, x).
        switch (arm) {
            case 0 -> {
                armX = rotatedX;
                armY = sourceY;
            }
            case 1 -> {
                armX = -sourceY;
                armY = rotatedX;
            }
            case 2 -> {
                armX = -rotatedX;
                armY = -sourceY;
            }
            case 3 -> {
                armX = sourceY;
                armY = -rotatedX;
            }
            // This case keeps armX and armY definitely assigned; pistonBounds only passes arms 0
            // to 3.
            default -> throw new IllegalArgumentException("arm must be in [0, 3]");
        }
        return orient(mount, armX, armY, rotatedZ);
    }

    /** Maps a model-space point into the block, facing up or down by mount. */
    private static Offset orient(Mount mount, double sourceX, double worldY,
                                 double worldHorizontal) {
        // Facing up, model z becomes the height and model y becomes 0.5 - z. Facing down, the
        // height is mirrored as 1 - h, so the device hangs from the top of the block.
        return mount == Mount.STABILIZER_UP
                ? new Offset(sourceX + 0.5D, worldHorizontal, 0.5D - worldY)
                : new Offset(sourceX + 0.5D, 1.0D - worldHorizontal, worldY + 0.5D);
    }

    private static double[] endpoints(double min, double max) {
        return new double[] {min, max};
    }

    private static void checkArm(int arm) {
        if (arm < 0 || arm >= ARM_COUNT) {
            throw new IllegalArgumentException("arm must be in [0, 3]");
        }
    }

    public record Offset(double x, double y, double z) {
    }

    public record Bounds(double minX, double minY, double minZ,
                         double maxX, double maxY, double maxZ) {
        private static Bounds empty() {
            return new Bounds(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                    Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
                    Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        }

        /**
         * Returns a new Bounds and leaves this record unchanged.
         */
        private Bounds include(Offset point) {
            return new Bounds(
                    Math.min(minX, point.x), Math.min(minY, point.y), Math.min(minZ, point.z),
                    Math.max(maxX, point.x), Math.max(maxY, point.y), Math.max(maxZ, point.z));
        }

        /**
         * Including the empty bounds returns the same extents, so unions can start from empty().
         */
        public Bounds include(Bounds other) {
            return new Bounds(
                    Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                    Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
        }
    }
}
