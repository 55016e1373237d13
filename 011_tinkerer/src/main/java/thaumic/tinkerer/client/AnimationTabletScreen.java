/*
 * Client screen for the animation tablet menu. It has a redstone-control toggle and a left/right
 * click pair in which only one is selected. A click changes the buttons locally at once and sends
 * the button's protocol id to the server through the game mode's inventory-button call. Each tick
 * the menu's synced values are compared with the last values seen, and the buttons are updated
 * only when those values change. The background draws the texture and three translated labels, and
 * the default labels are suppressed.
 */
package thaumic.tinkerer.client;

import static thaumic.tinkerer.ThaumicTinkerer.MODID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumic.tinkerer.common.layout.LegacyMachineScreenLayout;
import thaumic.tinkerer.common.menu.AnimationTabletMenu;

public final class AnimationTabletScreen extends AbstractContainerScreen<AnimationTabletMenu> {
	private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(MODID, "textures/gui/animation_tablet.png");
	private static final String LEFT_KEY = "gui." + MODID + ".animation_tablet.left_click";
	private static final String RIGHT_KEY = "gui." + MODID + ".animation_tablet.right_click";
	private static final String REDSTONE_KEY = "gui." + MODID + ".animation_tablet.redstone_control";
	private LegacyTextureStateButton redstone;
	private LegacyTextureStateButton left;
	private LegacyTextureStateButton right;
	/**
	 * Last menu values applied to the buttons. containerTick compares against them, so a local
	 * click is not overwritten each tick while the synced value stays the same.
	 */
	private boolean lastMenuLeft;
	private boolean lastMenuRedstone;

	public AnimationTabletScreen(AnimationTabletMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	@Override
	protected void init() {
		super.init();
		lastMenuLeft = menu.leftClick();
		lastMenuRedstone = menu.redstoneControlled();
		Component leftText = Component.translatable(LEFT_KEY);
		Component rightText = Component.translatable(RIGHT_KEY);
		Component redstoneText = Component.translatable(REDSTONE_KEY);
		// Left and right are built from the same menu value with opposite states, so exactly one
		// of the pair is selected when the screen opens.
		redstone = addRenderableWidget(new LegacyTextureStateButton(TEXTURE, leftPos, topPos, LegacyMachineScreenLayout.TABLET_REDSTONE, lastMenuRedstone, redstoneText, this::toggleRedstone));
		left = addRenderableWidget(new LegacyTextureStateButton(TEXTURE, leftPos, topPos, LegacyMachineScreenLayout.TABLET_LEFT, lastMenuLeft, leftText, () -> selectClick(true)));
		right = addRenderableWidget(new LegacyTextureStateButton(TEXTURE, leftPos, topPos, LegacyMachineScreenLayout.TABLET_RIGHT, !lastMenuLeft, rightText, () -> selectClick(false)));
	}

	private void toggleRedstone() {
		// The button flips locally before the server answers. If the synced menu value later
		// changes, containerTick sets the button to it.
		redstone.setSelected(!redstone.selected());
		sendButton(LegacyMachineScreenLayout.TABLET_REDSTONE.protocolId());
	}

	private void selectClick(boolean leftClick) {
		left.setSelected(leftClick);
		right.setSelected(!leftClick);
		sendButton((leftClick ? LegacyMachineScreenLayout.TABLET_LEFT : LegacyMachineScreenLayout.TABLET_RIGHT).protocolId());
	}

	private void sendButton(int id) {
		// With no client or no game mode nothing is sent, and the button keeps its locally changed
		// state.
		if (minecraft != null && minecraft.gameMode != null) {
			minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
		}
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		boolean menuLeft = menu.leftClick();
		if (menuLeft != lastMenuLeft) {
			left.setSelected(menuLeft);
			right.setSelected(!menuLeft);
			lastMenuLeft = menuLeft;
		}
		boolean menuRedstone = menu.redstoneControlled();
		if (menuRedstone != lastMenuRedstone) {
			redstone.setSelected(menuRedstone);
			lastMenuRedstone = menuRedstone;
		}
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.blit(TEXTURE, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
		Component leftText = Component.translatable(LEFT_KEY);
		Component rightText = Component.translatable(RIGHT_KEY);
		Component redstoneText = Component.translatable(REDSTONE_KEY);
		// Relative to the panel corner, the left label is right-aligned at x 48, the right label
		// starts at x 128 and the redstone label is centred on x 88. All three are drawn grey and
		// without shadow.
		graphics.drawString(font, leftText, leftPos + 48 - font.width(leftText), topPos + 18, 0x999999, false);
		graphics.drawString(font, rightText, leftPos + 128, topPos + 18, 0x999999, false);
		graphics.drawString(font, redstoneText, leftPos + 88 - font.width(redstoneText) / 2, topPos + 50, 0x999999, false);
	}

	/**
	 * Left empty, so the default title and inventory labels are not drawn over the texture.
	 */
	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The tooltip is drawn after super.render, so it appears above the widgets and slots.
		super.render(graphics, mouseX, mouseY, partialTick);
		renderTooltip(graphics, mouseX, mouseY);
	}
}
