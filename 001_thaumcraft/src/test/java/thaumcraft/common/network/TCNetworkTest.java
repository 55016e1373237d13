/*
 * Checks through the NeoForge network registry that the mod registers its 52 payload types. It
 * then hands one research request payload to the registry's handler for the shared test player,
 * and checks that the server completed the research and spent the aspect pool.
 */
package thaumcraft.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.research.TCResearchManager;

class TCNetworkTest {
    @Test
    void theModsPayloadsAreRegisteredAndAResearchRequestIsHandledOnTheServer() throws Exception {
        ServerPlayer player = TCLaunch.player();
        // Filters on the namespace of each payload id, so payloads of the game or of other mods
        // are not counted.
        assertEquals(52, NetworkRegistry.registrations().stream()
                .filter(registration -> registration.type().id().getNamespace().equals("thaumcraft")).count());

        // PUREGOLD is secondary research, bought from the aspect pool at the default difficulty.
        TCResearchManager.setAspectPool(player, Aspect.METAL, 4);
        TCResearchManager.setAspectPool(player, Aspect.ORDER, 4);
        NetworkRegistry.handle(new TCNetwork.ResearchRequestPayload("PUREGOLD"), TCLaunch.from(player));
        assertTrue(TCResearchManager.has(player, "PUREGOLD"));
        assertEquals(0, TCResearchManager.getAspectPool(player, Aspect.METAL));
    }
}
