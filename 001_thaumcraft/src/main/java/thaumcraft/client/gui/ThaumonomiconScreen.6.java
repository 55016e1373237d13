package thaumcraft.client.gui;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchAspectPageLayout;
import thaumcraft.common.research.ThaumometerScanManager;

public final class ThaumonomiconScreen extends Screen {
    private static final ResourceLocation BOOK_OVERLAY = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/gui_researchbook_overlay.png");

    private ThaumonomiconData.Entry selectedEntry;
    private int detailMouseX = Integer.MIN_VALUE;
    private int detailMouseY = Integer.MIN_VALUE;
    private ItemStack hoveredRecipeStack = ItemStack.EMPTY;
    private RecipeReference hoveredRecipeReference;
    private RecipeReferenceIndex recipeReferenceIndex;
    private final Map<thaumcraft.api.aspects.Aspect, List<ItemStack>> aspectSourceCache = new HashMap<>();

    private void drawConstructPage(final GuiGraphics guiGraphics, final ConstructDisplay construct, final int x, final int y, final int width, final int height) {
        if (construct == null) {
            return;
        }
        final String title = translatedOr("recipe.type.construct", "神秘多方块结构");
        final int pageX = x + (width - 112) / 2;
        drawCentered(guiGraphics, title, pageX + 56, y, 0x505050);
        final int dx = construct.width();
        final int dy = construct.height();
        final int dz = construct.depth();
        // Centres the isometric footprint on the 128 px page: each unit in x or z spans 16 px.
        // Example: dx=2, dz=3 gives xoff = 64 - 40 = 24.
        final int xoff = 64 - (dx * 16 + dz * 16) / 2;
        final int yoff = -dy * 25;
        // Structures taller than three layers are scaled down by 0.2 per extra layer (dy=5 gives
        // 0.6 scale), and the origin is pushed right to keep them centred. From dy=8 the scale
        // reaches zero or below.
        final float shrink = dy > 3 ? (dy - 3) * 0.2F : 0.0F;
        final float itemScale = 1.0F - shrink;
        final int originX = dy > 3 ? Math.round(pageX + xoff * (1.0F + shrink)) : pageX + xoff;
        final int originY = Math.round(y + 108 + yoff * itemScale);
        guiGraphics.pose().pushPose();
        final int overlayX = originX + Math.round((-8 - xoff) * itemScale);
        // Places the floor overlay under the bottom layer using the same scale as the blocks, so
        // it moves together with them.
        final int overlayY = originY + Math.round((-119 + Math.max(3 - dx, 3 - dz) * 8 + dx * 4 + dz * 4 + dy * 50) * itemScale);
        guiGraphics.pose().translate(overlayX, overlayY, 0.0F);
        guiGraphics.pose().scale(2.0F * itemScale, 2.0F * itemScale, 1.0F);
        drawTintedTexture(guiGraphics, BOOK_OVERLAY, 0, 0, 64, 44, 0.0F, 72.0F, 64, 44, 256, 256, 1.0F, 1.0F, 1.0F, 0.35F);
        guiGraphics.pose().popPose();
        final List<ItemStack> blocks = construct.blocks();
        int index = 0;
        // Blocks are consumed layer by layer, and within a layer from the back row (high z) and
        // high x forwards, so nearer blocks are drawn over farther ones. The list must follow that
        // order.
        for (int layer = 0; layer < dy; layer++) {
            for (int z = dz - 1; z >= 0; z--) {
                // The index advances even when a cell is skipped, so positions stay aligned. A
                // short list leaves the trailing cells blank.
                for (int ix = dx - 1; ix >= 0; ix--, index++) {
                    if (index >= blocks.size()) {
                        continue;
                    }
                    final ItemStack stack = blocks.get(index);
                    final int px = originX + Math.round((ix * 16 + z * 16) * itemScale);
                    final int py = originY + Math.round((-ix * 8 + z * 8 + layer * 50) * itemScale);
                    // A null entry is an intentionally blank cell. An empty stack draws a ghost
                    // outline for a position that is required but may hold any block.
                    if (stack == null) {
                        continue;
                    }
                    if (stack.isEmpty()) {
                        drawGhostBlock(guiGraphics, px, py);
                    } else {
                        renderStack(guiGraphics, stack, px, py);
                    }
                }
            }
        }
        // Item rendering can change blend state, so blending is re-enabled before the translucent
        // icon overlay.
        enableGuiBlend();
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(pageX, y + 174, 0.0F);
        guiGraphics.pose().scale(2.0F, 2.0F, 1.0F);
        drawTintedTexture(guiGraphics, BOOK_OVERLAY, 0, 0, 12, 12, 68.0F, 76.0F, 12, 12, 256, 256, 1.0F, 1.0F, 1.0F, 0.4F);
        guiGraphics.pose().popPose();
        drawAspectCostOriginal(guiGraphics, construct.aspects(), pageX, y + 182);
    }

