// Stand-in for Minecraft's Gui: the in-game HUD; it keeps the action-bar message shown and its layers by id, in drawing order
// (the game's own layers draw nothing).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    private final java.util.LinkedHashMap<net.minecraft.resources.ResourceLocation, LayeredDraw.Layer> layers = new java.util.LinkedHashMap<>();
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.animateOverlayMessageColor = animateColor;
    }

    public java.util.LinkedHashMap<net.minecraft.resources.ResourceLocation, LayeredDraw.Layer> layers() {
        return layers;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
