/*
 * Checks that, with the IME fix handlers built on a fresh event bus and no text being composed, a
 * typed character and a key press still reach the open screen, in that order. The key release sent
 * afterwards is expected to add nothing to the list.
 */
package com.garroro.macosime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.BusBuilder;

class MacosImeFixTest {
    @Test
    void keysAndCharactersReachTheScreenWhileNothingIsComposed() {
        // Built for its side effects on the new bus; the instance itself is not kept.
        new MacosImeFix(BusBuilder.builder().build());
        List<String> received = new ArrayList<>();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new Screen(Component.literal("field")) {
            @Override
            public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
                // List.add returns true, so each override records the event and also reports it as
                // handled.
                return received.add("key " + keyCode);
            }

            @Override
            public boolean charTyped(char codePoint, int modifiers) {
                return received.add("char " + codePoint);
            }
        });
        long window = minecraft.getWindow().getWindow();
        minecraft.keyboardHandler.charTyped(window, 'a', 0);
        // Action 1 is a press and the next call's action 0 is the release of the same key. Only
        // the press reaches keyPressed, so exactly one "key 259" entry is expected.
        minecraft.keyboardHandler.keyPress(window, 259, 14, 1, 0);
        minecraft.keyboardHandler.keyPress(window, 259, 14, 0, 0);
        assertEquals(List.of("char a", "key 259"), received);
    }
}
