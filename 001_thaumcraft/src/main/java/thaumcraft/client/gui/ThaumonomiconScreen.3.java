package thaumcraft.client.gui;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;
import java.util.Objects;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import thaumcraft.common.research.ResearchNavigationRules;

public final class ThaumonomiconScreen extends Screen {
    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_researchbook.png");
    private static final ResourceLocation RESEARCH = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_research.png");
    private static final ResourceLocation TEXT_SCALE_BUTTONS = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/thaumonomicon_text_scale_buttons.png");
    private static long researchSyncVersion;
    private static float bookTextScale = 1.0F;

    private enum DetailPageType {
        TEXT,
        ARCANE_RECIPE,
        CRUCIBLE_RECIPE,
        INFUSION_RECIPE,
        INFUSION_ENCHANTMENT_RECIPE,
        NORMAL_RECIPE,
        SMELTING_RECIPE,
        CONSTRUCT,
        ASPECTS
    }
    private String selectedCategory = "BASICS";
    private ThaumonomiconData.Entry selectedEntry;
    private ThaumonomiconData.Category hoveredCategory;
    private int page;
    private int detailMouseX = Integer.MIN_VALUE;
    private int detailMouseY = Integer.MIN_VALUE;
    private String cachedDetailResearchKey;
    private long cachedDetailResearchSyncVersion = -1L;
    private Object cachedDetailRecipeContext;
    private List<DetailPage> cachedDetailPages = List.of();

    private static void drawTintedTexture(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, int width,
            int height, float u, float v, int sourceWidth, int sourceHeight, int textureWidth, int textureHeight,
            float red, float green, float blue, float alpha) {
        // Pending GUI batches are flushed first, so earlier draws land beneath this quad and the
        // shader state set below applies only to it.
        guiGraphics.flush();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f matrix = guiGraphics.pose().last().pose();
        // Texel coordinates become normalized UVs. For example, u = 16 with width 16 on a 32-wide
        // texture gives 0.5 to 1.0.
        float minU = u / textureWidth;
        float maxU = (u + sourceWidth) / textureWidth;
        float minV = v / textureHeight;
        float maxV = (v + sourceHeight) / textureHeight;
        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        builder.addVertex(matrix, x, y, 0.0F).setUv(minU, minV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x, y + height, 0.0F).setUv(minU, maxV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x + width, y + height, 0.0F).setUv(maxU, maxV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x + width, y, 0.0F).setUv(maxU, minV).setColor(red, green, blue, alpha);
        MeshData mesh = builder.build();
        // A null mesh is skipped rather than drawn.
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
        // Blend is turned off again so later rendering does not inherit this state.
        RenderSystem.disableBlend();
    }

    private void drawCategoryTabs(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        for (int i = 0; i < categories.size(); i++) {
            ThaumonomiconData.Category category = categories.get(i);
            // The first nine tabs go on the left edge and later ones on the right, each column
            // stacked in 24-pixel rows. Index 10 gives the right side, y = 24.
            boolean rightSide = i >= 9;
            int x = rightSide ? 256 : -24;
            int y = i % 9 * 24;
            boolean selected = category.key().equals(selectedCategory);
            int sourceX = selected ? 152 : 176;
            enableGuiBlend();
            drawCategoryTabTexture(guiGraphics, x, y, sourceX, rightSide);
            // The icon is nudged toward the book edge depending on side and selection, following
            // the tab sprite's offset.
            int iconX = rightSide ? x + (selected ? 3 : -5) : x + (selected ? 5 : 13);
            drawCategoryIcon(guiGraphics, category, iconX, y + 4, selected);
            // Unselected tabs get a second overlay sprite drawn over the dimmed icon.
            if (!selected) {
                enableGuiBlend();
                drawCategoryTabTexture(guiGraphics, x, y, 200, rightSide);
            }
            // The last tab under the cursor is the one recorded as hovered. This field is not
            // cleared here.
            if (mouseX >= x && mouseX < x + 24 && mouseY >= y && mouseY < y + 24) {
                hoveredCategory = category;
            }
        }
    }

