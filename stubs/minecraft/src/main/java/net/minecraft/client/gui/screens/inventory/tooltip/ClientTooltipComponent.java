// Stand-in for Minecraft's ClientTooltipComponent: one line or image of a tooltip, with its size, made from tooltip data by the registered factories; drawing does nothing.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public interface ClientTooltipComponent {
    /** The factories mods registered, by tooltip data class. */
    java.util.Map<Class<? extends net.minecraft.world.inventory.tooltip.TooltipComponent>,
            java.util.function.Function<net.minecraft.world.inventory.tooltip.TooltipComponent, ClientTooltipComponent>> FACTORIES =
            new java.util.HashMap<>();

    /** The client form of tooltip data, from the factory registered for its class. */
    static ClientTooltipComponent create(net.minecraft.world.inventory.tooltip.TooltipComponent data) {
        java.util.function.Function<net.minecraft.world.inventory.tooltip.TooltipComponent, ClientTooltipComponent> factory =
                FACTORIES.get(data.getClass());
        if (factory == null) {
            throw new IllegalArgumentException("Unknown TooltipComponent " + data);
        }
        return factory.apply(data);
    }

    int getHeight();

    int getWidth(Font font);

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {
    }
}
