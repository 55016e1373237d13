// Stand-in for ComputerCraft's TurtleSide: the side of the turtle an upgrade is fitted to.
package dan200.computercraft.api.turtle;

public enum TurtleSide {
    LEFT,
    RIGHT
}
