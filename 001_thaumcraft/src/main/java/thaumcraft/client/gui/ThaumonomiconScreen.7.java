package thaumcraft.client.gui;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.client.gui.search.ResearchSearchText;
import thaumcraft.common.lib.crafting.TCArcaneRecipes;
import thaumcraft.common.lib.crafting.TCInfusionRecipes;
import thaumcraft.common.research.ResearchPageRepresentatives;

public final class ThaumonomiconScreen extends Screen {
    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchbook.png");
    /**
     * (?is) makes the tags case-insensitive and lets an IMG body span newlines. The lazy .*?
     * closes each IMG at its nearest </IMG>, so two images on one page stay separate matches.
     */
    private static final Pattern PAGE_INSERT_TAG = Pattern.compile("(?is)<IMG>.*?</IMG>|<LINE\\s*/?>");
    private static float bookTextScale = 1.0F;

    private enum ViewMode {
        MAP,
        PAGE
    }

    private record NormalRecipeVariant(ItemStack output, List<List<ItemStack>> input) {
    }

    private record NormalRecipeDisplay(
            ResourceLocation recipeId,
            List<NormalRecipeVariant> variants,
            int width,
            int height,
            boolean shapeless
    ) {
        static NormalRecipeDisplay grouped(List<NormalRecipeDisplay> displays) {
            // The list must not be empty. Width, height and shapeless come only from the first
            // display; later displays add their variants but nothing else.
            NormalRecipeDisplay first = displays.getFirst();
            List<NormalRecipeVariant> variants = displays.stream()
                    .flatMap(display -> display.variants().stream())
                    .toList();
            return new NormalRecipeDisplay(first.recipeId(), variants, first.width(), first.height(), first.shapeless());
        }

        NormalRecipeVariant current(int index) {
            // floorMod keeps a negative or growing cycle index in range, e.g. index -1 with 3
            // variants gives 2. An empty variant list throws ArithmeticException.
            return this.variants.get(Math.floorMod(index, this.variants.size()));
        }
    }

    private record SmeltingRecipeDisplay(ResourceLocation recipeId, List<ItemStack> input, ItemStack output) {
    }

    private record RecipeReference(String researchKey) {
    }

    private record RecipeItemKey(Item item, DataComponentPatch components) {
        static RecipeItemKey of(ItemStack stack) {
            return new RecipeItemKey(stack.getItem(), stack.getComponentsPatch());
        }
    }

    private record RecipeReferenceIndex(
            Map<RecipeItemKey, RecipeReference> exact,
            Map<Item, RecipeReference> itemFallback
    ) {
    }

    private record PageHistory(String researchKey, int page) {
    }

    private ViewMode viewMode = ViewMode.MAP;
    private String selectedCategory = "BASICS";
    private ThaumonomiconData.Entry selectedEntry;
    private int entryScroll;
    private int textScroll;
    private int page;
    private final Deque<PageHistory> recipeHistory = new ArrayDeque<>();
    private String rawSearchQuery = "";

