// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame being drawn.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = ignored -> 1.0F;
    DeltaTracker ZERO = ignored -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    default float getGameTimeDeltaTicks() {
        return 1.0F;
    }

    default float getRealtimeDeltaTicks() {
        return 1.0F;
    }
}
