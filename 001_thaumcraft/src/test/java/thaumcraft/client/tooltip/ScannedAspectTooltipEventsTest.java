/*
 * Checks that the tooltip hook adds a scanned-aspects component to an item's tooltip only after
 * the local player has scanned that item. The handler is called directly with a GatherComponents
 * event that wraps a list owned by the test, so whatever the handler adds can be read back.
 */
package thaumcraft.client.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

import org.junit.jupiter.api.Test;

import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ThaumometerScanManager;

class ScannedAspectTooltipEventsTest {
    /** An item's tooltip shows its aspects only once this player has scanned it. */
    @Test
    void aspectsJoinTheTooltipOnlyAfterAScan() throws Exception {
        TCLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        minecraft.setLevel(level);
        LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Scholar"));
        minecraft.player = player;
        // A stack of five shows below that the amounts do not grow with the stack size.
        ItemStack stack = new ItemStack(TCItems.THAUMIUM_INGOT.get(), 5);

        List<Either<FormattedText, TooltipComponent>> unscanned = new ArrayList<>();
        ScannedAspectTooltipEvents.gatherScannedAspects(new RenderTooltipEvent.GatherComponents(stack, unscanned));
        assertTrue(unscanned.isEmpty());

        // Records the scan under the key of the ingot's item target; orElseThrow requires the
        // ingot to be a scan target at all.
        ThaumometerScanManager.markScanned(player, ThaumometerScanManager.itemTarget(stack).orElseThrow().key());
        List<Either<FormattedText, TooltipComponent>> scanned = new ArrayList<>();
        ScannedAspectTooltipEvents.gatherScannedAspects(new RenderTooltipEvent.GatherComponents(stack, scanned));
        assertEquals(1, scanned.size());
        // Counted for one item, whatever the stack size.
        ScannedAspectTooltip tooltip = (ScannedAspectTooltip) scanned.get(0).right().orElseThrow();
        // Totals are compared with a one-item copy, so the stack of five shows the same total as a
        // single ingot.
        assertEquals(ItemAspectRegistry.getObjectTags(stack.copyWithCount(1)).totalAmount(), tooltip.aspects().totalAmount());
        // Clears the local player set above from the shared Minecraft instance.
        minecraft.player = null;
    }
}
