// Stand-in for Minecraft's Gui: the in-game HUD; it keeps the action-bar message shown.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.animateOverlayMessageColor = animateColor;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
