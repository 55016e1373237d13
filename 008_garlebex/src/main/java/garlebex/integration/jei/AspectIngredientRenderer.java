/*
 * Renders aspects for JEI through Thaumcraft's GUI aspect drawer and builds a tooltip of one or
 * two lines.
 */
package garlebex.integration.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.gui.AspectGuiRenderer;

/** Draws {@link AspectIngredient}s in JEI's lists: the aspect's icon, with its name and components as the tooltip. */
public final class AspectIngredientRenderer implements IIngredientRenderer<AspectIngredient> {
    public static final AspectIngredientRenderer INSTANCE = new AspectIngredientRenderer();

    private AspectIngredientRenderer() {
    }

    @Override
    public void render(GuiGraphics guiGraphics, AspectIngredient ingredient) {
        // Drawn at the origin; JEI sets up the pose for the slot before calling render.
        AspectGuiRenderer.draw(guiGraphics, ingredient.aspect(), 0, 0);
    }

    @Override
    public List<Component> getTooltip(AspectIngredient ingredient, TooltipFlag tooltipFlag) {
        List<Component> lines = new ArrayList<>();
        Aspect aspect = ingredient.aspect();
        lines.add(Component.literal(aspect.getName()));
        // Primal aspects have only the name line; any other aspect gets a second line with its
        // components' names joined by " + ", so components A and B give "A + B".
        if (!aspect.isPrimal()) {
            lines.add(Component.literal(String.join(" + ", aspect.components().stream().map(Aspect::getName).toList())));
        }
        return lines;
    }
}