    private void drawCategoryIcon(GuiGraphics guiGraphics, ThaumonomiconData.Category category, int x, int y,
            boolean selected) {
        drawSmallTextureIcon(guiGraphics, category.icon(), x, y, selected ? 1.0F : 0.48F);
    }

    private void drawSmallTextureIcon(GuiGraphics guiGraphics, String raw, int x, int y) {
        drawSmallTextureIcon(guiGraphics, raw, x, y, 1.0F);
    }

    private void drawSmallTextureIcon(GuiGraphics guiGraphics, String raw, int x, int y, float brightness) {
        ResourceLocation icon = textureLocation(raw);
        // A 32x32 source texture is drawn at 16x16. Brightness scales RGB only, leaving alpha
        // opaque.
        drawTintedTexture(guiGraphics, icon, x, y, 16, 16, 0.0F, 0.0F, 32, 32, 32, 32, brightness, brightness,
                brightness, 1.0F);
    }

    private boolean drawItemIcon(GuiGraphics guiGraphics, String raw, int x, int y) {
        ResourceLocation id = textureLocation(raw);
        // Unknown item ids return false, so the caller can fall back to other drawing.
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            return false;
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The flush and depth test come before the item render, so the 3D item sorts correctly.
        // The second flush ends the item batch before blending is restored.
        guiGraphics.flush();
        RenderSystem.enableDepthTest();
        guiGraphics.renderItem(new ItemStack(BuiltInRegistries.ITEM.get(id)), x, y);
        guiGraphics.flush();
        enableGuiBlend();
        return true;
    }

    private void enableMapScissor(GuiGraphics guiGraphics, int left, int top, float scale) {
        // The scissor uses book-local bounds scaled to screen pixels. At scale 2, the left edge is
        // left + 32.
        int x0 = left + Math.round(16.0F * scale);
        int y0 = top + Math.round(17.0F * scale);
        int x1 = left + Math.round(240.0F * scale);
        int y1 = top + Math.round(213.0F * scale);
        guiGraphics.enableScissor(x0, y0, x1, y1);
    }

