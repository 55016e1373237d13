/*
 * Lists the six node types; each ordinal follows declaration order, so reordering renumbers them.
 */
package thaumcraft.api.nodes;

public enum NodeType {
    NORMAL, UNSTABLE, DARK, TAINTED, HUNGRY, PURE
}
