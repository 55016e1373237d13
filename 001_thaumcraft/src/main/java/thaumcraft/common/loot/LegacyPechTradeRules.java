/*
 * Pure integer rules for Pech untaming and trade pricing, with the random rolls passed in as
 * arguments.
 */
package thaumcraft.common.loot;

public final class LegacyPechTradeRules {
    private LegacyPechTradeRules() {
    }

    public static boolean shouldUntame(int value, int roll) {
        // Uses integer division, so value 5 untames on rolls up to 2.
        return roll <= value / 2;
    }

    public static int applyVariance(int value, int oneInFiveRoll, int delta, boolean subtractBranch) {
        int normalizedDelta = Math.max(0, Math.min(2, delta));
        if (oneInFiveRoll == 0) {
            return value + normalizedDelta;
        }
        return subtractBranch ? value - normalizedDelta : value;
    }

    public static int costForRoll(int remainingValue, int roll) {
        if (remainingValue <= 0) {
            return 0;
        }
        int boundedRoll = Math.max(0, Math.min(remainingValue - 1, roll));
        // The cost is at least half the remaining value rounded up, at least roll+1, and at most
        // 5; remaining 7 with roll 2 gives 4.
        return Math.min(5, Math.max((remainingValue + 1) / 2, boundedRoll + 1));
    }
}
