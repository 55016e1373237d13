/*
 * Draws the osmotic enchanter's container screen and turns mouse input into menu button presses
 * sent to the server. When the tool slot holds an item, it shows candidate enchantments in one or
 * two rows of eight with scrolling. It also shows the chosen enchantments on a side column paged
 * six at a time with level arrows, plus the primal aspect bars and a start button. renderBg and
 * mouseClicked rebuild the same entry lists from the menu and compute the same positions, so hit
 * boxes match what was drawn. renderBg also refills hoverTooltip on each frame, and render draws
 * it after super.render has called renderBg.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.enchantment.Enchantment;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.common.enchantment.OsmoticEnchantments;
import thaumic.tinkerer.common.menu.OsmoticEnchanterMenu;

/** Screen for the osmotic enchanter. */
public final class OsmoticEnchanterScreen extends AbstractContainerScreen<OsmoticEnchanterMenu> {
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/gui/enchanter.png");

    /**
     * Two rows of eight; the scroll offset moves in steps of eight, one row at a time.
     */
    private static final int MAX_AVAILABLE_ICONS = 16;
    private static final int SELECTED_PAGE_SIZE = 6;
    private static final int BASE_WIDTH = 176;
    private static final int BASE_HEIGHT = 166;
    /**
     * Rebuilt during renderBg on every frame and read at the end of render; empty means the
     * default slot tooltip is shown instead.
     */
    private List<Component> hoverTooltip = List.of();
    /**
     * Index into the full candidate list of the first icon shown; it is reclamped on every
     * rebuild, so it stays valid when the list shrinks.
     */
    private int scrollOffset;
    private int selectedPage;
    private Button selectedPreviousButton;
    private Button selectedNextButton;


