package thaumcraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.common.menu.HandMirrorMenu;

/**
 * The hand mirror's send screen: one slot whose item goes through the linked mirror, above the player inventory.
 */
public class HandMirrorScreen extends TexturedContainerScreen<HandMirrorMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_handmirror.png");

    public HandMirrorScreen(HandMirrorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, TEXTURE, 166);
    }
}