    private void renderBookPage(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        float scale = bookScale();
        int left = left(scale, 512);
        int top = top(scale, 384);
        // The mouse position is converted into unscaled book coordinates, so hit tests can use
        // fixed layout numbers. This value is stored for use by the button hover checks during
        // this frame.
        int localMouseX = (int) ((mouseX - left) / scale);
        int localMouseY = (int) ((mouseY - top) / scale);
        detailMouseX = localMouseX;
        detailMouseY = localMouseY;
        guiGraphics.pose().pushPose();
        // Translate and then scale, so everything below uses the 512x384 layout space with its
        // origin at the book corner.
        guiGraphics.pose().translate(left, top, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        enableGuiBlend();
        guiGraphics.blit(BOOK, 0, 0, 0.0F, 0.0F, 512, 362, 512, 512);
        renderResearchDetailPages(guiGraphics);
        guiGraphics.pose().popPose();
    }

    private void renderResearchDetailPages(GuiGraphics guiGraphics) {
        List<DetailPage> pages = currentDetailPages();
        if (pages.isEmpty()) {
            drawResearchDetailPage(guiGraphics, 0, false);
        } else {
            // Pages are shown in pairs, so the current page index is kept even.
            int maxStart = Math.max(0, pages.size() - 1);
            if (maxStart % 2 == 1) {
                maxStart--;
            }
            page = Mth.clamp(page, 0, maxStart);
            // Even after clamping, an odd page from elsewhere is pulled back so the pair never
            // starts on the right side.
            if (page % 2 == 1) {
                page--;
            }
            drawResearchDetailPage(guiGraphics, page, false);
            drawResearchDetailPage(guiGraphics, page + 1, true);
        }
        // Pairs are counted rounding up, with at least one so the footer never reads "of 0". For
        // example, 5 pages give 3 pairs, and page 4 is pair 3.
        int pagePairs = Math.max(1, (pages.size() + 1) / 2);
        int currentPair = Math.min(pagePairs, page / 2 + 1);
        String footer = Component.translatable("screen.thaumcraft.thaumonomicon.page", currentPair, pagePairs).getString();
        // Text is centred in the 168-wide right page column. Text wider than the column starts at
        // the left edge instead of going negative.
        int footerX = 276 + Math.max(0, (168 - font.width(footer)) / 2);
        guiGraphics.drawString(font, footer, footerX, 318, 6107922, false);
        String backText = Component.translatable("screen.thaumcraft.thaumonomicon.back").getString();
        List<FormattedCharSequence> backLines = font.split(Component.literal(backText), 168);
        int backY = 340;
        // At most two wrapped lines of the back label are drawn.
        for (int i = 0; i < Math.min(2, backLines.size()); i++) {
            FormattedCharSequence line = backLines.get(i);
            int lineX = 276 + Math.max(0, (168 - font.width(line)) / 2);
            guiGraphics.drawString(font, line, lineX, backY + i * 9, 8868128, false);
        }
        boolean hasPrevious = page > 0;
        // There is a next pair only if some page lies past the right-hand one. With 4 pages and
        // page 2 there is none.
        boolean hasNext = page + 2 < pages.size();
        drawPageArrow(guiGraphics, 34, 320, false, hasPrevious);
        drawPageArrow(guiGraphics, 456, 320, true, hasNext);
        if (hasTextScaleControls(pages)) {
            drawTextScaleControls(guiGraphics);
        }
    }

    private static void drawCategoryTabTexture(GuiGraphics graphics, int x, int y, int sourceX, boolean mirrored) {
        if (!mirrored) {
            graphics.blit(RESEARCH, x, y, sourceX, 232.0F, 24, 24, 256, 256);
            return;
        }
        // Right-side tabs use the same sprite with its U coordinates swapped to mirror it horizontally.
        graphics.flush();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, RESEARCH);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f matrix = graphics.pose().last().pose();
        float minU = sourceX / 256.0F;
        float maxU = (sourceX + 24.0F) / 256.0F;
        // 232/256 = 0.90625 and 256/256 = 1.0, the same 24-pixel row that the unmirrored blit
        // reads at v = 232.
        float minV = 0.90625F;
        float maxV = 1.0F;
        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // The U coordinates are swapped relative to drawTintedTexture, so the sprite is mirrored
        // left to right.
        builder.addVertex(matrix, x, y, 0.0F).setUv(maxU, minV).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        builder.addVertex(matrix, x, y + 24, 0.0F).setUv(maxU, maxV).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        builder.addVertex(matrix, x + 24, y + 24, 0.0F).setUv(minU, maxV).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        builder.addVertex(matrix, x + 24, y, 0.0F).setUv(minU, minV).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        MeshData mesh = builder.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
        RenderSystem.disableBlend();
    }

    private boolean hasTextScaleControls(List<DetailPage> pages) {
        // An empty page list still shows the placeholder text, so the scale buttons stay
        // available. Otherwise they appear only when either visible page is text or aspects.
        return pages.isEmpty() || page < pages.size() && hasReadableText(pages.get(page))
                || page + 1 < pages.size() && hasReadableText(pages.get(page + 1));
    }

    private boolean hasReadableText(DetailPage page) {
        return page.type() == DetailPageType.TEXT || page.type() == DetailPageType.ASPECTS;
    }

    private void drawTextScaleControls(GuiGraphics guiGraphics) {
        int plusX = 206;
        // These limits are tested with a small margin, so float drift after repeated steps does
        // not leave a button enabled at the 0.8 or 1.6 bound.
        drawTextScaleButton(guiGraphics, 186, "-", bookTextScale > 0.801F);
        drawTextScaleButton(guiGraphics, plusX, "+", bookTextScale < 1.599F);
    }

