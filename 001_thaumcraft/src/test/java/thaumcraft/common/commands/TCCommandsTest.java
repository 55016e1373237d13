/*
 * Runs commands as a console source with permission level 4. For each one it checks the effect on
 * the test player's warp, aspect pool or research, and the messages the command sends back. run
 * clears the shared feedback list and passes a source whose output appends each message's text to
 * it, so after a call the list holds only that command's lines. Effects are checked against values
 * read just before the command, not against fixed totals, because the player is shared with other
 * tests.
 */
package thaumcraft.common.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.warp.TCWarpEvents;

class TCCommandsTest {
    /**
     * Written by the command source's output and read by the tests. It holds, in order, the text
     * of every message the most recent command sent.
     */
    private final List<String> feedback = new ArrayList<>();

    private void run(String command) throws Exception {
        MinecraftServer server = TCLaunch.launcher().getServer();
        feedback.clear();
        server.getCommands().performPrefixedCommand(
                new CommandSourceStack(message -> feedback.add(message.getString()), 4, "Server", server), command);
    }

    @Test
    void consoleCommandsChangeThePlayersStateAndReportSuccess() throws Exception {
        ServerPlayer player = TCLaunch.player();
        int permanent = TCWarpEvents.getPermanentWarp(player);
        // The tests use three roots, tc, thaum and thaumcraft, and each must be accepted. A
        // successful warp change must send exactly one line, Success!.
        run("tc warp tester add 5 PERM");
        assertEquals(permanent + 5, TCWarpEvents.getPermanentWarp(player));
        assertEquals(List.of("Success!"), feedback);

        int order = TCResearchManager.getAspectPool(player, Aspect.ORDER);
        // The aspect written as ordo in the command must be added to the pool read as
        // Aspect.ORDER.
        run("thaum aspect tester ordo 3");
        assertEquals(order + 3, TCResearchManager.getAspectPool(player, Aspect.ORDER));

        // A research key is granted together with the research it needs.
        run("thaumcraft research tester NODEJAR");
        assertTrue(TCResearchManager.has(player, "NODEJAR"));
        assertTrue(TCResearchManager.has(player, "NODEPRESERVE"));
        assertTrue(TCResearchManager.has(player, "NODETAPPER1"));
    }

    @Test
    void badArgumentsPrintTheCommandsOwnErrorAndChangeNothing() throws Exception {
        ServerPlayer player = TCLaunch.player();
        run("thaumcraft research tester NOSUCHRESEARCH");
        // An unknown research key sends exactly one error line naming it, and the player does not
        // gain that key.
        assertEquals(List.of("Research NOSUCHRESEARCH not found"), feedback);
        assertFalse(TCResearchManager.has(player, "NOSUCHRESEARCH"));

        run("thaumcraft aspect tester nosuch 3");
        assertEquals(List.of("Aspect nosuch not found"), feedback);

        int permanent = TCWarpEvents.getPermanentWarp(player);
        // Adding 500 permanent warp must send exactly one line and leave the permanent warp as it
        // was read before.
        run("thaumcraft warp tester add 500 PERM");
        assertEquals(1, feedback.size());
        assertEquals(permanent, TCWarpEvents.getPermanentWarp(player));
    }
}
