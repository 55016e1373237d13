// Stand-in for Minecraft's LevelEvent: ids of the level events sent to clients.
package net.minecraft.world.level.block;

public final class LevelEvent {
    public static final int PARTICLES_DESTROY_BLOCK = 2001;

    private LevelEvent() {}
}