    private void drawTextScaleButton(GuiGraphics guiGraphics, int x, String label, boolean enabled) {
        // The hover test uses the book-local mouse saved in renderBookPage, not raw screen
        // coordinates.
        boolean hovered = detailMouseX >= x && detailMouseX < x + 16 && detailMouseY >= 319 && detailMouseY < 336;
        drawScaleButton(guiGraphics, TEXT_SCALE_BUTTONS, x, 319, label, enabled, hovered);
    }

    private void drawScaleButton(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, String label,
            boolean enabled, boolean hovered) {
        float brightness = enabled ? 1.0F : 0.48F;
        float alpha = enabled ? 1.0F : 0.68F;
        // The minus and plus glyphs sit side by side in a 32x17 texture, with "+" at u = 16.
        float sourceU = "+".equals(label) ? 16.0F : 0.0F;
        drawTintedTexture(guiGraphics, texture, x, y, 16, 17, sourceU, 0.0F, 16, 17, 32, 17, brightness, brightness,
                brightness, alpha);
        if (hovered && enabled) {
            guiGraphics.fill(x, y, x + 16, y + 17, 587202559);
        }
    }

    private static boolean insideScaleButton(double mouseX, double mouseY, int x, int y) {
        return mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 17;
    }

    private void drawResearchDetailPage(GuiGraphics guiGraphics, int pageIndex, boolean rightSide) {
        int x = rightSide ? 276 : 58;
        int y = 62;
        int height = 250;
        if (selectedEntry == null) {
            drawWrapped(guiGraphics, Component.translatable("screen.thaumcraft.thaumonomicon.no_page").getString(), x, y,
                    168, height, 1118481);
            return;
        }
        // Only the first left page carries the title, which takes 22 pixels from the text area.
        if (pageIndex == 0 && !rightSide) {
            drawResearchTitle(guiGraphics, x, y - 36, 168);
            y += 22;
            height -= 22;
        }
        List<DetailPage> pages = currentDetailPages();
        // The right page of the last odd pair has no entry and is left blank.
        if (pageIndex >= pages.size()) {
            return;
        }
        DetailPage page = pages.get(pageIndex);
        if (page.type() == DetailPageType.ARCANE_RECIPE) {
            drawArcaneRecipePage(guiGraphics, page.arcaneRecipe(), x, y, 168, height);
            return;
        }
        if (page.type() == DetailPageType.CRUCIBLE_RECIPE) {
            drawCrucibleRecipePage(guiGraphics, page.crucibleRecipe(), x, y, 168, height);
            return;
        }
        if (page.type() != DetailPageType.INFUSION_RECIPE && page.type() != DetailPageType.INFUSION_ENCHANTMENT_RECIPE) {
            if (page.type() == DetailPageType.NORMAL_RECIPE) {
                drawNormalRecipePage(guiGraphics, page.normalRecipe(), x, y, 168);
                return;
            }
            if (page.type() == DetailPageType.SMELTING_RECIPE) {
                drawSmeltingRecipePage(guiGraphics, page.smeltingRecipe(), x, y, 168);
                return;
            }
            if (page.type() == DetailPageType.CONSTRUCT) {
                drawConstructPage(guiGraphics, page.construct(), x, y, 168, height);
                return;
            }
            if (page.type() == DetailPageType.ASPECTS) {
                drawAspectKnowledgePage(guiGraphics, page.aspectPage(), x, y, 168);
                return;
            }
            String pageKey = page.textKey().strip();
            String text = normalizeMarkup(Component.translatable(pageKey).getString());
            drawMarkup(guiGraphics, text, x, y, 168, height, 1118481);
            return;
        }
        drawInfusionRecipePage(guiGraphics, page.infusionRecipe(), x, y, 168, height);
    }

