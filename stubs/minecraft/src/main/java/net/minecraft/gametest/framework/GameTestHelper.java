// Stand-in for Minecraft's GameTestHelper: what a game test sees of its run; the launcher ticks it until it succeeds, fails or times out.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestHelper {
    private final List<long[]> delays = new ArrayList<>();
    private final List<Runnable> delayed = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public void runAfterDelay(long ticks, Runnable action) {
        delays.add(new long[] {tick + ticks});
        delayed.add(action);
    }

    /** Advances one tick and runs the actions now due; an assertion they throw fails the test. */
    public void tick() {
        tick++;
        for (int i = 0; i < delayed.size(); i++) {
            if (delays.get(i)[0] <= tick) {
                Runnable action = delayed.remove(i);
                delays.remove(i--);
                action.run();
            }
        }
    }
}
