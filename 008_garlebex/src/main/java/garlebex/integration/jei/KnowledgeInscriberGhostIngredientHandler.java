/*
 * Builds nine 16 px JEI drop targets, one per recipe grid slot, for dragged item stacks only. Each
 * target writes a one-count copy into its own slot on the client and sends that slot and stack to
 * the server.
 */
package garlebex.integration.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import garlebex.common.container.ContainerKnowledgeInscriber;
import garlebex.common.container.GuiKnowledgeInscriber;
import garlebex.common.network.KnowledgeInscriberGhostSlotPacket;

/**
 * JEI ghost-ingredient handler of the knowledge inscriber: an item dropped on one of the nine recipe
 * grid slots is shown there at once and sent to the server, which keeps one of it as the template.
 */
public class KnowledgeInscriberGhostIngredientHandler implements IGhostIngredientHandler<GuiKnowledgeInscriber> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(GuiKnowledgeInscriber screen, ITypedIngredient<I> ingredient, boolean doStart) {
        List<Target<I>> targets = new ArrayList<>();
        if (!(ingredient.getIngredient() instanceof ItemStack)) {
            // Non-item ingredients get the empty list, so JEI highlights nothing.
            return targets;
        }
        ContainerKnowledgeInscriber menu = screen.getMenu();
        for (int i = 0; i < 9; i++) {
            // The grid slots run from GRID_START to GRID_START + 8; each anonymous target captures
            // its own slot, so a drop lands only where it was released.
            Slot slot = menu.slots.get(ContainerKnowledgeInscriber.GRID_START + i);
            targets.add(new Target<>() {
                @Override
                public Rect2i getArea() {
                    return new Rect2i(screen.getGuiLeft() + slot.x, screen.getGuiTop() + slot.y, 16, 16);
                }

                @Override
                public void accept(I dropped) {
                    ItemStack stack = ((ItemStack) dropped).copyWithCount(1);
                    slot.set(stack);
                    // slot.index is the slot's position in the menu's slot list, the same
                    // GRID_START + i it was fetched by, and also what the arcane recipe transfer
                    // sends.
                    PacketDistributor.sendToServer(new KnowledgeInscriberGhostSlotPacket(menu.containerId, slot.index, stack));
                }
            });
        }
        return targets;
    }

    @Override
    public void onComplete() {
    }
}
