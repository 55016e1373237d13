/*
 * Client screen for the vibration chamber menu. It only draws its background texture centred on
 * the screen; the slots and labels come from the inherited container screen.
 */
package garlebex.common.container;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the essentia vibration chamber: its fuel slot over the player inventory.
 */
public class GuiEssentiaVibrationChamber extends AbstractContainerScreen<ContainerEssentiaVibrationChamber> {

	private static final ResourceLocation TEX =
		ResourceLocation.fromNamespaceAndPath("garlebex", "textures/gui/essentia_vibration_chamber.png");

	public GuiEssentiaVibrationChamber(ContainerEssentiaVibrationChamber menu, Inventory inv, Component title) {
		super(menu, inv, title);
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
		// The texture's top-left is centred; for example, a 176x166 image on a 400x300 screen is
		// drawn at 112, 67.
		g.blit(TEX, (this.width - this.imageWidth) / 2, (this.height - this.imageHeight) / 2, 0, 0,
			this.imageWidth, this.imageHeight);
	}
}
