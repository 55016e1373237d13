/*
 * Draws the shared parts of the JEI recipe views: layered panel backgrounds built from solid
 * fills, sprites cut from the research-book overlay and drawn at double size, and a row of aspect
 * icons with their amounts. drawAspects and addAspectTooltip both derive the row layout from
 * aspectStep, so the tooltip hit test only lines up with the drawn icons while the two keep
 * identical arithmetic.
 */
package thaumcraft.integration.jei;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import mezz.jei.api.gui.builder.ITooltipBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.client.gui.AspectGuiRenderer;

/**
 * Static drawing helpers shared by the JEI categories: panel backgrounds, decorative glyphs from the research-book
 * overlay, aspect costs and their tooltips.
 */
final class JeiCategoryDrawing {

    /** Size of one aspect icon. */
    static final int ASPECT_SIZE = 18;
    /** Research-book overlay texture the decorative glyphs are taken from. */
    private static final ResourceLocation RESEARCH_OVERLAY = ResourceLocation.fromNamespaceAndPath(
            "thaumcraft",
            "textures/gui/gui_researchbook_overlay.png"
    );

    private JeiCategoryDrawing() {
    }

    /**
     * Stacks four ARGB fills, each inset further, then a 2-pixel accent bar from y 4 to 6; OR-ing
     * 0xFF000000 forces the accent fully opaque, so a caller can pass a plain RGB value.
     */
    static void drawPanel(GuiGraphics graphics, int width, int height, int accent) {
        graphics.fill(0, 0, width, height, 0xE016120F);
        graphics.fill(1, 1, width - 1, height - 1, 0xE02D241C);
        graphics.fill(3, 3, width - 3, height - 3, 0xE019211A);
        graphics.fill(4, 4, width - 4, 6, 0xFF000000 | accent);
    }

    static void drawRitualPanel(GuiGraphics graphics, int width, int height) {
        graphics.fill(0, 0, width, height, 0xEE171411);
        graphics.fill(1, 1, width - 1, height - 1, 0xEED4C6A7);
        graphics.fill(4, 4, width - 4, height - 4, 0xEEC4B28E);
        graphics.fill(6, 6, width - 6, height - 6, 0xEED8C9A9);
    }

    /**
     * Draws the glow behind an output, centred on the given point.
     */
    static void drawOutputHalo(GuiGraphics graphics, int cx, int cy) {
        // The 16×16 region is drawn at scale 2, so it covers 32×32 pixels, and offsetting by 16
        // centres it on (cx, cy).
        blitScaled(graphics, cx - 16, cy - 16, 20, 3, 16, 16, 2.0F);
    }

    /** The decorative grid behind arcane inputs. */
    static void drawArcaneGrid(GuiGraphics graphics, int x, int y) {
        blitScaled(graphics, x, y, 112, 15, 52, 52, 2.0F);
    }

    static void drawCrucible(GuiGraphics graphics, int x, int y, int width, int height) {
        blitScaled(graphics, x, y, 0, 20, 56, 48, 2.0F);
    }

    static void drawDownArrow(GuiGraphics graphics, int x, int y) {
        blitScaled(graphics, x, y, 100, 84, 11, 13, 2.0F);
    }

    static void drawInfusionAltarBody(GuiGraphics graphics, int cx, int cy) {
        // The 60×44 region doubles to 120×88, so subtracting half of that, 60 and 44, centres it
        // on the given point.
        blitScaled(graphics, cx - 60, cy - 44, 200, 77, 60, 44, 2.0F);
    }

    private static void blitScaled(
            GuiGraphics graphics,
            int x,
            int y,
            int u,
            int v,
            int width,
            int height,
            float scale
    ) {
        // Blending is enabled so the overlay's transparent pixels let the panel underneath show
        // through.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The push and pop keep the translate and scale local; without the pop, everything drawn
        // afterwards would stay shifted and doubled.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.blit(RESEARCH_OVERLAY, 0, 0, u, v, width, height, 256, 256);
        graphics.pose().popPose();
    }

    /**
     * Draws the aspect icons of a cost with their amounts, centred as a row within {@code width}.
     */
    static void drawAspects(GuiGraphics graphics, AspectList costs, int x, int y, int width) {
        List<Aspect> aspects = costs.sortedByTag();
        if (aspects.isEmpty()) {
            return;
        }
        // Worked example: three aspects in width 100 give step min(24, 82 / 2) = 24, a group width
        // of 18 + 2·24 = 66, and a left offset of (100 − 66) / 2 = 17.
        int step = aspectStep(aspects.size(), width);
        int groupWidth = ASPECT_SIZE + step * (aspects.size() - 1);
        // When the row is wider than width, the offset clamps to 0 and the icons run past the
        // right edge instead of the left.
        int startX = x + Math.max(0, (width - groupWidth) / 2);
        Font font = Minecraft.getInstance().font;
        for (int index = 0; index < aspects.size(); index++) {
            Aspect aspect = aspects.get(index);
            int iconX = startX + index * step;
            AspectGuiRenderer.draw(graphics, aspect, iconX, y, ASPECT_SIZE, 1.0F);
            AspectGuiRenderer.drawCount(graphics, font, costs.amount(aspect), iconX, y, 0xFFFFFFFF);
        }
    }

    /** Adds the aspect under the cursor, laid out as in {@link #drawAspects}, to the tooltip. */
    static void addAspectTooltip(ITooltipBuilder tooltip, AspectList costs, int x, int y, int width, double mouseX, double mouseY) {
        // The vertical check runs first, so a cursor outside the icon row needs no layout work; an
        // empty cost leaves the loop with nothing to test.
        if (mouseY < y || mouseY >= y + ASPECT_SIZE) {
            return;
        }
        List<Aspect> aspects = costs.sortedByTag();
        int step = aspectStep(aspects.size(), width);
        int groupWidth = ASPECT_SIZE + step * (aspects.size() - 1);
        int startX = x + Math.max(0, (width - groupWidth) / 2);
        for (int index = 0; index < aspects.size(); index++) {
            int iconX = startX + index * step;
            // With a step below 18 the icons overlap, and the lower index wins because the loop
            // returns on the first hit.
            if (mouseX >= iconX && mouseX < iconX + ASPECT_SIZE) {
                Aspect aspect = aspects.get(index);
                tooltip.add(Component.translatable(
                        "jei.thaumcraft.aspect_cost",
                        aspect.displayName(),
                        costs.amount(aspect)
                ));
                return;
            }
        }
    }

    /** Adds the required research as a tooltip line. */
    static void addResearchTooltip(ITooltipBuilder tooltip, String research) {
        if (research == null || research.isBlank()) {
            return;
        }
        // Joined research lists (wand and sceptre builds) have no translation key; show those raw.
        String name = research.contains(" + ") ? research : Component.translatable("tc.research_name." + research).getString();
        tooltip.add(Component.translatable("jei.thaumcraft.research", name));
    }

    /**
     * Spacing between icon left edges: the width left after one icon is shared over the gaps, then
     * clamped to 13..24 pixels; one or no aspect needs no step.
     */
    private static int aspectStep(int count, int width) {
        if (count <= 1) {
            return 0;
        }
        return Math.max(13, Math.min(24, (width - ASPECT_SIZE) / (count - 1)));
    }
}