    private RecipeReferenceIndex buildRecipeReferenceIndex() {
        LinkedHashMap<RecipeItemKey, RecipeReference> exact = new LinkedHashMap<>();
        LinkedHashMap<Item, RecipeReference> itemFallback = new LinkedHashMap<>();

        // Both bootstraps run before the shared crafting list is read, so their recipes are
        // present when it is scanned.
        TCArcaneRecipes.bootstrap();
        TCInfusionRecipes.bootstrap();
        for (Object registered : ThaumcraftApi.getCraftingRecipes()) {
            if (registered instanceof IArcaneRecipe recipe) {
                this.putRecipeReference(exact, recipe.getRecipeOutput(), recipe.getResearch());
            } else if (registered instanceof CrucibleRecipe crucibleRecipe) {
                this.putRecipeReference(exact, crucibleRecipe.getRecipeOutput(), crucibleRecipe.key);
            } else if (registered instanceof InfusionRecipe infusionRecipe && !(infusionRecipe instanceof InfusionEnchantmentRecipe)) {
                ItemStack central = ResearchPageRepresentatives.infusionCentral(infusionRecipe);
                this.putRecipeReference(exact, infusionRecipe.output(central), infusionRecipe.research());
            }
        }

        // Vanilla crafting and smelting are indexed after the Thaumcraft recipes. Because
        // putRecipeReference keeps the first key, a Thaumcraft recipe wins when both make the same
        // stack.
        for (String researchKey : ThaumonomiconVanillaRecipeIndex.craftingRecipes().keySet()) {
            for (NormalRecipeDisplay display : this.normalRecipesFor(researchKey)) {
                for (NormalRecipeVariant variant : display.variants()) {
                    this.putRecipeReference(exact, variant.output(), researchKey);
                }
            }
        }
        for (String researchKey : ThaumonomiconVanillaRecipeIndex.smeltingRecipes().keySet()) {
            for (SmeltingRecipeDisplay display : this.smeltingRecipesFor(researchKey)) {
                this.putRecipeReference(exact, display.output(), researchKey);
            }
        }

        for (ThaumonomiconData.Entry entry : ThaumonomiconData.entries()) {
            // Entries with no item or a blank item add no fallback. Unparsable or unregistered ids
            // are skipped quietly.
            if (entry.item() == null || entry.item().isBlank()) {
                continue;
            }
            ResourceLocation itemId = ResourceLocation.tryParse(entry.item());
            if (itemId != null && BuiltInRegistries.ITEM.containsKey(itemId)) {
                this.putRecipeFallback(itemFallback, BuiltInRegistries.ITEM.get(itemId), entry.key());
            }
        }

        // Both maps are frozen, so the index cannot change after it is built.
        return new RecipeReferenceIndex(Map.copyOf(exact), Map.copyOf(itemFallback));
    }

    private void putRecipeReference(Map<RecipeItemKey, RecipeReference> references, ItemStack output, String researchKey) {
        if (output == null || output.isEmpty() || researchKey == null || researchKey.isBlank()) {
            return;
        }
        // References only point at research keys that have an entry, so opening a reference can
        // always look the key up.
        if (ThaumonomiconData.entry(researchKey).isEmpty()) {
            return;
        }
        // The first output registered for an item and component set wins; later duplicates are
        // ignored.
        references.putIfAbsent(RecipeItemKey.of(output), new RecipeReference(researchKey));
    }

    private void putRecipeFallback(Map<Item, RecipeReference> references, Item item, String researchKey) {
        if (item == null || researchKey == null || researchKey.isBlank()) {
            return;
        }
        if (ThaumonomiconData.entry(researchKey).isEmpty()) {
            return;
        }
        references.putIfAbsent(item, new RecipeReference(researchKey));
    }

    private boolean openRecipeReference(ItemStack stack, RecipeReference reference) {
        if (reference == null || stack == null || stack.isEmpty()) {
            return false;
        }
        ThaumonomiconData.Entry target = ThaumonomiconData.entry(reference.researchKey()).orElse(null);
        // A reference whose target is missing or not complete does nothing, and the history is
        // left untouched.
        if (!this.isComplete(target)) {
            return false;
        }
        // The current page is pushed before switching, so returnFromRecipeReference can come back
        // here. Nothing is pushed from the map view when no entry is selected.
        if (this.selectedEntry != null) {
            this.recipeHistory.push(new PageHistory(this.selectedEntry.key(), this.page));
        }
        this.selectedCategory = target.category();
        this.selectedEntry = target;
        this.textScroll = 0;
        this.page = this.recipePageFor(target, stack);
        this.viewMode = ViewMode.PAGE;
        return true;
    }

