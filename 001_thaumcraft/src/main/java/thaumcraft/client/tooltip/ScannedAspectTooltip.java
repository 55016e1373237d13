/*
 * Tooltip data for an item's aspects; the compact constructor keeps aspects.copy() rather than the
 * caller's list, so a null list throws.
 */
package thaumcraft.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

import thaumcraft.api.aspects.AspectList;

/**
 * Carries Thaumcraft's vanilla-style item aspect tooltip.
 */
public record ScannedAspectTooltip(AspectList aspects) implements TooltipComponent {
    public ScannedAspectTooltip {
        aspects = aspects.copy();
    }
}
