/*
 * Checks that a knowledge sharing tome passes research between two joined players. The owner's use
 * records his name on the stack, and a second player's use of that same stack grants the research
 * the owner had completed. The reader joins for this test alone and leaves at its end.
 */
package thaumic.tinkerer.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import thaumcraft.common.research.TCResearchManager;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.registry.TTItems;

class KnowledgeTomeJobTest {

    @Test
    void theTomeRecordsItsOwnersResearchAndTeachesItToTheNextReader() throws Exception {
        ServerPlayer owner = TTLaunch.player();
        ServerPlayer reader = TTLaunch.launcher().joinPlayer("reader");
        TCResearchManager.complete(owner, "GAS_REMOVER", false);
        // The reader must lack the research first, or the final assertion would prove nothing.
        assertFalse(TCResearchManager.has(reader, "GAS_REMOVER"));
        ItemStack tome = new ItemStack(TTItems.KNOWLEDGE_SHARING_TOME.get());

        owner.setItemInHand(InteractionHand.MAIN_HAND, tome);
        owner.gameMode.useItem(owner, owner.level(), tome, InteractionHand.MAIN_HAND);
        // "tester" is the name of the player TTLaunch.player() returns.
        assertEquals("tester", KnowledgeSharingTomeItem.owner(tome));

        reader.setItemInHand(InteractionHand.MAIN_HAND, tome);
        // The reader uses the very stack the owner wrote to.
        reader.gameMode.useItem(reader, reader.level(), tome, InteractionHand.MAIN_HAND);
        assertTrue(TCResearchManager.has(reader, "GAS_REMOVER"));
        TTLaunch.launcher().leavePlayer(reader);
    }
}
