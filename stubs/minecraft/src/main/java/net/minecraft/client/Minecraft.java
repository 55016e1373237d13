// Stand-in for Minecraft's client: the window, the open screen, keyboard input, options, sounds and the joined level and player as plain fields; nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public Screen screen;
    private final Window window = new Window(0L);
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    private final SoundManager soundManager = new SoundManager();
    /** The level and player shown; null until a level is joined, as on a client at the title screen. */
    public ClientLevel level;
    public LocalPlayer player;
    private ClientPacketListener connection;
    private boolean paused;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** Closes the open screen (removed) and opens the new one at the window's GUI size. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        this.screen = newScreen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DeltaTracker getTimer() {
        return DeltaTracker.ONE;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
