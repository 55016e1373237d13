// Stand-in for Minecraft's KeyboardHandler as NeoForge patches it: key and character input for the open screen, with NeoForge's screen input events first.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    private static final int GLFW_RELEASE = 0;
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (window == minecraft.getWindow().getWindow()) {
            InputConstants.setKeyDown(key, action != GLFW_RELEASE);
            KeyMapping.set(InputConstants.getKey(key, scanCode), action != GLFW_RELEASE);
        }
        Screen screen = minecraft.screen;
        // Key releases stop here, so no screen ever gets keyReleased, unlike the game, which
        // passes releases on with NeoForge's KeyReleased events.
        if (screen == null || window != minecraft.getWindow().getWindow() || action == GLFW_RELEASE) {
            return;
        }
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers)).isCanceled()) {
            screen.keyPressed(key, scanCode, modifiers);
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen == null || window != minecraft.getWindow().getWindow()) {
            return;
        }
        // The cast keeps only the low 16 bits of code points beyond the basic plane, unlike the
        // game, which splits such code points into their surrogate chars.
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, (char) codePoint, modifiers)).isCanceled()) {
            screen.charTyped((char) codePoint, modifiers);
        }
    }
}
