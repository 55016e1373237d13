/*
 * Screen for the focal manipulator. It shows applied upgrades on one row and possible upgrades on
 * another. The player selects one possible upgrade, and clicking the 96-pixel bar sends its id as
 * a menu button if the player has enough experience levels. While menu.size() is positive, the
 * selection follows menu.selectedUpgrade() and the bar shows the remaining aspect amounts as
 * colored segments measured against size(). Clicks are ignored at such times. Sparkles are brief
 * particles kept in one list: renderBg adds them, and renderLabels draws them and removes expired
 * ones.
 */
package thaumcraft.client.gui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.menu.FocalManipulatorMenu;

public final class FocalManipulatorScreen extends AbstractContainerScreen<FocalManipulatorMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_wandtable_soft.png");
    private static final ResourceLocation PARTICLES = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/particles.png");
    private static final SoundEvent CAMERA_CLACK = SoundEvent.createVariableRangeEvent(
        ResourceLocation.fromNamespaceAndPath("thaumcraft", "cameraclack"));

    /**
     * Id of the chosen upgrade, or -1 for none; renderBg replaces it with the menu's choice while
     * size() is positive and clears it once no possible upgrade has that id.
     */
    private int selected = -1;
    /**
     * Time in milliseconds before which spawnUpgradeSparkle adds nothing.
     */
    private long nextSparkle;
    /**
     * Positions are panel-relative, because renderLabels draws them after the container screen has
     * moved the pose to leftPos and topPos.
     */
    private final List<Sparkle> sparkles = new ArrayList<>();

    public FocalManipulatorScreen(final FocalManipulatorMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        // The 192-by-233 image size is set before init, so leftPos and topPos center this larger
        // panel.
        this.imageWidth = 192;
        this.imageHeight = 233;
        this.titleLabelX = 2000;
        this.inventoryLabelX = 2000;
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        final List<FocusUpgrade> possible = this.menu.possible();
        // Tooltip order: possible upgrades, then applied upgrades, then the three hints, then the
        // normal slot tooltip; the first match returns.
        for (int i = 0; i < possible.size(); i++) {
            if (inside(mouseX, mouseY, this.leftPos + 48 + i * 16, this.topPos + 104, 16, 16)) {
                final FocusUpgrade upgrade = possible.get(i);
                // These tooltips appear at a fixed point near the panel's right edge, not at the
                // pointer.
                graphics.renderTooltip(this.font, List.of(
                    upgrade.name().copy().withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.UNDERLINE),
                    upgrade.description()), Optional.empty(), this.leftPos + this.imageWidth - 36, this.topPos + 24);
                return;
            }
        }

        final List<FocusUpgrade> applied = this.menu.applied();
        for (int i = 0; i < applied.size(); i++) {
            if (inside(mouseX, mouseY, this.leftPos + 56 + i * 16, this.topPos + 32, 16, 16)) {
                final FocusUpgrade upgrade = applied.get(i);
                graphics.renderTooltip(this.font, List.of(
                    upgrade.name().copy().withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.UNDERLINE),
                    upgrade.description()), Optional.empty(), this.leftPos + this.imageWidth - 36, this.topPos + 24);
                return;
            }
        }

        if (this.selected >= 0) {
            if (inside(mouseX, mouseY, this.leftPos + 48, this.topPos + 48, 36, 36)) {
                graphics.renderTooltip(this.font, Component.translatable("wandtable.text1"), mouseX, mouseY);
                return;
            }
            if (inside(mouseX, mouseY, this.leftPos + 108, this.topPos + 58, 36, 16)) {
                graphics.renderTooltip(this.font, Component.translatable("wandtable.text2"), mouseX, mouseY);
                return;
            }
            // While size() is positive the cost rank comes from the menu's rank(); otherwise it
            // comes from nextRank().
            final int rank = this.menu.size() > 0 ? this.menu.rank() : this.menu.nextRank();
            // The hint is shown only when the bar is drawn as clickable, which is the same case
            // mouseClicked accepts.
            if (this.menu.size() <= 0 && canAfford(rank) && inside(mouseX, mouseY, this.leftPos + 48, this.topPos + 88, 96, 8)) {
                graphics.renderTooltip(this.font, Component.translatable("wandtable.text3"), mouseX, mouseY);
                return;
            }
        }
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight);

        final List<FocusUpgrade> applied = this.menu.applied();
        for (int i = 0; i < applied.size(); i++) {
            this.drawIcon(graphics, applied.get(i), this.leftPos + 56 + i * 16, this.topPos + 32);
        }

        final List<FocusUpgrade> possible = this.menu.possible();
        // Drops a local choice that no possible upgrade still has, for example after the list
        // changes.
        if (this.menu.size() <= 0 && possible.stream().noneMatch(type -> type.id() == this.selected)) {
            this.selected = -1;
        }
        if (this.menu.size() > 0) {
            this.selected = this.menu.selectedUpgrade();
        }

        for (int i = 0; i < possible.size(); i++) {
            final FocusUpgrade upgrade = possible.get(i);
            // The highlight frame from u 200 is drawn under the selected icon.
            if (this.selected == upgrade.id()) {
                graphics.blit(TEXTURE, this.leftPos + 48 + i * 16, this.topPos + 104, 200, 0, 16, 16);
            }
            this.drawIcon(graphics, upgrade, this.leftPos + 48 + i * 16, this.topPos + 104);
        }

        final int rank = this.menu.size() > 0 ? this.menu.rank() : this.menu.nextRank();
        if (this.selected >= 0 && rank > 0) {
            // The cost is rank times 8 levels, so rank 3 needs 24; the number is cyan when the
            // player has enough and red when not.
            final int xp = rank * 8;
            final boolean affordable = this.canAfford(rank);
            final int color = affordable ? 0x99FFFF : 0xF66A78;
            if (this.menu.size() <= 0 && affordable) {
                graphics.blit(TEXTURE, this.leftPos + 48, this.topPos + 88, 8, 240, 96, 8);
            }
            graphics.blit(TEXTURE, this.leftPos + 108, this.topPos + 59, 200, 16, 16, 16);
            graphics.drawString(this.font, Integer.toString(xp), this.leftPos + 125, this.topPos + 64, color, true);

            // While size() is positive the listed amounts are the remaining ones; otherwise they
            // preview the cost of the selected upgrade.
            final AspectList costs = this.menu.size() > 0 ? this.menu.remaining()
                : this.menu.previewCost(FocusUpgrade.byId(this.selected));
            if (this.menu.size() > 0) {
                int cursor = 0;
                for (final Aspect aspect : costs.sortedByAmountDescending()) {
                    // Each aspect takes a share of 96 pixels: amount 150 with size 400 gives 36
                    // pixels. Math.max(1, ...) keeps the divisor above zero, and the next clamp
                    // stops segments from going past the bar's end.
                    int width = Math.max(0, costs.amount(aspect) * 96 / Math.max(1, this.menu.size()));
                    if (width <= 0) {
                        continue;
                    }
                    width = Math.min(width, 96 - cursor);
                    final int colorValue = aspect.color();
                    // Flushing before and after the color change means the tint affects only this
                    // segment.
                    graphics.flush();
                    graphics.setColor(((colorValue >> 16) & 0xFF) / 255.0F, ((colorValue >> 8) & 0xFF) / 255.0F, (colorValue & 0xFF) / 255.0F, 0.9F);
                    // The source u moves with cursor, so each segment shows the matching slice of
                    // the bar texture.
                    graphics.blit(TEXTURE, this.leftPos + 48 + cursor, this.topPos + 88, 112 + cursor, 240, width, 8);
                    graphics.flush();
                    graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    cursor += width;
                    // Each drawn segment has a 1-in-66 chance per frame of starting a sparkle at
                    // its right end. Over 9 frames it travels to x = 46+rank*16 and rises to y 38.
                    // For example, rank 2 and cursor 36 give x 84 and a step of about -0.67.
                    if (this.minecraft != null && this.minecraft.level != null && this.minecraft.level.random.nextInt(66) == 0) {
                        final float x = 48 + cursor;
                        this.addSparkle(x, 92.0F, (46 + rank * 16 - x) / 9.0F, -6.0F, ((colorValue >> 16) & 0xFF) / 255.0F,
                            ((colorValue >> 8) & 0xFF) / 255.0F, (colorValue & 0xFF) / 255.0F);
                    }
                    if (cursor >= 96) {
                        break;
                    }
                }
            }

            graphics.pose().pushPose();
            // At half scale each 10-unit line is 5 pixels, so moving up 2.5 pixels per aspect
            // centres the list on y 68.
            graphics.pose().translate(this.leftPos + 49.0F, this.topPos + 68.0F - costs.size() * 2.5F, 0.0F);
            graphics.pose().scale(0.5F, 0.5F, 1.0F);
            int line = 0;
            for (final Aspect aspect : costs.sortedByAmountDescending()) {
                final String tag = aspect.tag();
                final String name = tag.isEmpty() ? tag : Character.toUpperCase(tag.charAt(0)) + tag.substring(1);
                graphics.drawString(this.font, name, 0, line * 10, aspect.color(), true);
                // Amounts sit at local x 48, which is 24 screen pixels; line is raised only after
                // this second string.
                graphics.drawString(this.font, format(costs.amount(aspect)), 48, line++ * 10, aspect.color(), true);
            }
            graphics.pose().popPose();
        }

        // Called every background frame; the timing check inside spawnUpgradeSparkle limits how
        // often a sparkle is added.
        this.spawnUpgradeSparkle(rank);
        graphics.flush();
        RenderSystem.disableBlend();
    }

    @Override
    protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        final long now = System.currentTimeMillis();
        RenderSystem.enableBlend();
        // Additive blending with source alpha and ONE makes sparkles brighten what lies beneath
        // them.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        final Iterator<Sparkle> iterator = this.sparkles.iterator();
        while (iterator.hasNext()) {
            final Sparkle sparkle = iterator.next();
            // Frames advance every 50 ms, and a sparkle is removed at frame 9, after about 450 ms.
            final int frame = (int) ((now - sparkle.created) / 50L);
            if (frame >= 9) {
                iterator.remove();
                continue;
            }
            final float x = sparkle.x + sparkle.mx * frame;
            final float y = sparkle.y + sparkle.my * frame;
            graphics.flush();
            graphics.setColor(sparkle.red, sparkle.green, sparkle.blue, 0.9F);
            // Frame k takes the 16-by-16 cell at u k*16, v 112 of the 256-square sheet and draws
            // it as 8 by 8, centered on the sparkle's position.
            graphics.blit(PARTICLES, Math.round(x) - 4, Math.round(y) - 4, 8, 8, frame * 16.0F, 112.0F, 16, 16, 256, 256);
            graphics.flush();
        }
        // Restores the white color and the default blend function, so later drawing is not tinted
        // or additive.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
        graphics.flush();
        RenderSystem.disableBlend();
    }

    private void spawnUpgradeSparkle(final int rank) {
        if (rank <= 0 || this.minecraft == null || this.minecraft.level == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (now < this.nextSparkle) {
            return;
        }
        // The gap is 10 to 209 ms while size() is positive and 500 to 699 ms otherwise.
        this.nextSparkle = now + (this.menu.size() > 0 ? 10L : 500L) + this.minecraft.level.random.nextInt(200);
        // A still sparkle appears in a 12-by-12 area whose left edge is 42+rank*16, at y 34 to 45;
        // its red is 0.5 to 0.9 and its green and blue are 0.6 to 1.0.
        this.addSparkle(42 + rank * 16 + this.minecraft.level.random.nextInt(12), 34 + this.minecraft.level.random.nextInt(12),
            0.0F, 0.0F, 0.5F + this.minecraft.level.random.nextFloat() * 0.4F,
            1.0F - this.minecraft.level.random.nextFloat() * 0.4F, 1.0F - this.minecraft.level.random.nextFloat() * 0.4F);
    }

    private void addSparkle(final float x, final float y, final float mx, final float my,
                            final float red, final float green, final float blue) {
        this.sparkles.add(new Sparkle(x, y, mx, my, red, green, blue, System.currentTimeMillis()));
    }

    private void drawIcon(final GuiGraphics graphics, final FocusUpgrade upgrade, final int x, final int y) {
        graphics.blit(upgrade.icon(), x, y, 0.0F, 0.0F, 16, 16, 16, 16);
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Clicks on upgrades and on the bar are handled only while size() is zero or less.
        if (this.menu.size() <= 0) {
            final List<FocusUpgrade> possible = this.menu.possible();
            for (int i = 0; i < possible.size(); i++) {
                if (inside(mouseX, mouseY, this.leftPos + 48 + i * 16, this.topPos + 104, 16, 16)) {
                    final int id = possible.get(i).id();
                    // Clicking the selected icon again clears the choice.
                    this.selected = this.selected == id ? -1 : id;
                    this.click();
                    return true;
                }
            }
            // The selected upgrade's id itself is sent as the menu button id, and only when the
            // player can pay for nextRank().
            if (this.selected >= 0 && inside(mouseX, mouseY, this.leftPos + 48, this.topPos + 88, 96, 8)
                && this.canAfford(this.menu.nextRank()) && this.minecraft != null && this.minecraft.gameMode != null) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, this.selected);
                this.click();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void click() {
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.playSound(CAMERA_CLACK, 0.4F, 1.0F);
        }
    }

    /**
     * False for a rank of zero or less, or when there is no player; otherwise the player needs
     * rank*8 experience levels.
     */
    private boolean canAfford(final int rank) {
        return rank > 0 && this.minecraft != null && this.minecraft.player != null
            && this.minecraft.player.experienceLevel >= rank * 8;
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(final double mx, final double my, final int x, final int y, final int w, final int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Converts hundredths to a display string: 300 gives "3" and 250 gives "2.5"; Locale.ROOT
     * keeps the decimal point a dot.
     */
    private static String format(final int centivis) {
        if (centivis % 100 == 0) {
            return Integer.toString(centivis / 100);
        }
        return String.format(Locale.ROOT, "%.1f", centivis / 100.0F);
    }

    /**
     * created is the spawn time in milliseconds from which renderLabels counts frames; mx and my
     * are the distance moved per frame.
     */
    private record Sparkle(float x, float y, float mx, float my, float red, float green, float blue, long created) {
    }
}
