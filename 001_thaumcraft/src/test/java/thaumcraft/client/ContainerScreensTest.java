/*
 * Opens and draws a screen for each menu type in the "thaumcraft" namespace. After screens are
 * registered, a client level and local player are installed on the Minecraft instance. Each menu
 * is then created from its type on that player's inventory and handed to MenuScreens, and the
 * screen that opens must hold that same menu.
 */
package thaumcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;

class ContainerScreensTest {
    /** Every menu the mod registers gets a screen from TCClientSetup, which opens and draws on the client's copy of the menu. */
    @Test
    void everyMenuOpensItsScreen() throws Exception {
        TCLaunch.player();
        // Registration comes first so MenuScreens.create has a screen factory for each mod menu
        // type.
        TCClientSetup.registerMenuScreens(new RegisterMenuScreensEvent());
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        minecraft.setLevel(level);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Viewer"));
        minecraft.player = player;
        int opened = 0;
        for (var id : BuiltInRegistries.MENU.keySet()) {
            if (!id.getNamespace().equals("thaumcraft")) {
                continue;
            }
            MenuType<?> type = BuiltInRegistries.MENU.get(id);
            // The client builds its menu from the type with no extra data, as before the server's data arrives.
            AbstractContainerMenu menu = type.create(1, player.getInventory());
            assertTrue(MenuScreens.create(type, menu, player.getInventory(), Component.literal(id.getPath())), id.toString());
            // MenuScreens.create puts the new screen on minecraft.screen, so the screen read here
            // is the one just opened for this menu.
            assertSame(menu, ((MenuAccess<?>) minecraft.screen).getMenu());
            minecraft.screen.render(new GuiGraphics(minecraft), 10, 10, 0.0F);
            opened++;
        }
        // This pins the number of mod menu types at 14, so adding or removing one means changing
        // this count.
        assertEquals(14, opened);
        // Leaves the shared Minecraft instance with no screen open.
        minecraft.setScreen(null);
    }
}
