// Stand-in for Minecraft's WorldGenLevel: the level a feature places into, with its seed.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
