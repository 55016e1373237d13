// Stand-in for Minecraft's TooltipComponent: extra data an item shows as an image in its tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
