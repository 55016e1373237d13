package thaumcraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.common.menu.HoverHarnessMenu;

/**
 * The hover harness: the slot for the jar of energy (essentia) that fuels it, above the player inventory.
 */
public class HoverHarnessScreen extends TexturedContainerScreen<HoverHarnessMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_hoverharness.png");

    public HoverHarnessScreen(HoverHarnessMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, TEXTURE, 166);
    }
}
