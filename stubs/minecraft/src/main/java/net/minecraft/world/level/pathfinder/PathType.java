// Stand-in for Minecraft's PathType: kinds of ground a mob's path can cross.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED, OPEN, WALKABLE, WATER, LAVA, DANGER_FIRE, DAMAGE_FIRE, DOOR_WOOD_CLOSED, DOOR_IRON_CLOSED, FENCE, LEAVES
}
