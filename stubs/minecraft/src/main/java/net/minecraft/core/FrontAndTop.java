// Stand-in for Minecraft's FrontAndTop: a jigsaw's front and top directions.
package net.minecraft.core;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The twelve jigsaw orientations, each pairing a front with a top; fromFrontAndTop scans them in
 * order and throws for a pair not listed.
 */
public enum FrontAndTop implements StringRepresentable {
    DOWN_EAST(Direction.DOWN, Direction.EAST), DOWN_NORTH(Direction.DOWN, Direction.NORTH),
    DOWN_SOUTH(Direction.DOWN, Direction.SOUTH), DOWN_WEST(Direction.DOWN, Direction.WEST),
    UP_EAST(Direction.UP, Direction.EAST), UP_NORTH(Direction.UP, Direction.NORTH),
    UP_SOUTH(Direction.UP, Direction.SOUTH), UP_WEST(Direction.UP, Direction.WEST),
    WEST_UP(Direction.WEST, Direction.UP), EAST_UP(Direction.EAST, Direction.UP),
    NORTH_UP(Direction.NORTH, Direction.UP), SOUTH_UP(Direction.SOUTH, Direction.UP);

    private final Direction front;
    private final Direction top;

    FrontAndTop(Direction front, Direction top) {
        this.front = front;
        this.top = top;
    }

    public static FrontAndTop fromFrontAndTop(Direction front, Direction top) {
        for (FrontAndTop value : values()) {
            if (value.front == front && value.top == top) {
                return value;
            }
        }
        throw new IllegalArgumentException("No jigsaw orientation " + front + "/" + top);
    }

    public Direction front() {
        return front;
    }

    public Direction top() {
        return top;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