    private boolean returnFromRecipeReference() {
        // Entries that are missing or no longer complete are dropped, and the next older one is
        // tried. The method returns false only once the history is used up.
        while (!this.recipeHistory.isEmpty()) {
            PageHistory history = this.recipeHistory.pop();
            ThaumonomiconData.Entry target = ThaumonomiconData.entry(history.researchKey()).orElse(null);
            if (!this.isComplete(target)) {
                continue;
            }
            this.selectedCategory = target.category();
            this.selectedEntry = target;
            this.textScroll = 0;
            // The saved page is clamped in case the entry now has fewer pages. maxPage is 0 for an
            // entry with no pages.
            int maxPage = Math.max(0, this.detailPagesFor(target).size() - 1);
            // /2*2 rounds down to an even index, e.g. saved page 5 with 8 pages gives 4.
            this.page = Math.min(history.page(), maxPage) / 2 * 2;
            this.viewMode = ViewMode.PAGE;
            return true;
        }
        return false;
    }

    private int recipePageFor(ThaumonomiconData.Entry target, ItemStack stack) {
        List<DetailPage> pages = this.detailPagesFor(target);
        for (int index = 0; index < pages.size(); index++) {
            if (this.pageOutputMatches(pages.get(index), stack)) {
                // The first matching page decides, rounded down to even, e.g. a match on page 3
                // opens at 2. With no match the entry opens at 0.
                return index / 2 * 2;
            }
        }
        return 0;
    }

    private boolean pageOutputMatches(DetailPage page, ItemStack stack) {
        boolean matches = switch (page.type()) {
            case TEXT, CONSTRUCT, ASPECTS -> false;
            case ARCANE_RECIPE -> page.arcaneRecipe().contains(stack);
            case CRUCIBLE_RECIPE -> page.crucibleRecipe().contains(stack);
            case INFUSION_RECIPE, INFUSION_ENCHANTMENT_RECIPE -> page.infusionRecipe().contains(stack);
            case NORMAL_RECIPE -> page.normalRecipe().variants().stream().anyMatch(variant -> sameItem(variant.output(), stack));
            case SMELTING_RECIPE -> sameItem(page.smeltingRecipe().output(), stack);
        };
        return matches;
    }

    /**
     * Empty or null stacks never match. Item and full component data must both be equal.
     */
    private static boolean sameItem(ItemStack first, ItemStack second) {
        return first != null
                && second != null
                && !first.isEmpty()
                && !second.isEmpty()
                && ItemStack.isSameItemSameComponents(first, second);
    }

    private void drawCentered(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        guiGraphics.drawString(this.font, text, centerX - this.font.width(text) / 2, y, color, false);
    }

    private void drawRecipeOutputTitle(GuiGraphics guiGraphics, ItemStack output, String fallbackKey, String fallback, int centerX, int y, int maxWidth) {
        String title = output == null || output.isEmpty()
                ? this.translatedOr(fallbackKey, fallback)
                : output.getHoverName().getString();
        int titleWidth = this.font.width(title);
        if (titleWidth <= maxWidth) {
            this.drawCentered(guiGraphics, title, centerX, y, 0x505050);
            return;
        }
        // Shrink titles that are wider than the available space
        float scale = (float) maxWidth / titleWidth;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(centerX, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        guiGraphics.drawString(this.font, title, -titleWidth / 2, 0, 0x505050, false);
        guiGraphics.pose().popPose();
    }

    private String translatedOr(String key, String fallback) {
        String translated = Component.translatable(key).getString();
        // A missing translation comes back as the key itself, which is the cue to use the
        // fallback.
        return translated.equals(key) ? fallback : translated;
    }

    private void renderCategories(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, Component.translatable("screen.thaumcraft.thaumonomicon.category"), 30, 14, 0x563E22, false);
        List<ThaumonomiconData.Category> categories = ThaumonomiconData.categories();
        for (int i = 0; i < categories.size(); i++) {
            ThaumonomiconData.Category category = categories.get(i);
            int tabX = 30 + i * 31;
            boolean selected = category.key().equals(this.selectedCategory);
            boolean hover = mouseX >= tabX && mouseX < tabX + 29 && mouseY >= 26 && mouseY < 48;
            guiGraphics.fill(tabX, 26, tabX + 29, 48, selected ? 0x88704822 : hover ? 0x55A07032 : 0x33321814);
            String label = Component.translatable(category.titleKey()).getString();
            // The key must not be empty when the translated label is empty, or substring throws.
            String marker = label.isEmpty() ? category.key().substring(0, 1) : markerFor(label, category.key());
            guiGraphics.drawString(this.font, marker, tabX + 10, 33, selected ? 0xFFE3A638 : 0xFF5B3B1C, false);
        }
    }

