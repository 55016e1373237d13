package thaumcraft.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.network.TCClientPayloadHandler;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.network.TCNetwork;

class ThaumonomiconBookTest {
    /** A research sync that asks for the book opens it, on the knowledge it carries: primals always, other aspects once synced. */
    @Test
    void researchSyncOpensTheBookOnTheSyncedKnowledge() throws Exception {
        TCLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        minecraft.setLevel(level);
        LocalPlayer reader = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Reader"));
        minecraft.player = reader;
        IPayloadContext context = new IPayloadContext() {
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
        Aspect known = Aspect.compounds().get(0);
        Aspect unknown = Aspect.compounds().get(1);

        TCClientPayloadHandler.handle(new TCNetwork.ResearchSyncPayload(List.of("ASPECTS"), Map.of(known.tag(), 3),
                List.of(known.tag()), true, ""), context);

        assertInstanceOf(ThaumonomiconScreen.class, minecraft.screen);
        minecraft.screen.render(new GuiGraphics(minecraft), 100, 100, 0.0F);
        assertTrue(ThaumonomiconScreen.isAspectDiscovered(Aspect.FIRE));
        assertTrue(ThaumonomiconScreen.isAspectDiscovered(known));
        assertFalse(ThaumonomiconScreen.isAspectDiscovered(unknown));
        // Dropped rather than closed: closing saves the UI preferences under the working directory's config folder.
        minecraft.screen = null;
    }
}
