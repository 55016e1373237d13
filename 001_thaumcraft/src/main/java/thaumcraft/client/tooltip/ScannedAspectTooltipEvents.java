/*
 * Adds the aspect grid to an item's tooltip on the client, but only after the local player has
 * scanned that item. Aspects are looked up for a single item of the stack. If there are any, they
 * are appended as a ScannedAspectTooltip for the client tooltip component to draw.
 */
package thaumcraft.client.tooltip;

import com.mojang.datafixers.util.Either;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.research.ThaumometerScanManager;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class ScannedAspectTooltipEvents {
    private ScannedAspectTooltipEvents() {
    }

    @SubscribeEvent
    public static void gatherScannedAspects(RenderTooltipEvent.GatherComponents event) {
        Player player = Minecraft.getInstance().player;
        ItemStack stack = event.getItemStack();
        if (player == null || stack.isEmpty() || !ThaumometerScanManager.hasBeenScanned(player, stack)) {
            return;
        }
        // Querying a one-item copy means the stack's count cannot affect the lookup, and the shown
        // stack itself is never passed on.
        AspectList aspects = ItemAspectRegistry.getObjectTags(stack.copyWithCount(1));
        if (!aspects.isEmpty()) {
            event.getTooltipElements().add(Either.right(new ScannedAspectTooltip(aspects)));
        }
    }
}
