// Stand-in for ComputerCraft's TurtleVerb: how a turtle uses its tool.
package dan200.computercraft.api.turtle;

public enum TurtleVerb {
    DIG,
    ATTACK
}
