package garlebex.integration.jei;

import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import garlebex.common.container.ContainerEssentiaCellWorkbench;
import garlebex.common.container.GuiEssentiaCellWorkbench;
import garlebex.common.integration.tc.TCReflection;
import garlebex.common.network.CellWorkbenchC2SPacket;

/**
 * JEI ghost-ingredient handler of the essentia cell workbench: an aspect, or a phial or jar holding
 * one, dropped on the partition list adds that aspect to the cell's partition on the server.
 */
public class CellWorkbenchGhostIngredientHandler implements IGhostIngredientHandler<GuiEssentiaCellWorkbench> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(GuiEssentiaCellWorkbench screen, ITypedIngredient<I> ingredient, boolean doStart) {
        if (aspectOf(ingredient.getIngredient()) == null) {
            return List.of();
        }
        return List.of(new Target<>() {
            @Override
            public Rect2i getArea() {
                // The partition list: three columns of 36 px from (8, 20) of the panel.
                return new Rect2i(screen.getGuiLeft() + 8, screen.getGuiTop() + 20, 108, 60);
            }

            @Override
            public void accept(I dropped) {
                ResourceLocation aspect = aspectOf(dropped);
                if (aspect != null) {
                    CellWorkbenchC2SPacket.sendAddAspect(aspect);
                }
            }
        });
    }

    private static ResourceLocation aspectOf(Object ingredient) {
        if (ingredient instanceof AspectIngredient ai && ai.aspect() != null) {
            return TCReflection.getAspectId(ai.aspect());
        }
        return ingredient instanceof ItemStack stack ? ContainerEssentiaCellWorkbench.getAspectFromItem(stack) : null;
    }

    @Override
    public void onComplete() {
    }
}