    private void drawGhostBlock(final GuiGraphics guiGraphics, final int x, final int y) {
        guiGraphics.fill(x + 3, y + 3, x + 14, y + 4, 0x88505050);
        guiGraphics.fill(x + 3, y + 3, x + 4, y + 14, 0x88505050);
        guiGraphics.fill(x + 3, y + 14, x + 14, y + 15, 0x88505050);
        guiGraphics.fill(x + 14, y + 3, x + 15, y + 15, 0x88505050);
    }

    private void drawAspectCost(final GuiGraphics guiGraphics, final AspectList aspects, final int x, final int y, final int width) {
        if (aspects == null || aspects.isEmpty()) {
            return;
        }
        final List<thaumcraft.api.aspects.Aspect> ordered = aspects.sortedByAmountDescending();
        // Clamped at zero so a row wider than the page starts at x instead of to its left.
        final int startX = x + Math.max(0, (width - ordered.size() * 18) / 2);
        for (int i = 0; i < ordered.size(); i++) {
            final thaumcraft.api.aspects.Aspect aspect = ordered.get(i);
            drawAspectTag(guiGraphics, aspect, aspects.amount(aspect), startX + i * 18, y);
        }
    }

    private void drawCrucibleAspectCost(final GuiGraphics guiGraphics, final AspectList aspects, final int pageX, final int pageY) {
        if (aspects == null || aspects.isEmpty()) {
            return;
        }
        final List<thaumcraft.api.aspects.Aspect> ordered = aspects.sortedByTag();
        // Number of full rows above the last one, for example 0 for 1 to 3 aspects and 1 for 4 to
        // 6. The block grows upward by 10 px per extra row so its bottom stays put.
        final int rows = (ordered.size() - 1) / 3;
        // Shift that centres a partial last row. Example: 4 aspects leave 1 on the last row, so it
        // shifts by (3-1)*10 = 20 px. A full row gives 30, but centring is not applied then.
        final int shift = (3 - ordered.size() % 3) * 10;
        final int startX = pageX + 28;
        final int startY = pageY + 128 - 10 * rows;
        for (int i = 0; i < ordered.size(); i++) {
            // Centring applies to the last row only when there are more than one extra row or
            // fewer than three aspects, so a layout of four or five aspects keeps its last row
            // left-aligned.
            final boolean centered = i / 3 >= rows && (rows > 1 || ordered.size() < 3);
            final thaumcraft.api.aspects.Aspect aspect = ordered.get(i);
            drawAspectTag(guiGraphics, aspect, aspects.amount(aspect), startX + i % 3 * 20 + shift * (centered ? 1 : 0), startY + i / 3 * 20);
        }
    }

    private void drawAspectCostOriginal(final GuiGraphics guiGraphics, final AspectList aspects, final int x, final int y) {
        if (aspects == null || aspects.isEmpty()) {
            return;
        }
        final List<thaumcraft.api.aspects.Aspect> ordered = aspects.sortedByAmountDescending();
        // Fewer than five tags are nudged right by 8 px per missing tag, half an 18 px slot, to
        // roughly centre them.
        final int startX = x + 14 + Math.max(0, (5 - ordered.size()) * 8);
        for (int i = 0; i < ordered.size(); i++) {
            final thaumcraft.api.aspects.Aspect aspect = ordered.get(i);
            drawAspectTag(guiGraphics, aspect, aspects.amount(aspect), startX + i * 18, y);
        }
    }

    private void drawAspectTag(final GuiGraphics guiGraphics, final thaumcraft.api.aspects.Aspect aspect, final int amount, final int x, final int y) {
        AspectGuiRenderer.draw(guiGraphics, aspect, x, y);
        final String count = Integer.toString(amount);
        guiGraphics.drawString(font, count, x + 16 - font.width(count), y + 10, 0xFFFFFF, false);
    }

