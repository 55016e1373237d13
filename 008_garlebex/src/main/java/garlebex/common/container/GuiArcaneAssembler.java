/*
 * Draws the arcane assembler screen: the panel texture, placeholder icons on empty upgrade slots,
 * an optional client-side preview of a 3x3 grid with its result, and seven vertical bars filled
 * from the bottom. Every bar height comes from the menu's ContainerData, where indices 0..5 hold
 * per-aspect amounts, 6 is a mode flag, and 7 and 8 are a progress tick and its total. render
 * draws the base screen first and the tooltip last.
 */
package garlebex.common.container;

import appeng.client.gui.Icon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.anti_ad.mc.ipn.api.IPNIgnore;

@IPNIgnore
public class GuiArcaneAssembler extends AbstractContainerScreen<ContainerArcaneAssembler> {

	static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
		"garlebex",
		"textures/gui/arcane_assembler.png");

	/**
	 * Each bar is 4x16 px, and its fill strip sits at v=240 in the texture; the u for each bar
	 * comes from BARS.
	 */
	private static final int BAR_W = 4;
	private static final int BAR_H = 16;
	private static final int BAR_FILL_Y = 240;

	/** {srcU, x, y} for each bar. Indices 0..5=aspects, 6=progress. */
	private static final int[][] BARS = {
		{0, 8, 81},    // aspect1
		{5, 8, 99},    // aspect2
		{10, 8, 117},  // aspect3
		{15, 15, 81},  // aspect4
		{20, 15, 99},  // aspect5
		{25, 15, 117}, // aspect6
		{30, 141, 99}  // progress
	};

	/** Top-left for the client-side preview grid. */
	private static final int PREVIEW_X = 26;
	private static final int PREVIEW_Y = 81;

	public GuiArcaneAssembler(ContainerArcaneAssembler menu, Inventory inv, Component title) {
		super(menu, inv, title);

		this.imageWidth = 175;
		this.imageHeight = 231;
		this.inventoryLabelY = 137;
		this.titleLabelY = 3;
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTicks, int mx, int my) {
		// The panel is centred, and every later draw is offset from this left/top, so the
		// coordinates in BARS and PREVIEW_* are panel-relative.
		int left = (this.width - this.imageWidth) / 2;
		int top = (this.height - this.imageHeight) / 2;

		g.blit(TEX, left, top, 0, 0, 196, this.imageHeight);

		// Background icons for empty upgrade slots
		for (int i = 0; i < 4; i++) {
			Slot slot = this.menu.getUpgradeSlot(i);
			// The icon is drawn only on empty slots so that it never covers an item.
			if (!slot.hasItem()) {
				Icon.BACKGROUND_UPGRADE.getBlitter()
					.dest(left + slot.x, top + slot.y)
					.blit(g);
			}
		}

		// Preview items
		if (this.menu.clientPreviewActive) {
			for (int i = 0; i < 9; i++) {
				ItemStack stack = this.menu.clientPreviewGrid[i];
				if (stack == null || stack.isEmpty()) {
					continue;
				}

				// The index maps row-major onto an 18 px grid: i=4 gives col 1, row 1, which is 18
				// px right and 18 px down from PREVIEW_X/Y.
				int col = i % 3;
				int row = i / 3;
				g.renderItem(stack, left + PREVIEW_X + col * 18, top + PREVIEW_Y + row * 18);
			}

			ItemStack result = this.menu.clientPreviewResult;
			if (!result.isEmpty()) {
				g.renderItem(result, left + 89 + 26, top + 98);
			}
		}

		// Bars
		ContainerData data = this.menu.visData;
		final int maxCvis = 1870;
		for (int i = 0; i < BARS.length; i++) {
			int srcX = BARS[i][0];
			int bx = left + BARS[i][1];
			int by = top + BARS[i][2];

			float ratio;
			// For aspect bars, the ratio is the value over maxCvis, clamped to 1. For example, 935
			// gives 0.5, which is 8 px.
			if (i < 6) {
				int cvis = data.get(i);
				ratio = Math.min(1.0f, (float) cvis / maxCvis);
			} else if (data.get(6) != 1) {
				// Not applying vis: light the bar fully if any aspect has vis.
				boolean anyVis = false;
				for (int aspectIndex = 0; aspectIndex < 6; aspectIndex++) {
					if (data.get(aspectIndex) > 0) {
						anyVis = true;
						break;
					}
				}
				ratio = anyVis ? 1.0f : 0.0f;
			} else {
				int tick = data.get(7);
				// The floor of 1 keeps a zero total from dividing by zero. A tick of 5 with a
				// total of 20 gives 0.25, which is 4 px.
				int total = Math.max(1, data.get(8));
				ratio = Math.min(1.0f, (float) tick / (float) total);
			}

			int fillHeight = Math.round(BAR_H * ratio);
			// Bars that would be 0 px tall are skipped rather than blitted.
			if (fillHeight <= 0) {
				continue;
			}

			// The fill grows upward by shifting both source and destination down by the unfilled
			// height. For example, a fill of 8 gives srcY 248 and dstY by+8.
			int srcY = BAR_FILL_Y + (BAR_H - fillHeight);
			int dstY = by + (BAR_H - fillHeight);
			g.blit(TEX, bx, dstY, srcX, srcY, BAR_W, fillHeight);
		}
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float pt) {
		super.render(g, mx, my, pt);
		// The tooltip is drawn after super.render so that it sits above the slots and items.
		this.renderTooltip(g, mx, my);
	}
}
