package thaumcraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.network.TCClientPayloadHandler;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.network.TCNetwork;

class ThaumonomiconBookTest {
    /** A reader's client in a fresh client level: the payloads the server sends him are handled at once, as his. */
    private static IPayloadContext readerClient() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setLevel(new ClientLevel(Level.OVERWORLD));
        LocalPlayer reader = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Reader"));
        minecraft.player = reader;
        return new IPayloadContext() {
            @Override
            public Player player() {
                return reader;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
    }

    /** A research sync that asks for the book opens it, on the knowledge it carries: primals always, other aspects once synced. */
    @Test
    void researchSyncOpensTheBookOnTheSyncedKnowledge() throws Exception {
        TCLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        IPayloadContext context = readerClient();
        Aspect known = Aspect.compounds().get(0);
        Aspect unknown = Aspect.compounds().get(1);

        TCClientPayloadHandler.handle(new TCNetwork.ResearchSyncPayload(List.of("ASPECTS", "THAUMONOMICON"), Map.of(known.tag(), 3),
                List.of(known.tag()), true, ""), context);

        assertInstanceOf(ThaumonomiconScreen.class, minecraft.screen);
        minecraft.screen.render(new GuiGraphics(minecraft), 100, 100, 0.0F);
        assertTrue(ThaumonomiconScreen.isAspectDiscovered(Aspect.FIRE));
        assertTrue(ThaumonomiconScreen.isAspectDiscovered(known));
        assertFalse(ThaumonomiconScreen.isAspectDiscovered(unknown));

        // The known entry reads as words where the mouse rests on it, and clicking it opens its pages
        // under that title with the footer's page numbers filled in.
        List<String> drawn = new ArrayList<>();
        List<String> tooltips = new ArrayList<>();
        GuiGraphics recording = new GuiGraphics(minecraft) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
                drawn.add(text);
                return super.drawString(font, text, x, y, color, dropShadow);
            }

            @Override
            public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
                tooltips.add(lines.get(0).getString());
            }
        };
        int[] found = null;
        for (int y = 0; y < minecraft.screen.height && found == null; y += 4) {
            for (int x = 0; x < minecraft.screen.width && found == null; x += 4) {
                tooltips.clear();
                minecraft.screen.render(recording, x, y, 0.0F);
                if (tooltips.contains("Thaumonomicon")) {
                    found = new int[] {x, y};
                }
            }
        }
        assertTrue(found != null, "no entry named Thaumonomicon under the mouse");
        assertTrue(minecraft.screen.mouseClicked(found[0], found[1], 0));
        drawn.clear();
        minecraft.screen.render(recording, 0, 0, 0.0F);
        assertTrue(drawn.contains("Thaumonomicon"), drawn.toString());
        assertTrue(drawn.stream().anyMatch(text -> text.matches("Page 1 of [1-9][0-9]*")), drawn.toString());
        // Dropped rather than closed: closing saves the UI preferences under the working directory's config folder.
        minecraft.screen = null;
    }

    /** The crucible entry reopened at its last spread shows the smelting page, from the recipe the server sent the client. */
    @Test
    void theCrucibleEntryResolvesItsSmeltingPage() throws Exception {
        TCLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        IPayloadContext context = readerClient();
        TCClientPayloadHandler.handle(new TCNetwork.NavigationPayload(true, ThaumonomiconData.entry("CRUCIBLE").orElseThrow().category(),
                "CRUCIBLE", 6, 0.0D, 0.0D, List.of()), context);
        TCClientPayloadHandler.handle(new TCNetwork.ResearchSyncPayload(ThaumonomiconData.entries().stream().map(ThaumonomiconData.Entry::key).toList(),
                Map.of(), List.of(), true, ""), context);
        // The book logs each page of an entry that finds no recipe.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            minecraft.screen.render(new GuiGraphics(minecraft), 100, 100, 0.0F);
        } finally {
            System.setErr(err);
            minecraft.screen = null;
        }
        assertFalse(log.toString().contains("CRUCIBLE page"), log.toString());
    }
}
