// Stand-in for JEI's IScreenHelper: what JEI knows of a screen, here the ingredients its handlers show under the mouse.
package mezz.jei.api.runtime;

import java.util.stream.Stream;

import net.minecraft.client.gui.screens.Screen;

public interface IScreenHelper {
    Stream<IClickableIngredient<?>> getClickableIngredientUnderMouse(Screen screen, double mouseX, double mouseY);
}
