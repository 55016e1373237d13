/*
 * Lists the three node modifiers; each ordinal follows declaration order, so reordering renumbers
 * them.
 */
package thaumcraft.api.nodes;

public enum NodeModifier {
    BRIGHT, PALE, FADING
}
