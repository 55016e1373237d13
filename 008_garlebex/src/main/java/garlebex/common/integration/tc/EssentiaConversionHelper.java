package garlebex.common.integration.tc;

import java.util.Optional;

import garlebex.api.storage.IAspectStack;

/**
 * Central place for conversion of essentia amounts between storage units.
 */
public final class EssentiaConversionHelper {

    /**
     * Conversion ratio between essentia and AE units.
     */
    public static final double AE_PER_ESSENTIA = 0.30d;

    /** Amount held by a whole jar. */
    public static final int JAR_CAPACITY = 64;

    /** Amount held by a single phial. */
    public static final int PHIAL_CAPACITY = 8;

    private EssentiaConversionHelper() {
    }

    /**
     * Convert the passed stack of Essentia to the specified unit.
     * Currently the stack is returned unchanged.
     *
     * @param input The IAspectStack to convert
     * @param targetUnit The unit to convert to
     * @return An optional with the converted stack
     */
    public static Optional<IAspectStack> convert(final IAspectStack input, final String targetUnit) {
        // The target unit is ignored and the same instance is returned, never an empty optional.
        return Optional.of(input);
    }
}