    private void drawAspectKnowledgePage(final GuiGraphics guiGraphics, final ResearchAspectPageLayout.Page page, final int x, final int y, final int width) {
        if (page == null) {
            return;
        }
        int row = 0;
        thaumcraft.api.aspects.Aspect hoveredAspect = null;
        int hoveredRowY = 0;
        for (ResearchAspectPageLayout.Entry entry : page.entries()) {
            final thaumcraft.api.aspects.Aspect aspect = entry.aspect();
            final int rowY = y + row * 50;
            drawLargeAspectTag(guiGraphics, aspect, entry.amount(), x, rowY);
            final String name = aspect.displayName().getString();
            guiGraphics.drawString(font, name, x + 16 - font.width(name) / 2, rowY + 34, 0x505050, false);
            if (entry.primal()) {
                guiGraphics.drawString(font, Component.translatable("tc.aspect.primal"), x + 48, rowY + 12, 0x444444, false);
            } else {
                // Non-primal entries are expected to carry exactly two components; fewer would
                // throw here.
                final thaumcraft.api.aspects.Aspect first = entry.components().get(0);
                final thaumcraft.api.aspects.Aspect second = entry.components().get(1);
                guiGraphics.drawString(font, "=", x + 39, rowY + 12, 0x999999, false);
                drawComponentAspect(guiGraphics, first, x + 54, rowY + 4);
                guiGraphics.drawString(font, "+", x + 84, rowY + 12, 0x999999, false);
                drawComponentAspect(guiGraphics, second, x + 100, rowY + 4);
            }
            // Only the 32x32 icon counts as hover. The source panel is drawn after the loop so it
            // sits above every row.
            if (detailMouseX >= x && detailMouseX < x + 32 && detailMouseY >= rowY && detailMouseY < rowY + 32) {
                hoveredAspect = aspect;
                hoveredRowY = rowY;
            }
            row++;
        }
        if (hoveredAspect != null) {
            drawScannedAspectSources(guiGraphics, hoveredAspect, x, hoveredRowY, width);
        }
    }

