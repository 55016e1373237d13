/*
 * Extends the AE2 storage screen for the arcane crafting terminal with two half-size buttons wired
 * to the menu's clearCraftingGrid and clearToPlayerInventory. The screen sends AE2's
 * clear-grid-on-close setting to the server in a packet, once at construction and again on close.
 * While the menu reports a valid recipe, drawFG shows up to six aspect icons with their amounts
 * beside the crafting slot.
 */
package garlebex.common.container;

import appeng.api.config.ActionItems;
import appeng.client.gui.me.common.MEStorageScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ActionButton;
import appeng.core.AEConfig;
import appeng.menu.slot.AppEngCraftingSlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

import org.anti_ad.mc.ipn.api.IPNIgnore;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.gui.AspectGuiRenderer;

import garlebex.common.network.ArcaneTerminalClearC2SPacket;

@IPNIgnore
public class GuiArcaneCraftingTerminal extends MEStorageScreen<ContainerArcaneCraftingTerminal> {

	private static final int ICON_SIZE = 14;

	public GuiArcaneCraftingTerminal(final ContainerArcaneCraftingTerminal menu,
		final Inventory playerInventory,
		final Component title,
		final ScreenStyle style) {

		super(menu, playerInventory, title, style);

		// Grid clearing buttons
		var clearBtn = new ActionButton(ActionItems.S_STASH, btn -> menu.clearCraftingGrid());
		clearBtn.setHalfSize(true);
		clearBtn.setDisableBackground(true);
		this.widgets.add("clearCraftingGrid", clearBtn);

		var clearToPlayerInvBtn = new ActionButton(ActionItems.S_STASH_TO_PLAYER_INV,
			btn -> menu.clearToPlayerInventory());
		clearToPlayerInvBtn.setHalfSize(true);
		clearToPlayerInvBtn.setDisableBackground(true);
		this.widgets.add("clearToPlayerInv", clearToPlayerInvBtn);

		// Sending at construction lets the server see the current setting before the screen is
		// ever closed.
		this.sendClearOnCloseSetting();
	}

	@Override
	public void init() {
		// Use 175 for centering in init()
		int originalImageWidth = this.imageWidth;
		// super.init centres using a width of 175, then the real imageWidth is restored. leftPos
		// is recomputed so it stays centred on 175.
		this.imageWidth = 175;
		super.init();
		this.imageWidth = originalImageWidth;
		this.leftPos = (this.width - 175) / 2;
	}

	private void sendClearOnCloseSetting() {
		boolean enabled = AEConfig.instance().isClearGridOnClose();
		PacketDistributor.sendToServer(
			new ArcaneTerminalClearC2SPacket(this.menu.containerId, 1, enabled));
	}

	@Override
	public void onClose() {
		// The setting is resent on close because the config may have changed while the screen was
		// open. When it is enabled, the grid is also cleared through the menu.
		this.sendClearOnCloseSetting();
		if (AEConfig.instance().isClearGridOnClose()) {
			this.getMenu().clearCraftingGrid();
		}
		super.onClose();
	}

	@Override
	public void drawFG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY) {
		super.drawFG(guiGraphics, offsetX, offsetY, mouseX, mouseY);

		if (!this.menu.hasValidRecipe) {
			return;
		}

		var aspectMap = this.menu.getParsedAspects();
		if (aspectMap.isEmpty()) {
			return;
		}

		// Find crafting slot Y from the menu's slot data
		int anchorY = -1;
		// The icons are anchored on the y of the first AppEngCraftingSlot; the fixed fallback
		// applies only when no such slot exists.
		for (Slot slot : this.menu.slots) {
			if (slot instanceof AppEngCraftingSlot) {
				anchorY = slot.y;
				break;
			}
		}

		if (anchorY < 0) {
			anchorY = 112 - 17;
		}

		int[] aspectOffsets = {-16, 1, 17};

		int index = 0;
		// Entries fill a column before moving to the next. Indices 0-2 go at x=10 and 3-5 at x=80,
		// with rows at anchorY-16, +1 and +17; index 4 lands at (80, anchorY+1). Unknown aspects
		// are skipped without using a position, and anything past six is ignored.
		for (var entry : aspectMap.entrySet()) {
			if (index >= 6) {
				break;
			}

			Aspect aspect = Aspect.getAspect(entry.getKey());
			if (aspect == null) {
				continue;
			}

			int col = index / 3;
			int row = index % 3;
			int x = col == 0 ? 5 + 5 : 75 + 5;
			int y = anchorY + aspectOffsets[row];

			AspectGuiRenderer.draw(guiGraphics, aspect, x, y, ICON_SIZE, 1.0F);

			String amountStr = String.valueOf(entry.getValue());
			// The amount is right-aligned one px past the icon's right edge and drawn 6 px above
			// its bottom, in white with a shadow.
			int textX = x + ICON_SIZE - font.width(amountStr) + 1;
			int textY = y + ICON_SIZE - 6;
			guiGraphics.drawString(font, amountStr, textX, textY, 16777215, true);

			index++;
		}
	}
}
