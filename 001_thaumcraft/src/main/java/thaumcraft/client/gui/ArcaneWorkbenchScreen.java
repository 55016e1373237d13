/*
 * Draws the arcane workbench screen in a normal or an upgraded layout. The menu's isUpgraded flag
 * picks the panel size, the texture and the coordinate tables. For each primal aspect with a
 * positive cost, it draws the aspect icon, pulsing when the aspect can't be afforded, and a cost
 * label in hundredths of vis, shrunk to fit. When the menu reports insufficient vis, it adds a
 * dimmed ghost of the result item and a half-size centered warning. All menu values are read each
 * frame, so the screen keeps no state of its own.
 */
package thaumcraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.menu.ArcaneWorkbenchMenu;

public class ArcaneWorkbenchScreen extends AbstractContainerScreen<ArcaneWorkbenchMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_arcaneworkbench_soft.png");
    private static final ResourceLocation CHARGED_TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_charged_arcane_workbench.png");
    /**
     * The index into PRIMALS is also the index into menu.cost, canAffordAspect and every location
     * table below, so all of them must keep the same order.
     */
    private static final Aspect[] PRIMALS = { Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER,
            Aspect.ENTROPY };
    /**
     * These are icon centres relative to the panel; renderBg subtracts 8 to get the top-left
     * corner of a 16-pixel icon.
     */
    private static final int[][] ASPECT_LOCS = { { 72, 21 }, { 24, 43 }, { 24, 102 }, { 72, 124 }, { 120, 102 },
            { 120, 43 } };
    private static final int[][] COST_LOCS = { { 82, 17 }, { 14, 39 }, { 14, 98 }, { 82, 120 }, { 130, 98 },
            { 130, 39 } };
    private static final int[][] CHARGED_ASPECT_LOCS = { { 138, 23 }, { 90, 48 }, { 90, 104 }, { 138, 129 },
            { 186, 104 }, { 186, 48 } };
    private static final int[][] CHARGED_COST_LOCS = { { 148, 19 }, { 80, 44 }, { 80, 100 }, { 148, 125 },
            { 196, 100 }, { 196, 44 } };
    /**
     * Right-aligned labels end at their anchor and grow leftward.
     */
    private static final boolean[] COST_RIGHT_ALIGNED = { false, true, true, false, false, false };
    /**
     * Cost labels are scaled to fit MAX_COST_WIDTH pixels, but never beyond these two bounds.
     */
    private static final float MAX_COST_SCALE = 0.50F;
    private static final float MIN_COST_SCALE = 0.36F;
    private static final float MAX_COST_WIDTH = 18.0F;

    public ArcaneWorkbenchScreen(ArcaneWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The size must be set here, before the base screen's init uses imageWidth and imageHeight
        // to center the panel.
        this.imageWidth = menu.isUpgraded() ? 256 : 190;
        this.imageHeight = menu.isUpgraded() ? 256 : 234;
        // Park the stock labels off-screen; these panels have no title field.
        this.titleLabelX = 2000;
        this.inventoryLabelX = 2000;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        int x = this.leftPos;
        int y = this.topPos;
        guiGraphics.blit(this.menu.isUpgraded() ? CHARGED_TEXTURE : TEXTURE, x, y, 0, 0,
                this.imageWidth, this.imageHeight);

        for (int i = 0; i < PRIMALS.length; i++) {
            int cost = this.menu.cost(i);
            // Aspects that cost nothing get no icon or label.
            if (cost <= 0) {
                continue;
            }
            int[][] aspectLocs = this.menu.isUpgraded() ? CHARGED_ASPECT_LOCS : ASPECT_LOCS;
            int[][] costLocs = this.menu.isUpgraded() ? CHARGED_COST_LOCS : COST_LOCS;
            int ax = x + aspectLocs[i][0] - 8;
            int ay = y + aspectLocs[i][1] - 8;
            // Pulse while the aspect cannot be paid for, but never hide it completely.
            boolean affordable = this.menu.canAffordAspect(i);
            // The sine term swings ±0.20 around 0.30, giving an alpha of 0.10 to 0.50. The i * 10
            // offset puts each aspect out of phase, and the tick count falls back to 0 when no
            // player exists.
            float alpha = affordable ? 1.0F
                    : 0.30F + (float) Math.sin((((this.minecraft != null && this.minecraft.player != null)
                            ? this.minecraft.player.tickCount : 0) + i * 10) / 2.0F) * 0.20F;
            // The max keeps the icon at an alpha of at least 0.10.
            AspectGuiRenderer.draw(guiGraphics, PRIMALS[i], ax, ay, 16,
                    Math.max(0.10F, alpha));
            drawAdaptiveCost(guiGraphics, formatCentivis(cost), x + costLocs[i][0],
                    y + costLocs[i][1], COST_RIGHT_ALIGNED[i]);
        }

        // Show a dimmed preview of the result and a warning when there is not enough vis.
        if (this.menu.hasInsufficientVis()) {
            ItemStack insufficient = this.menu.insufficientResult();
            if (!insufficient.isEmpty()) {
                // Flush around the item so the tint applies to it alone.
                guiGraphics.flush();
                guiGraphics.setColor(0.33F, 0.33F, 0.33F, 0.66F);
                // The ghost item is placed where the result appears in the chosen layout.
                int ghostX = x + (this.menu.isUpgraded() ? 227 : 160);
                int ghostY = y + (this.menu.isUpgraded() ? 69 : 64);
                guiGraphics.renderItem(insufficient, ghostX, ghostY);
                guiGraphics.renderItemDecorations(this.font, insufficient, ghostX, ghostY);
                guiGraphics.flush();
                guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            // Centered, half-size warning text.
            Component warning = Component.translatable("container.thaumcraft.insufficient_vis");
            // The translate sets the warning's centre point. Drawing at minus half the unscaled
            // width inside the half-scale pose centers the text on that point.
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(x + (this.menu.isUpgraded() ? 235.0F : 168.0F),
                    y + (this.menu.isUpgraded() ? 91.0F : 46.0F), 0.0F);
            guiGraphics.pose().scale(0.50F, 0.50F, 1.0F);
            guiGraphics.drawString(this.font, warning, -this.font.width(warning) / 2, 0, 0xEE6E6E, false);
            guiGraphics.pose().popPose();
        }
        guiGraphics.flush();
        RenderSystem.disableBlend();
    }

    /** Formats hundredths of vis, dropping trailing zero decimals. */
    private static String formatCentivis(int centivis) {
        // The cost is split into whole vis and hundredths: 300 gives "3", 250 gives "2.5", 205
        // gives "2.05" and 1234 gives "12.34".
        int whole = centivis / 100;
        int decimals = centivis % 100;
        if (decimals == 0) {
            return Integer.toString(whole);
        }
        // A hundredths value under 10 needs a leading zero, so 5 prints as ".05" and not ".5".
        return decimals % 10 == 0 ? whole + "." + decimals / 10
                : whole + "." + (decimals < 10 ? "0" : "") + decimals;
    }

    /** Draws a cost label, scaling it down so wide values fit the available width. */
    private void drawAdaptiveCost(GuiGraphics guiGraphics, String label, int anchorX, int anchorY,
            boolean rightAligned) {
        // The width is at least 1, which keeps the division below finite for an empty label.
        int width = Math.max(1, this.font.width(label));
        // Scale is 18 / width, kept between 0.36 and 0.5. For example, width 30 gives 0.5, width
        // 45 gives 0.4, and width 60 is held at 0.36.
        float scale = Math.max(MIN_COST_SCALE, Math.min(MAX_COST_SCALE, MAX_COST_WIDTH / width));
        guiGraphics.pose().pushPose();
        // Right alignment shifts the label left by its scaled width so that it ends at the anchor.
        // The z offset of 200 draws the label in front of anything at a lower depth.
        guiGraphics.pose().translate(anchorX - (rightAligned ? width * scale : 0.0F), anchorY, 200.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, label, 0, 0, 0xFFFFFFFF, true);
        guiGraphics.pose().popPose();
    }
}
