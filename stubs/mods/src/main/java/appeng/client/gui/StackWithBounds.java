// Stand-in for AE2's StackWithBounds: a stack shown on a screen with the screen area it is drawn in.
package appeng.client.gui;

import net.minecraft.client.renderer.Rect2i;

import appeng.api.stacks.GenericStack;

public record StackWithBounds(GenericStack stack, Rect2i bounds) {
}