    private void renderEntries(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(this.font, Component.translatable("screen.thaumcraft.thaumonomicon.entries"), 30, 64, 0x563E22, false);
        List<ThaumonomiconData.Entry> entries = this.visibleEntries();
        // Fifteen rows of 14 pixels are shown. The scroll is clamped on every frame, so a
        // shrinking list can never leave it out of range.
        int maxScroll = Math.max(0, entries.size() - 15);
        this.entryScroll = Mth.clamp(this.entryScroll, 0, maxScroll);
        int end = Math.min(entries.size(), this.entryScroll + 15);
        for (int i = this.entryScroll; i < end; i++) {
            ThaumonomiconData.Entry entry = entries.get(i);
            int rowY = 78 + (i - this.entryScroll) * 14;
            boolean selected = entry.equals(this.selectedEntry);
            boolean hover = mouseX >= 30 && mouseX < 227 && mouseY >= rowY - 1 && mouseY < rowY + 12;
            if (selected || hover) {
                guiGraphics.fill(27, rowY - 2, 227, rowY + 11, selected ? 0x8865421F : 0x44A07032);
            }
            boolean complete = this.isComplete(entry);
            boolean unlockable = !complete && this.canUnlock(entry);
            int color = complete ? (selected ? 0xFFE3A638 : 0xFF3B2512) : unlockable ? 0xFF7A4B1E : 0x88543116;
            String prefix = safeList(entry.parents()).isEmpty() ? "" : "> ";
            guiGraphics.drawString(this.font, prefix + Component.translatable(entry.titleKey()).getString(), 30, rowY, color, false);
        }
        if (entries.size() > 15) {
            // The counter is 1-based and inclusive, e.g. "16-30/42".
            guiGraphics.drawString(this.font, (this.entryScroll + 1) + "-" + end + "/" + entries.size(), 175, 292, 0x563E22, false);
        }
    }