    private void drawResearchTitle(GuiGraphics guiGraphics, int x, int y, int width) {
        String title = Component.translatable(selectedEntry.titleKey()).getString();
        enableGuiBlend();
        guiGraphics.blit(BOOK, x + width / 2 - 48, y + 2, 24.0F, 184.0F, 96, 4, 256, 256);
        guiGraphics.blit(BOOK, x + width / 2 - 48, y + 26, 24.0F, 184.0F, 96, 4, 256, 256);
        int titleWidth = font.width(title);
        if (titleWidth <= width - 12) {
            guiGraphics.drawString(font, title, x + (width - titleWidth) / 2, y + 12, 2102282, false);
            return;
        }
        // Titles too wide for the page are scaled down to fit.
        float scale = (width - 12.0F) / titleWidth;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x + 6, y + 12, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(font, title, 0, 0, 2102282, false);
        guiGraphics.pose().popPose();
    }

    private void drawPageArrow(GuiGraphics guiGraphics, int x, int y, boolean right, boolean active) {
        if (!active) {
            return;
        }
        // Without a player, wall-clock time in 50 ms steps (one tick at 20 per second) drives the
        // bob.
        int ticks = minecraft != null && minecraft.player != null ? minecraft.player.tickCount
                : (int) (System.currentTimeMillis() / 50L);
        // The bob oscillates between -0.1 and 0.3, added to a base scale of 1.
        float bob = Mth.sin(ticks / 3.0F) * 0.2F + 0.1F;
        enableGuiBlend();
        drawScaledBookSprite(guiGraphics, x, y, right ? 12.0F : 0.0F, 184.0F, 12, 8, bob);
        // The shader colour is reset so the arrow leaves no tint on later draws.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void drawScaledBookSprite(GuiGraphics guiGraphics, int x, int y, float u, float v, int width, int height,
            float scale) {
        guiGraphics.pose().pushPose();
        // Scaling about the sprite centre keeps the bobbing arrow in place instead of drifting.
        guiGraphics.pose().translate(x + width / 2.0F, y + height / 2.0F, 0.0F);
        guiGraphics.pose().scale(1.0F + scale, 1.0F + scale, 1.0F);
        guiGraphics.blit(BOOK, -width / 2, -height / 2, u, v, width, height, 256, 256);
        guiGraphics.pose().popPose();
    }

    private List<String> currentEntryPages() {
        return entryTextPages(selectedEntry);
    }

    private List<String> entryTextPages(ThaumonomiconData.Entry entry) {
        if (entry != null && entry.pages() != null) {
            // Blank raw pages are dropped, and so are pages that visibleTextPage turns blank or
            // null.
            return entry.pages().stream().filter(page -> page != null && !page.isBlank()).map(this::visibleTextPage)
                    .filter(page -> page != null && !page.isBlank()).toList();
        }
        return List.of();
    }

    private String visibleTextPage(String page) {
        return ResearchNavigationRules.visibleTextPage(page, this::isComplete);
    }

    private List<DetailPage> currentDetailPages() {
        String researchKey = selectedEntry == null ? "" : selectedEntry.key();
        // The recipe manager is compared by identity, so a new level or reload gives a new manager
        // and forces a rebuild.
        Object recipeContext = minecraft != null && minecraft.level != null ? minecraft.level.getRecipeManager() : null;
        // Rebuild the cached pages when the entry, research state or recipe manager changes.
        if (!Objects.equals(cachedDetailResearchKey, researchKey)
                || cachedDetailResearchSyncVersion != researchSyncVersion || cachedDetailRecipeContext != recipeContext) {
            cachedDetailResearchKey = researchKey;
            cachedDetailResearchSyncVersion = researchSyncVersion;
            cachedDetailRecipeContext = recipeContext;
            cachedDetailPages = detailPagesFor(selectedEntry);
        }
        return cachedDetailPages;
    }
}
