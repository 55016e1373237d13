package thaumcraft.common.nodes;

import java.util.function.DoubleSupplier;
import java.util.function.IntUnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;

/**
 * Stateless rules of sinister nodes: the influence jitter, the spawn
 * position jitter and the conditions for summoning monsters.
 */
public final class SinisterNodeBehavior {

    public static final int UPDATE_INTERVAL = 50;

    public static final int INFLUENCE_RANDOM_BOUND = 12;

    /** Player distance in blocks that triggers summoning. */
    public static final double PLAYER_TRIGGER_RANGE = 24.0D;

    public static final double GIANT_CAP_HORIZONTAL_RANGE = 10.0D;

    public static final double GIANT_CAP_VERTICAL_RANGE = 6.0D;

    public static final int MAX_NEARBY_GIANTS = 4;

    public static final double SPAWN_HORIZONTAL_SCALE = 5.0D;

    public static final int SPAWN_VERTICAL_BOUND = 3;

    private SinisterNodeBehavior() {
    }

    /** {@code nextInt(12) - nextInt(12)}. */
    public static int influenceOffset(IntUnaryOperator nextInt) {
        // Ranges from -11 to 11 and peaks at 0.
        return nextInt.applyAsInt(INFLUENCE_RANDOM_BOUND)
                - nextInt.applyAsInt(INFLUENCE_RANDOM_BOUND);
    }

    /** {@code (next - next) * 5}. The caller provides its distribution. */
    public static double spawnHorizontalOffset(DoubleSupplier nextDouble) {
        // With uniform [0, 1) doubles, the result falls in (-5, 5) and clusters near 0.
        return (nextDouble.getAsDouble() - nextDouble.getAsDouble())
                * SPAWN_HORIZONTAL_SCALE;
    }

    /** Bounded Y jitter, {@code nextInt(3) - 1}. */
    public static int spawnVerticalOffset(IntUnaryOperator nextInt) {
        // Gives -1, 0 or 1 when nextInt returns values in [0, 3).
        return nextInt.applyAsInt(SPAWN_VERTICAL_BOUND) - 1;
    }

    /** Whether all conditions for a summoning attempt hold. */
    public static boolean mayAttemptSummon(boolean hardMode, boolean peaceful,
            boolean randomGate, boolean playerWithinRange, int nearbyGiants) {
        // Every condition must hold. Summoning stops once 4 giants are nearby.
        return hardMode
                && !peaceful
                && randomGate
                && playerWithinRange
                && nearbyGiants < MAX_NEARBY_GIANTS;
    }

    /** Monster spawn rules for an event spawn, regardless of light level. */
    public static <T extends Monster> boolean allowsEventSpawn(EntityType<T> type,
            ServerLevel level, BlockPos pos, RandomSource random) {
        // Uses the EVENT spawn type and ignores light level. The usual monster spawn checks still
        // apply, including difficulty and the block below.
        return Monster.checkAnyLightMonsterSpawnRules(
                type, level, MobSpawnType.EVENT, pos, random);
    }
}