    private void drawMarkup(GuiGraphics guiGraphics, String text, int x, int y, int width, int height, int color) {
        String cleaned = trimLeadingPageBreaks(text);
        if (!this.rawSearchQuery.isBlank()) {
            cleaned = ResearchSearchText.highlight(cleaned, this.rawSearchQuery);
        }
        float scale = this.markupScale(cleaned, width, height);
        // The layout runs in unscaled units, so the box is widened by 1/scale, e.g. width 100 at
        // scale 0.8 gives 125.
        int virtualWidth = Math.max(1, Mth.ceil(width / scale));
        int virtualHeight = Math.max(1, Mth.ceil(height / scale));
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0.0F);
        guiGraphics.pose().scale(scale, scale, 1.0F);
        this.drawMarkupUnscaled(guiGraphics, cleaned, 0, 0, virtualWidth, virtualHeight, color);
        guiGraphics.pose().popPose();
    }

    private void drawMarkupUnscaled(GuiGraphics guiGraphics, String text, int x, int y, int width, int height, int color) {
        int drawY = y;
        int bottom = y + height;
        Matcher matcher = PAGE_INSERT_TAG.matcher(text);
        int last = 0;
        // Drawing stops at the first tag reached past the bottom, so overflowing content is cut
        // off rather than drawn outside the page.
        while (matcher.find() && drawY < bottom) {
            drawY = this.drawTextSegment(guiGraphics, text.substring(last, matcher.start()), x, drawY, width, bottom, color);
            String tag = matcher.group();
            // The test matches both <LINE> and <LINE/> in any case. Every other match is an IMG
            // tag.
            if (tag.regionMatches(true, 0, "<LINE", 0, 5)) {
                enableGuiBlend();
                // The divider always takes one text line of height, the same as
                // measureMarkupHeight counts for it.
                guiGraphics.blit(BOOK, x + width / 2 - 48, drawY + 2, 24.0F, 184.0F, 96, 4, 256, 256);
                drawY += this.font.lineHeight;
            } else {
                drawY = this.drawImageTag(guiGraphics, tag, x, drawY, width, bottom);
            }
            last = matcher.end();
        }
        if (drawY < bottom) {
            this.drawTextSegment(guiGraphics, text.substring(last), x, drawY, width, bottom, color);
        }
    }

    // Picks the largest text scale, down to 0.7, at which the markup fits the given height
    private float markupScale(String text, int width, int height) {
        // The scale starts at bookTextScale and drops by 0.04 per try. If bookTextScale is below
        // 0.70 the loop never runs and 0.70 is used.
        for (float scale = bookTextScale; scale >= 0.70F; scale -= 0.04F) {
            int virtualWidth = Mth.ceil(width / scale);
            // The height is measured at the widened virtual width and then scaled back, so
            // narrower scales can fit more words per line.
            if (this.measureMarkupHeight(text, virtualWidth) * scale <= height) {
                return scale;
            }
        }
        return 0.70F;
    }

    private int measureMarkupHeight(String text, int width) {
        int measured = 0;
        Matcher matcher = PAGE_INSERT_TAG.matcher(text);
        int last = 0;
        while (matcher.find()) {
            measured += this.measureTextSegmentHeight(text.substring(last, matcher.start()), width);
            String tag = matcher.group();
            // This must give the same heights drawMarkupUnscaled advances by, or markupScale picks
            // a scale that overflows or wastes space.
            measured += tag.regionMatches(true, 0, "<LINE", 0, 5) ? this.font.lineHeight : this.imageTagHeight(tag);
            last = matcher.end();
        }
        return measured + this.measureTextSegmentHeight(text.substring(last), width);
    }

    private int measureTextSegmentHeight(String text, int width) {
        String cleaned = text.replace("<BR>", "\n").replace("<br>", "\n").replace("<BR/>", "\n").replace("<br/>", "\n");
        int lines = 0;
        // The -1 limit keeps trailing empty strings, so a trailing <BR> still counts as one blank
        // line.
        for (String paragraph : cleaned.split("\\n", -1)) {
            lines += paragraph.isBlank() ? 1 : this.splitFormattedLines(paragraph, width).size();
        }
        return lines * this.font.lineHeight;
    }

    private int imageTagHeight(String tag) {
        String content = tag.replaceFirst("(?is)^<IMG>", "").replaceFirst("(?is)</IMG>$", "");
        String[] parts = content.split(":");
        if (parts.length < 7) {
            return this.font.lineHeight;
        }
        try {
            // Image height is height times scale, e.g. 64 * 0.5 = 32, and never less than 1. This
            // matches drawImageTag. A malformed number costs one text line instead.
            return Math.max(1, Math.round(Integer.parseInt(parts[5]) * Float.parseFloat(parts[6])));
        } catch (RuntimeException ex) {
            return this.font.lineHeight;
        }
    }

    private int drawTextSegment(GuiGraphics guiGraphics, String text, int x, int y, int width, int bottom, int color) {
        String cleaned = text.replace("<BR>", "\n").replace("<br>", "\n").replace("<BR/>", "\n").replace("<br/>", "\n");
        int drawY = y;
        for (String paragraph : cleaned.split("\\n", -1)) {
            // A paragraph or line is skipped once the bottom is reached. The returned y can pass
            // the bottom by at most one line.
            if (drawY >= bottom) {
                break;
            }
            if (paragraph.isBlank()) {
                drawY += this.font.lineHeight;
                continue;
            }
            for (String line : this.splitFormattedLines(paragraph, width)) {
                if (drawY >= bottom) {
                    break;
                }
                guiGraphics.drawString(this.font, line, x, drawY, color, false);
                drawY += this.font.lineHeight;
            }
        }
        return drawY;
    }

    // Wraps text by width while carrying active formatting codes over to the next line
    private List<String> splitFormattedLines(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int index = 0;
        while (index < text.length()) {
            char c = text.charAt(index);
            // A § code and the character after it are appended together and take no width, so a
            // line break never splits them. A lone § at the end is treated as a normal character.
            if (c == '§' && index + 1 < text.length()) {
                current.append(c).append(text.charAt(index + 1));
                index += 2;
                continue;
            }
            int codePoint = text.codePointAt(index);
            String part = new String(Character.toChars(codePoint));
            String candidate = current + part;
            // A line always takes its first glyph even if it is too wide, so a glyph wider than
            // the box cannot loop forever.
            if (!current.isEmpty() && this.plainWidth(candidate) > width) {
                lines.add(current.toString());
                // The new line reopens with the colour and styles in effect at the break, so
                // wrapped text keeps its look.
                String activeFormatting = activeFormatting(current.toString());
                current.setLength(0);
                current.append(activeFormatting);
            }
            current.append(part);
            index += Character.charCount(codePoint);
        }
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        // Empty input still yields one line, so callers always get at least one entry.
        return lines.isEmpty() ? List.of(text) : lines;
    }

    private static String activeFormatting(String line) {
        String color = "";
        StringBuilder styles = new StringBuilder();
        for (int index = 0; index + 1 < line.length(); index++) {
            if (line.charAt(index) != '§') {
                continue;
            }
            index++;
            char code = Character.toLowerCase(line.charAt(index));
            // §r clears everything. A colour code also clears styles, as chat formatting does.
            // Style codes k to o build up without repeats.
            if (code == 'r') {
                color = "";
                styles.setLength(0);
            } else if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
                color = "§" + code;
                styles.setLength(0);
            } else if (code >= 'k' && code <= 'o' && styles.indexOf("§" + code) < 0) {
                styles.append('§').append(code);
            }
        }
        return color + styles;
    }

    private int plainWidth(String text) {
        String stripped = ChatFormatting.stripFormatting(text);
        // stripFormatting returns null for null input. In that case the raw text is measured
        // instead.
        return this.font.width(stripped == null ? text : stripped);
    }

    // Image tags have the form <IMG>namespace:path:u:v:width:height:scale</IMG>
    private int drawImageTag(GuiGraphics guiGraphics, String tag, int x, int y, int width, int bottom) {
        String content = tag.replaceFirst("(?is)^<IMG>", "").replaceFirst("(?is)</IMG>$", "");
        String[] parts = content.split(":");
        if (parts.length < 7) {
            return y + this.font.lineHeight;
        }
        try {
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]);
            int sourceX = Integer.parseInt(parts[2]);
            int sourceY = Integer.parseInt(parts[3]);
            int sourceW = Integer.parseInt(parts[4]);
            int sourceH = Integer.parseInt(parts[5]);
            float scale = Float.parseFloat(parts[6]);
            int scaledW = Math.max(1, Math.round(sourceW * scale));
            int scaledH = Math.max(1, Math.round(sourceH * scale));
            // An image that does not fit is not drawn, but its height is still used up, so the
            // text below stays where measurement expects it.
            if (y + scaledH <= bottom) {
                guiGraphics.pose().pushPose();
                guiGraphics.pose().translate(x - 3 + width / 2.0F - scaledW / 2.0F, y, 0.0F);
                guiGraphics.pose().scale(scale, scale, 1.0F);
                enableGuiBlend();
                guiGraphics.blit(texture, 0, 0, sourceX, sourceY, sourceW, sourceH, 256, 256);
                guiGraphics.pose().popPose();
            }
            // This advances by the scaled height, the same value imageTagHeight reports.
            return y + scaledH;
        } catch (RuntimeException ex) {
            return y + this.font.lineHeight;
        }
    }

}
