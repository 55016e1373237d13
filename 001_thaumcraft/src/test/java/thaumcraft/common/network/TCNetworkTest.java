package thaumcraft.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.research.TCResearchManager;

class TCNetworkTest {
    @Test
    void theModsPayloadsAreRegisteredAndAResearchRequestIsHandledOnTheServer() throws Exception {
        ServerPlayer player = TCLaunch.player();
        assertEquals(52, NetworkRegistry.registrations().stream()
                .filter(registration -> registration.type().id().getNamespace().equals("thaumcraft")).count());

        // PUREGOLD is secondary research, bought from the aspect pool at the default difficulty.
        TCResearchManager.setAspectPool(player, Aspect.METAL, 4);
        TCResearchManager.setAspectPool(player, Aspect.ORDER, 4);
        NetworkRegistry.handle(new TCNetwork.ResearchRequestPayload("PUREGOLD"), new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
        assertTrue(TCResearchManager.has(player, "PUREGOLD"));
        assertEquals(0, TCResearchManager.getAspectPool(player, Aspect.METAL));
    }
}
