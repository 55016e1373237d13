// Stand-in for Minecraft's client: the window, the open screen and the keyboard input; nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public Screen screen;
    private final Window window = new Window(0L);

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public void setScreen(Screen newScreen) {
        this.screen = newScreen;
    }
}