    public OsmoticEnchanterScreen(OsmoticEnchanterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = BASE_WIDTH;
        this.imageHeight = BASE_HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // The page buttons sit above the panel, to the right of the 176-pixel background, with a
        // 26-pixel gap between them for the page label drawn in render.
        this.selectedPreviousButton = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> changeSelectedPage(-1))
                .bounds(this.leftPos + BASE_WIDTH, this.topPos - 21, 18, 18)
                .build());
        this.selectedNextButton = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> changeSelectedPage(1))
                .bounds(this.leftPos + BASE_WIDTH + 44, this.topPos - 21, 18, 18)
                .build());
        updateSelectedPageControls();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Cleared first so that a tooltip from the previous frame does not linger once the mouse
        // leaves every hover area.
        this.hoverTooltip = List.of();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0, BASE_WIDTH, BASE_HEIGHT, 256, 256);

        List<Integer> available = availableEntries();
        List<Integer> allSelectedEntries = selectedEntries();
        List<Integer> selectedEntries = visibleSelectedEntries(allSelectedEntries);
        // More than eight visible candidates needs the upper row as well, which shifts the aspect
        // bars and the start button upward.
        boolean twoRows = available.size() > 8;
        if (hasEnchantableTool()) {
            if (twoRows) {
                graphics.blit(TEXTURE, this.leftPos + 30, this.topPos + 26, 0, 166, 147, 24, 256, 256);
            }
            graphics.blit(TEXTURE, this.leftPos + 30, this.topPos + 50, 0, 166, 147, 24, 256, 256);
        }

        if (!allSelectedEntries.isEmpty()) {
            // With two rows, the bars end at y 26, above the upper strip; with one row, they end
            // at y 50, above the single strip.
            int barBottom = this.topPos + (twoRows ? 26 : 50);
            for (int i = 0; i < OsmoticEnchantments.PRIMALS.size(); i++) {
                Aspect aspect = OsmoticEnchantments.PRIMALS.get(i);
                drawAspectBar(graphics, aspect, this.leftPos + 55 + i * 15, barBottom, mouseX, mouseY);
            }
            int buttonX = this.leftPos + 151;
            int buttonY = this.topPos + startButtonY(twoRows);
            // The button's sprite row switches from v 24 to v 39 while the menu reports it is
            // working.
            graphics.blit(TEXTURE, buttonX, buttonY, 176, menu.working() ? 39 : 24, 15, 15, 256, 256);
            if (inside(mouseX, mouseY, buttonX, buttonY, 15, 15)) {
                this.hoverTooltip = List.of(
                        Component.translatable("gui.thaumic_tinkerer.enchant").withStyle(ChatFormatting.AQUA),
                        Component.translatable(menu.hasPillars()
                                        ? "gui.thaumic_tinkerer.pillars.ready"
                                        : "gui.thaumic_tinkerer.pillars.missing")
                                .withStyle(menu.hasPillars() ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
        }

        for (int i = 0; i < available.size(); i++) {
            int index = available.get(i);
            // The column wraps every eight icons; for example, with two rows, i = 10 lands at x
            // offset 34 + 2*16 = 66 and y offset 54, in the lower row.
            int x = this.leftPos + 34 + (i % 8) * 16;
            int y = this.topPos + (twoRows && i < 8 ? 30 : 54);
            drawEnchantmentIcon(graphics, index, x, y);
            if (inside(mouseX, mouseY, x, y, 16, 16))
                this.hoverTooltip = enchantmentTooltip(index, false);
        }

        for (int i = 0; i < selectedEntries.size(); i++) {
            int index = selectedEntries.get(i);
            int selectedX = this.leftPos + 180;
            // Each chosen entry takes a 26-pixel slot, starting at the panel's top edge; the 24x24
            // frame is drawn 4 pixels up and left of the icon.
            int selectedY = this.topPos + i * 26;
            graphics.blit(TEXTURE, this.leftPos + 176, selectedY - 4, 176, 0, 24, 24, 256, 256);
            drawEnchantmentIcon(graphics, index, selectedX, selectedY);
            graphics.blit(TEXTURE, this.leftPos + 200, selectedY - 4, 218, 0, 7, 7, 256, 256);
            graphics.blit(TEXTURE, this.leftPos + 207, selectedY - 4, 225, 0, 7, 7, 256, 256);
            // The level number is shown through the standard enchantment.level.N translation key,
            // where N is the level from the menu.
            graphics.drawString(this.font, Component.translatable("enchantment.level." + menu.selectedLevel(index)),
                    this.leftPos + 206, selectedY + 8, 0xffffffff, true);
            // The hint line in the icon's tooltip is added only while the menu is not working,
            // which matches mouseClicked ignoring clicks in that state.
            if (inside(mouseX, mouseY, selectedX, selectedY, 16, 16))
                this.hoverTooltip = enchantmentTooltip(index, !menu.working());
            else if (inside(mouseX, mouseY, this.leftPos + 200, selectedY - 4, 7, 7)) {
                this.hoverTooltip = List.of(Component.translatable("gui.thaumic_tinkerer.enchanter.level_down")
                        .withStyle(ChatFormatting.GRAY));
            } else if (inside(mouseX, mouseY, this.leftPos + 207, selectedY - 4, 7, 7)) {
                this.hoverTooltip = List.of(Component.translatable("gui.thaumic_tinkerer.enchanter.level_up")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        // Flushing the batch before resetting the colour keeps pending blits from being drawn with
        // a changed shader state.
        graphics.flush();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    private void drawAspectBar(GuiGraphics graphics, Aspect aspect, int x, int bottom, int mouseX, int mouseY) {
        int total = menu.total(aspect);
        int current = menu.current(aspect);
        // An aspect with a zero total gets an 11-pixel stub: a 4-pixel cap plus a 10-pixel cell.
        // Any other aspect gets a 59-pixel frame with a 48-pixel fill area.
        int height = total == 0 ? 11 : 59;

        if (total == 0) {
            graphics.blit(TEXTURE, x, bottom - height, 200, 0, 10, 4, 256, 256);
            graphics.blit(TEXTURE, x, bottom - height + 4, 200, 52, 10, 10, 256, 256);
        } else {
            // Scales current over total to 48 pixels; for example, 30 of 120 gives 12 pixels. The
            // clamp keeps an overfull or negative current inside the bar.
            int fill = Mth.clamp((int) (48.0D * current / total), 0, 48);
            if (fill > 0) {
                // The flushes on both sides make the tint, which comes from the aspect colour's
                // RGB bytes, apply only to the fill blit and not to other queued drawing.
                graphics.flush();
                float red = ((aspect.color() >> 16) & 255) / 255.0F;
                float green = ((aspect.color() >> 8) & 255) / 255.0F;
                float blue = (aspect.color() & 255) / 255.0F;
                RenderSystem.setShaderColor(red, green, blue, 1.0F);
                // The fill grows upward from the bottom of the 48-pixel area, sampling the
                // matching lower part of the fill texture.
                graphics.blit(TEXTURE, x + 1, bottom - height + 52 - fill, 210, 48 - fill, 8, fill, 256, 256);
                graphics.flush();
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            graphics.blit(TEXTURE, x, bottom - height, 200, 0, 10, height, 256, 256);
        }

        if (inside(mouseX, mouseY, x, bottom - height, 10, height)) {
            this.hoverTooltip = List.of(
                    aspect.displayName().copy().withStyle(style -> style.withColor(aspect.color())),
                    Component.literal(current + "/" + total).withStyle(ChatFormatting.GRAY));
        }
    }

    private void drawEnchantmentIcon(GuiGraphics graphics, int index, int x, int y) {
        // The icon lookup tries three places in turn: this mod's enchant texture under a remapped
        // name, then a misc texture in the enchantment's own namespace, then a generic icon.
        ResourceLocation enchantment = menu.entries().get(index).key().location();
        ResourceLocation icon = enchantmentIcon(enchantment);
        if (!hasResource(icon)) icon = addonEnchantmentIcon(enchantment);
        if (!hasResource(icon))
            icon = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/misc/r_enchanting.png");
        graphics.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        // The source textures are 32x32, so halving them draws a 16x16 icon at (x, y), matching
        // the 16-pixel hit boxes.
        graphics.pose().scale(0.5F, 0.5F, 1.0F);
        graphics.blit(icon, 0, 0, 0, 0, 32, 32, 32, 32);
        graphics.pose().popPose();
        graphics.flush();
    }

    private List<Component> enchantmentTooltip(int index, boolean clickToRemove) {
        OsmoticEnchantments.Entry entry = menu.entries().get(index);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(entry.key().location().toLanguageKey("enchantment"))
                .withStyle(ChatFormatting.AQUA));
        // Adds one coloured line per aspect of the entry's base cost, in the order that
        // sortedByTag returns.
        for (Aspect aspect : entry.baseCost().sortedByTag()) {
            lines.add(Component.translatable("gui.thaumic_tinkerer.enchanter.base_cost",
                            aspect.displayName(), entry.baseCost().amount(aspect))
                    .withStyle(style -> style.withColor(aspect.color())));
        }
        if (clickToRemove) {
            lines.add(Component.translatable("gui.thaumic_tinkerer.enchanter.click_to_remove")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        return lines;
    }

    private List<Integer> availableEntries() {
        List<Integer> allEntries = allAvailableEntries();
        // The upper bound keeps a full page when possible; for example, with 20 candidates the
        // offset is capped at 4, showing entries 4 to 19.
        scrollOffset = Mth.clamp(scrollOffset, 0, Math.max(0, allEntries.size() - MAX_AVAILABLE_ICONS));
        // The copy detaches the returned list from the working list that subList views.
        return List.copyOf(allEntries.subList(scrollOffset, Math.min(allEntries.size(), scrollOffset + MAX_AVAILABLE_ICONS)));
    }

    private List<Integer> allAvailableEntries() {
        // With no tool in slot 0, there are no candidates, so the icon strips, scrolling and
        // candidate clicks all go quiet.
        if (!hasEnchantableTool()) return List.of();
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < menu.entries().size(); i++)
            if (menu.selectedLevel(i) == 0 && menu.isApplicable(i)
                    && compatibleWithSelections(i)) result.add(i);
        return result;
    }

    private List<Integer> selectedEntries() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < menu.entries().size(); i++)
            if (menu.selectedLevel(i) > 0) result.add(i);
        return result;
    }

    private List<Integer> visibleSelectedEntries(List<Integer> selectedEntries) {
        int pageCount = selectedPageCount(selectedEntries.size());
        // The page count is at least 1, so the clamp range never inverts. A page left past the end
        // after entries are removed falls back to the last one.
        selectedPage = Mth.clamp(selectedPage, 0, pageCount - 1);
        int start = selectedPage * SELECTED_PAGE_SIZE;
        return List.copyOf(selectedEntries.subList(start, Math.min(selectedEntries.size(), start + SELECTED_PAGE_SIZE)));
    }

    private static int selectedPageCount(int selectedCount) {
        // Ceiling division by six, floored at one page; for example, 0 entries gives 1 page, 6
        // gives 1, and 7 gives 2.
        return Math.max(1, (selectedCount + SELECTED_PAGE_SIZE - 1) / SELECTED_PAGE_SIZE);
    }

    private void changeSelectedPage(int direction) {
        int pageCount = selectedPageCount(selectedEntries().size());
        int nextPage = Mth.clamp(selectedPage + direction, 0, pageCount - 1);
        if (nextPage != selectedPage) {
            selectedPage = nextPage;
        }
        updateSelectedPageControls();
    }

    private void updateSelectedPageControls() {
        List<Integer> selectedEntries = selectedEntries();
        int pageCount = selectedPageCount(selectedEntries.size());
        selectedPage = Mth.clamp(selectedPage, 0, pageCount - 1);
        // Both buttons are hidden unless there are more than six chosen entries, since a single
        // page needs no paging.
        boolean visible = selectedEntries.size() > SELECTED_PAGE_SIZE;
        // Null checks cover calls made before init has created the buttons.
        if (selectedPreviousButton != null) {
            selectedPreviousButton.visible = visible;
            selectedPreviousButton.active = selectedPage > 0;
        }
        if (selectedNextButton != null) {
            selectedNextButton.visible = visible;
            selectedNextButton.active = selectedPage + 1 < pageCount;
        }
    }

    private boolean compatibleWithSelections(int index) {
        // Without a client level, no registry is available, so every candidate is treated as
        // incompatible and the candidate list is empty.
        if (this.minecraft == null || this.minecraft.level == null) return false;
        Registry<Enchantment> registry = this.minecraft.level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> candidate = registry.getHolderOrThrow(menu.entries().get(index).key());
        for (int i = 0; i < menu.entries().size(); i++) {
            // Only chosen entries are compared; the candidate has level 0 here, so it is never
            // checked against itself.
            if (menu.selectedLevel(i) <= 0) continue;
            Holder<Enchantment> selected = registry.getHolderOrThrow(menu.entries().get(i).key());
            if (!Enchantment.areCompatible(candidate, selected)) return false;
        }
        return true;
    }

    private boolean hasEnchantableTool() {
        return menu.getSlot(0).hasItem();
    }

    private int maxLevel(int index) {
        // Without a level, the maximum falls back to the current level, or 1 if that is 0, so
        // level arithmetic in mouseClicked stays non-negative.
        if (this.minecraft == null || this.minecraft.level == null)
            return Math.max(1, menu.selectedLevel(index));
        return this.minecraft.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(menu.entries().get(index).key()).value().getMaxLevel();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks made while the menu is idle are handled; everything else goes to the
        // default slot handling.
        if (button != 0 || menu.working()) return super.mouseClicked(mouseX, mouseY, button);
        // The lists and row layout are rebuilt exactly as renderBg builds them, so every hit box
        // matches the drawn position.
        List<Integer> available = availableEntries();
        List<Integer> selected = visibleSelectedEntries(selectedEntries());
        boolean twoRows = available.size() > 8;
        if (!selected.isEmpty()
                && inside(mouseX, mouseY, this.leftPos + 151, this.topPos + startButtonY(twoRows), 15, 15)) {
            // Button id 0 is the start button. Entry buttons use the entry's index plus one, so
            // index 0 becomes id 1.
            clickMenuButton(0, 1);
            return true;
        }
        for (int i = 0; i < available.size(); i++) {
            int x = this.leftPos + 34 + (i % 8) * 16;
            int y = this.topPos + (twoRows && i < 8 ? 30 : 54);
            if (inside(mouseX, mouseY, x, y, 16, 16)) {
                clickMenuButton(available.get(i) + 1, 1);
                return true;
            }
        }
        for (int i = 0; i < selected.size(); i++) {
            int index = selected.get(i);
            int y = this.topPos + i * 26;
            int level = menu.selectedLevel(index);
            int maxLevel = maxLevel(index);
            if (inside(mouseX, mouseY, this.leftPos + 180, y, 16, 16)) {
                // Sends maxLevel - level + 1 presses for this entry; for example, level 2 of max 4
                // sends 3 presses.
                clickMenuButton(index + 1, maxLevel - level + 1);
                return true;
            }
            if (inside(mouseX, mouseY, this.leftPos + 200, y - 4, 7, 7)) {
                // The left arrow sends maxLevel presses of the entry's id, whatever the current
                // level.
                clickMenuButton(index + 1, maxLevel);
                return true;
            }
            if (inside(mouseX, mouseY, this.leftPos + 207, y - 4, 7, 7)) {
                // At the maximum level, the right arrow only plays the click sound and sends
                // nothing, yet still consumes the click.
                if (level < maxLevel) clickMenuButton(index + 1, 1);
                else playClickSound();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The scroll area covers both strips, 147 by 48 pixels from (30, 26). Scrolling down
        // (negative scrollY) moves forward by one row of eight.
        if (!menu.working() && inside(mouseX, mouseY, this.leftPos + 30, this.topPos + 26, 147, 48)) {
            int maximum = Math.max(0, allAvailableEntries().size() - MAX_AVAILABLE_ICONS);
            int next = Mth.clamp(scrollOffset + (scrollY < 0.0D ? 8 : -8), 0, maximum);
            // When the offset is already at a limit, the event passes to the default handler with
            // no sound.
            if (next != scrollOffset) {
                scrollOffset = next;
                playClickSound();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void clickMenuButton(int id, int repetitions) {
        // Without a game mode, the method returns before playing the sound, so no feedback is
        // given when nothing is sent.
        if (this.minecraft == null || this.minecraft.gameMode == null) return;
        playClickSound();
        // Each repetition is a separate button click packet for this container, all with the same
        // id.
        for (int i = 0; i < repetitions; i++)
            this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private void playClickSound() {
        if (this.minecraft != null)
            this.minecraft.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private static ResourceLocation enchantmentIcon(ResourceLocation key) {
        // Maps the enchantment's path to this mod's icon file name; unlisted paths use their own
        // name. The namespace is ignored here, and it only matters for the addon lookup.
        String name = switch (key.getPath()) {
            case "bane_of_arthropods" -> "bane_of_awful_turds";
            case "disintegrate" -> "desintegrate";
            case "vampirism" -> "vamprisim";
            case "dispersed_strike" -> "dispersed_strikes";
            case "focused_strike" -> "focused_strikes";
            case "mending" -> "repair";
            case "depth_strider" -> "aqua_affinity";
            case "frost_walker" -> "frost_walker";
            case "sweeping_edge" -> "sweeping_edge";
            case "loyalty" -> "focused_strikes";
            case "impaling" -> "sharpness";
            case "riptide", "channeling" -> "potency";
            case "multishot" -> "dispersed_strikes";
            case "quick_charge" -> "quick_draw";
            case "piercing" -> "punch";
            case "soul_speed" -> "soul_speed";
            case "swift_sneak" -> "haste";
            case "chill_aura" -> "chill_aura";
            case "fire_react" -> "fire_react";
            case "density", "breach" -> "shatter";
            case "wind_burst" -> "shockwave";
            case "binding_curse" -> "binding_curse";
            case "vanishing_curse" -> "vanishing_curse";
            default -> key.getPath();
        };
        return ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/enchant/" + name + ".png");
    }

    private static ResourceLocation addonEnchantmentIcon(ResourceLocation key) {
        // Only cluster is renamed; the texture is looked up in the enchantment's own namespace.
        String name = switch (key.getPath()) {
            case "cluster" -> "hellfire";
            default -> key.getPath();
        };
        return ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "textures/misc/" + name + ".png");
    }

    private boolean hasResource(ResourceLocation location) {
        // Returns false when there is no client, which sends drawEnchantmentIcon straight to the
        // generic fallback icon.
        return this.minecraft != null && this.minecraft.getResourceManager().getResource(location).isPresent();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}

    private static int startButtonY(boolean twoRows) {
        // The start button sits 9 pixels down with two rows, or 33 with one, in the same column as
        // the aspect bars.
        return twoRows ? 9 : 33;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds, so a point on the right or bottom edge falls outside and adjacent
        // boxes never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Run before drawing, so that button visibility and the clamped page reflect any change
        // the menu made since the last frame.
        updateSelectedPageControls();
        super.render(graphics, mouseX, mouseY, partialTick);
        int pageCount = selectedPageCount(selectedEntries().size());
        if (pageCount > 1) {
            Component page = Component.literal((selectedPage + 1) + "/" + pageCount);
            // The label is centred at x 207, halfway between the two page buttons and above the
            // panel.
            graphics.drawString(this.font, page, this.leftPos + 207 - this.font.width(page) / 2,
                    this.topPos - 16, 0xffffffff, true);
        }
        // A tooltip set by renderBg takes priority; otherwise the default hovered-slot tooltip is
        // drawn.
        if (hoverTooltip.isEmpty()) {
            renderTooltip(graphics, mouseX, mouseY);
        } else {
            graphics.renderComponentTooltip(this.font, hoverTooltip, mouseX, mouseY);
        }
    }
}
