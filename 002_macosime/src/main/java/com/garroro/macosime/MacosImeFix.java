/*
 * Registers the client-only mod and wires its listeners during construction. The mod bus gets a
 * setup listener that logs whether the filter is active, and the game bus gets two screen
 * listeners that forward key presses and typed characters to MacImeComposition. A key press is
 * canceled exactly when shouldSwallow returns true for the main window's GLFW handle.
 */
package com.garroro.macosime;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(value = MacosImeFix.MOD_ID, dist = Dist.CLIENT)
public final class MacosImeFix {
    public static final String MOD_ID = "macosimefix";
    public static final Logger LOGGER = LoggerFactory.getLogger("MacOSIMEFix");

    public MacosImeFix(final IEventBus modBus) {
        modBus.addListener(this::onClientSetup);
        // The action is passed as 1, so the release check in shouldSwallow never fires here, and a
        // false result leaves the event uncanceled.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.KeyPressed.Pre.class, event -> event.setCanceled(MacImeComposition.shouldSwallow(
            Minecraft.getInstance().getWindow().getWindow(), event.getKeyCode(), 1)));
        // Non-ASCII characters reaching a screen unmark leftover marked text.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.CharacterTyped.Pre.class, event -> MacImeComposition.onCharTyped(event.getCodePoint()));
    }

    private void onClientSetup(final FMLClientSetupEvent event) {
        if (MacImeComposition.isMac()) {
            LOGGER.info("macOS IME backspace filter enabled (MC-258708)");
        } else {
            LOGGER.info("Not macOS; IME backspace filter is idle");
        }
    }
}
