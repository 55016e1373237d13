/*
 * Puts the focus pouch's menu on the shared one-texture screen, which draws the background, the
 * slots and the hovered item's tooltip without any extra widgets.
 */
package thaumcraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.common.menu.FocusPouchMenu;

/**
 * The focus pouch: its foci slots above the player inventory.
 */
public class FocusPouchScreen extends TexturedContainerScreen<FocusPouchMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_focuspouch.png");

    public FocusPouchScreen(FocusPouchMenu menu, Inventory inventory, Component title) {
        // With an image height of 166, the base class puts the inventory label at y 72 (166 - 94).
        super(menu, inventory, title, TEXTURE, 166);
    }
}
