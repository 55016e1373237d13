/*
 * Builds a single 16 px target over the source slot whenever JEI drags an item stack. Accepting a
 * drop writes a one-count copy to the client slot and sends it to the server for the same menu.
 */
package garlebex.integration.jei;

import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import garlebex.common.container.ContainerDistillationPatternEncoder;
import garlebex.common.container.GuiDistillationPatternEncoder;
import garlebex.common.network.DistillationEncoderSetSourceC2SPacket;

/**
 * JEI ghost-ingredient handler of the distillation pattern encoder: an item dropped on the source
 * slot becomes the one-item template there, as a click with that item would make it.
 */
public class DistillationEncoderGhostIngredientHandler implements IGhostIngredientHandler<GuiDistillationPatternEncoder> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(GuiDistillationPatternEncoder screen, ITypedIngredient<I> ingredient, boolean doStart) {
        if (!(ingredient.getIngredient() instanceof ItemStack)) {
            return List.of();
        }
        ContainerDistillationPatternEncoder menu = screen.getMenu();
        // The slot is looked up once, when the targets are built, and captured by the target, so
        // its position is read again on each getArea call.
        Slot slot = menu.slots.get(ContainerDistillationPatternEncoder.SOURCE_SLOT);
        return List.of(new Target<>() {
            @Override
            public Rect2i getArea() {
                return new Rect2i(screen.getGuiLeft() + slot.x, screen.getGuiTop() + slot.y, 16, 16);
            }

            @Override
            public void accept(I dropped) {
                // copyWithCount leaves the dragged stack untouched; a dropped stack of 16 becomes
                // a count of 1.
                ItemStack stack = ((ItemStack) dropped).copyWithCount(1);
                slot.set(stack);
                // The packet carries the menu's container id alongside the stack.
                PacketDistributor.sendToServer(new DistillationEncoderSetSourceC2SPacket(menu.containerId, stack));
            }
        });
    }

    @Override
    public void onComplete() {
    }
}
