/*
 * Shows the distillation pattern encoder with a custom-textured encode button. Clicking it sends
 * inventory button id 0 to the server-side menu, and the button's active state follows the menu's
 * canEncode on every tick. The background draws up to six of the source item's aspects in a
 * column, placeholder text when an item is present but has no aspects, and the selected aspect's
 * icon.
 */
package garlebex.common.container;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.gui.AspectGuiRenderer;

/**
 * Screen for the distillation pattern encoder.
 * <p>
 * Draws the background, the source item's aspect icons and the selected aspect.
 */
public class GuiDistillationPatternEncoder extends AbstractContainerScreen<ContainerDistillationPatternEncoder> {

	private static final ResourceLocation TEX =
		ResourceLocation.fromNamespaceAndPath("garlebex", "textures/gui/distillation_encoder.png");

	private static final ResourceLocation BUTTON_TEX =
		ResourceLocation.fromNamespaceAndPath("garlebex", "textures/gui/button.png");

	private static final int GUI_WIDTH = 176;
	private static final int GUI_HEIGHT = 234;

	private Button encodeButton;

	public GuiDistillationPatternEncoder(ContainerDistillationPatternEncoder menu, Inventory inv, Component title) {
		super(menu, inv, title);
		this.imageWidth = GUI_WIDTH;
		this.imageHeight = GUI_HEIGHT;
		// The inventory label sits 94 px above the bottom, which is y=140 for the 234 px panel.
		this.inventoryLabelY = this.imageHeight - 94;
	}

	@Override
	protected void init() {
		super.init();

		int guiX = (this.width - this.imageWidth) / 2;
		int guiY = (this.height - this.imageHeight) / 2;

		this.encodeButton = new Button(
			guiX + 140, guiY + 94, 34, 14,
			Component.translatable("garlebex.gui.encode"),
			button -> {
				// handleInventoryButtonClick routes id 0 to the server menu's clickMenuButton; the
				// client does not encode locally.
				this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0);
			},
			supplier -> Component.empty()
		) {
			@Override
			protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
				// The hovered state reads the texture row at v=15, and the normal state reads v=0.
				// The 32x13 region of the 32x32 texture is stretched to the 34x14 button.
				int v = this.isHovered() ? 15 : 0;
				g.blit(BUTTON_TEX, this.getX(), this.getY(), this.width, this.height, 0, v, 32, 13, 32, 32);

				String text = this.getMessage().getString();
				if (!text.isEmpty()) {
					Font font = Minecraft.getInstance().font;
					int textW = font.width(text);
					// The label is centred; with a height of 14 the text starts (14-8)/2 = 3 px
					// down.
					g.drawString(font, text,
						this.getX() + (this.width - textW) / 2,
						this.getY() + (this.height - 8) / 2,
						0xFFFFFF, false);
				}
			}
		};
		this.addRenderableWidget(this.encodeButton);
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
		int guiX = (this.width - this.imageWidth) / 2;
		int guiY = (this.height - this.imageHeight) / 2;

		// Draw background
		g.blit(TEX, guiX, guiY, 0, 0, this.imageWidth, this.imageHeight);

		// Draw aspect icons of the source item
		Aspect[] aspects = this.menu.getSourceAspects();
		// Aspects are drawn at an 18 px pitch from y=24. A null entry leaves a gap, and entries
		// past the sixth are not drawn.
		for (int i = 0; i < 6; i++) {
			if (i < aspects.length && aspects[i] != null) {
				AspectGuiRenderer.draw(g, aspects[i],
					guiX + 65, guiY + 24 + i * 18, 16, 1.0f);
			}
		}

		// If no aspects but item is present, draw placeholder
		if (!this.menu.getSourceItem().isEmpty() && aspects.length == 0) {
			// The placeholder appears only when a source item is present and its aspect array is
			// empty, not when the slot is empty.
			g.drawCenteredString(this.font,
				Component.translatable("garlebex.gui.distillation_encoder.not_scanned"),
				guiX + 73, guiY + 78, 0xFFAAAAAA);
		}

		// Draw selected aspect icon
		Aspect selected = this.menu.getSelectedAspect();
		if (selected != null) {
			AspectGuiRenderer.draw(g, selected, guiX + 116, guiY + 69, 16, 1.0f);
		}
	}

	@Override
	public void containerTick() {
		super.containerTick();
		// The guard skips ticks that run before init has created the button.
		if (this.encodeButton != null) {
			// Refreshing every tick greys the button out as soon as canEncode turns false.
			this.encodeButton.active = this.menu.canEncode();
		}
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		super.render(g, mouseX, mouseY, partialTicks);
		// The tooltip is drawn after super.render so it layers above the widgets.
		this.renderTooltip(g, mouseX, mouseY);
	}
}