    private void drawScannedAspectSources(final GuiGraphics guiGraphics, final thaumcraft.api.aspects.Aspect aspect, final int x, final int rowY, final int width) {
        if (minecraft == null || minecraft.player == null) {
            return;
        }
        // The source list per aspect is built once and cached for the life of this screen, so
        // items scanned while the screen is open don't appear until it is reopened.
        final List<ItemStack> sources = aspectSourceCache.computeIfAbsent(aspect, ignored -> {
            final List<ItemStack> found = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                if (item == Items.AIR) {
                    continue;
                }
                final ItemStack stack = item.getDefaultInstance();
                if (!ThaumometerScanManager.hasBeenScanned(minecraft.player, stack)) {
                    continue;
                }
                final int amount = ItemAspectRegistry.getObjectTags(stack).amount(aspect);
                if (amount <= 0) {
                    continue;
                }
                // The stack count carries the aspect amount, so the item decoration draws the
                // amount as the stack size.
                stack.setCount(amount);
                found.add(stack);
            }
            // Sorting by registry id gives a stable order between openings, independent of
            // registry iteration order.
            found.sort(Comparator.comparing(candidate -> BuiltInRegistries.ITEM.getKey(candidate.getItem()).toString()));
            return List.copyOf(found);
        });
        if (sources.isEmpty()) {
            return;
        }
        // Between one and six columns of 18 px fit the width, and at most four rows are shown.
        // Example: width 120 gives 6 columns and 24 visible stacks; the rest are summarised as
        // "+N".
        final int columns = Math.max(1, Math.min(6, width / 18));
        final int visible = Math.min(sources.size(), columns * 4);
        final int rows = (visible + columns - 1) / columns;
        final int panelWidth = columns * 18 + 4;
        // Extra 8 px of height below the grid only when some sources are hidden, to leave room for
        // the "+N" line.
        final int panelHeight = rows * 18 + (sources.size() > visible ? 12 : 4);
        // Right-aligned within the page, clamped so a panel wider than the page starts at x rather
        // than to its left.
        final int panelX = x + Math.max(0, width - panelWidth);
        final int panelY = rowY - 2;
        guiGraphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xD8E7D09A);
        guiGraphics.renderOutline(panelX, panelY, panelWidth, panelHeight, 0xFF604725);
        for (int index = 0; index < visible; index++) {
            final int itemX = panelX + 2 + index % columns * 18;
            final int itemY = panelY + 2 + index / columns * 18;
            renderStack(guiGraphics, sources.get(index), itemX, itemY);
        }
        if (sources.size() > visible) {
            guiGraphics.drawString(font, "+" + (sources.size() - visible), panelX + 3, panelY + panelHeight - 10, 0xFF3B2512, false);
        }
    }

    private void drawLargeAspectTag(final GuiGraphics guiGraphics, final thaumcraft.api.aspects.Aspect aspect, final int amount, final int x, final int y) {
        AspectGuiRenderer.draw(guiGraphics, aspect, x, y, 32, 1.0F);
        final String count = Integer.toString(amount);
        guiGraphics.drawString(font, count, x + 32 - font.width(count), y + 24, 0xFFFFFF, false);
    }

    private void drawComponentAspect(final GuiGraphics guiGraphics, final thaumcraft.api.aspects.Aspect aspect, final int x, final int y) {
        AspectGuiRenderer.draw(guiGraphics, aspect, x, y, 24, 1.0F);
        final String name = aspect.displayName().getString();
        guiGraphics.drawString(font, name, x + 12 - font.width(name) / 2, y + 27, 0x505050, false);
    }

    private void renderIngredient(final GuiGraphics guiGraphics, final Object ingredient, final int x, final int y) {
        final ItemStack stack = stackForIngredient(ingredient);
        if (!stack.isEmpty()) {
            renderStack(guiGraphics, stack, x, y);
        }
    }

    private ItemStack stackForIngredient(final Object ingredient) {
        if (ingredient == null) {
            return ItemStack.EMPTY;
        }
        if (ingredient instanceof ItemStack stack) {
            // Copied so cycled or hovered stacks never alias the caller's stack.
            return stack.copy();
        }
        if (ingredient instanceof ItemLike itemLike) {
            return new ItemStack(itemLike);
        }
        if (ingredient instanceof TagKey<?> tag && tag.isFor(Registries.ITEM)) {
            @SuppressWarnings("unchecked")
            final TagKey<Item> itemTag = (TagKey<Item>) tag;
            final ItemStack[] alternatives = Ingredient.of(itemTag).getItems();
            // Tags that resolve to no items render nothing rather than failing.
            return alternatives.length == 0 ? ItemStack.EMPTY : alternatives[cycleIndex(alternatives.length)].copy();
        }
        if (ingredient instanceof List<?> alternatives && !alternatives.isEmpty()) {
            final Object value = alternatives.get(cycleIndex(alternatives.size()));
            // Nested lists are resolved recursively, so an entry may be any supported ingredient
            // kind.
            return stackForIngredient(value);
        }
        if (ingredient instanceof String stringTag) {
            final List<ItemStack> stringAlternatives = representativeStacks(stringTag);
            return stringAlternatives.isEmpty() ? ItemStack.EMPTY : stringAlternatives.get(cycleIndex(stringAlternatives.size())).copy();
        }
        return ItemStack.EMPTY;
    }

    // Display stacks for string ingredient names; unknown names show nothing.
    private List<ItemStack> representativeStacks(final String rawTag) {
        // Matching ignores case, using the root locale so the result does not depend on the user's
        // locale.
        return switch (rawTag.toLowerCase(java.util.Locale.ROOT)) {
            case "shard" -> List.of(new ItemStack(TCItems.AIR_SHARD.get()),
                    new ItemStack(TCItems.FIRE_SHARD.get()),
                    new ItemStack(TCItems.WATER_SHARD.get()),
                    new ItemStack(TCItems.EARTH_SHARD.get()),
                    new ItemStack(TCItems.ORDER_SHARD.get()),
                    new ItemStack(TCItems.ENTROPY_SHARD.get()));
            case "plankwood" -> List.of(new ItemStack(Items.OAK_PLANKS),
            new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()),
            new ItemStack(TCBlocks.SILVERWOOD_PLANKS.get()));
            case "slabwood" -> List.of(new ItemStack(Items.OAK_SLAB));
            case "stickwood" -> List.of(new ItemStack(Items.STICK));
            case "oreiron" -> List.of(new ItemStack(Items.IRON_ORE), new ItemStack(Items.DEEPSLATE_IRON_ORE));
            case "oregold" -> List.of(new ItemStack(Items.GOLD_ORE), new ItemStack(Items.DEEPSLATE_GOLD_ORE));
            case "orecopper" -> List.of(new ItemStack(Items.COPPER_ORE), new ItemStack(Items.DEEPSLATE_COPPER_ORE));
            case "oretin" -> List.of(new ItemStack(TCItems.TIN_NUGGET.get()));
            case "oresilver" -> List.of(new ItemStack(TCItems.SILVER_NUGGET.get()));
            case "orelead" -> List.of(new ItemStack(TCItems.LEAD_NUGGET.get()));
            case "nuggetiron" -> List.of(new ItemStack(TCItems.IRON_NUGGET.get()), new ItemStack(Items.IRON_NUGGET));
            case "nuggetgold" -> List.of(new ItemStack(Items.GOLD_NUGGET));
            case "nuggetcopper" -> List.of(new ItemStack(TCItems.COPPER_NUGGET.get()));
            case "nuggettin" -> List.of(new ItemStack(TCItems.TIN_NUGGET.get()));
            case "nuggetsilver" -> List.of(new ItemStack(TCItems.SILVER_NUGGET.get()));
            case "nuggetlead" -> List.of(new ItemStack(TCItems.LEAD_NUGGET.get()));
            case "ingotthaumium" -> List.of(new ItemStack(TCItems.THAUMIUM_INGOT.get()));
            default -> List.of();
        };
    }

    private int cycleIndex(final int size) {
        // Zero or one alternative always yields index 0, so callers must check for an empty list
        // themselves, as every caller here does.
        if (size <= 1) {
            return 0;
        }
        // Without a player, wall-clock time divided by 50 ms gives a tick-like count, so cycling
        // still advances on screens shown outside a world.
        final int ticks = minecraft != null && minecraft.player != null
                ? minecraft.player.tickCount
                : (int) (System.currentTimeMillis() / 50L);
        // Advances one alternative every 20 ticks, about once a second at 20 ticks per second;
        // floorMod keeps the index in range even if the tick count wraps negative. Example: tick
        // 130 with size 3 gives 130/20 = 6, and 6 mod 3 = 0.
        return Math.floorMod(ticks / 20, size);
    }

    private void renderStack(final GuiGraphics guiGraphics, final ItemStack stack, final int x, final int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        guiGraphics.renderItem(stack, x, y);
        guiGraphics.renderItemDecorations(font, stack, x, y);
        // Hover is detected while drawing, so the hovered stack and its link reflect the last
        // stack drawn under the mouse.
        if (detailMouseX >= x && detailMouseY >= y && detailMouseX < x + 16 && detailMouseY < y + 16) {
            hoveredRecipeStack = stack.copy();
            final RecipeReference reference = recipeReference(stack);
            // No link is offered back to the entry already open.
            hoveredRecipeReference = reference != null
                    && (selectedEntry == null || !reference.researchKey().equals(selectedEntry.key())) ? reference : null;
        }
        enableGuiBlend();
    }

    private void renderRecipeTooltip(final GuiGraphics guiGraphics, final int mouseX, final int mouseY) {
        final List<Component> tooltip = new ArrayList<>(Screen.getTooltipFromItem(minecraft, hoveredRecipeStack));
        if (hoveredRecipeReference != null) {
            tooltip.add(Component.translatable("recipe.thaumcraft.clickthrough")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        guiGraphics.renderTooltip(font, tooltip, hoveredRecipeStack.getTooltipImage(), hoveredRecipeStack, mouseX, mouseY);
    }

    private RecipeReference recipeReference(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        // The reference index is built lazily on the first hover and kept for the screen's
        // lifetime.
        if (recipeReferenceIndex == null) {
            recipeReferenceIndex = buildRecipeReferenceIndex();
        }
        // An exact item-and-components match takes priority. Otherwise any stack of the same item
        // falls back to the item-only mapping.
        RecipeReference reference = recipeReferenceIndex.exact().get(RecipeItemKey.of(stack));
        if (reference == null) {
            reference = recipeReferenceIndex.itemFallback().get(stack.getItem());
        }
        if (reference == null) {
            return null;
        }
        final ThaumonomiconData.Entry entry = ThaumonomiconData.entry(reference.researchKey()).orElse(null);
        // Links only resolve to entries that are complete, so unfinished research isn't revealed
        // by click-through.
        return isComplete(entry) ? reference : null;
    }

    private record ConstructDisplay(AspectList aspects, List<ItemStack> blocks, int width, int height, int depth) {
    }

    private record RecipeReference(String researchKey) {
    }

    /**
     * Components are part of the key, so stacks of one item that differ only in components map
     * separately.
     */
    private record RecipeItemKey(Item item, DataComponentPatch components) {
        static RecipeItemKey of(final ItemStack stack) {
            return new RecipeItemKey(stack.getItem(), stack.getComponentsPatch());
        }
    }
}
