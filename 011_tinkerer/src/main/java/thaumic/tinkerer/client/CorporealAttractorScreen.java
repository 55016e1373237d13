/*
 * Draws the corporeal attractor's container screen: a background texture, a caption naming the
 * entity the inserted mould filters for, and two opposing toggle buttons that choose adults or
 * children. A button click updates both buttons locally at once and sends the matching layout
 * entry's protocol id to the server as an inventory button click. Each container tick compares the
 * menu's adults flag with the last value seen and resyncs the buttons only when that flag changes.
 * This lets a server-side change show up without undoing a fresh local click on every tick.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import thaumic.tinkerer.common.item.SoulMouldItem;
import thaumic.tinkerer.common.layout.LegacyMachineScreenLayout;
import thaumic.tinkerer.common.menu.CorporealAttractorMenu;

public final class CorporealAttractorScreen extends AbstractContainerScreen<CorporealAttractorMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/gui/mob_magnet.png");
    private static final String ALL_KEY = "gui.thaumic_tinkerer.corporeal_attractor.all";
    private static final String NONE_KEY = "gui.thaumic_tinkerer.corporeal_attractor.none";
    private static final String ADULT_KEY = "gui.thaumic_tinkerer.corporeal_attractor.adult";
    private static final String CHILD_KEY = "gui.thaumic_tinkerer.corporeal_attractor.child";

    private LegacyTextureStateButton adult;
    private LegacyTextureStateButton child;
    /**
     * Menu value seen at the last sync. containerTick only touches the buttons when the menu's
     * flag differs from this, so a local click is not reverted while the menu still holds the old
     * value.
     */
    private boolean lastMenuAdults;

    public CorporealAttractorScreen(CorporealAttractorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Read before the buttons are built so their first selection matches the menu and the
        // first tick sees no change.
        lastMenuAdults = menu.adults();
        adult = addRenderableWidget(new LegacyTextureStateButton(TEXTURE, leftPos, topPos,
                LegacyMachineScreenLayout.MAGNET_ADULT, lastMenuAdults,
                Component.translatable(ADULT_KEY), () -> selectAge(true)));
        child = addRenderableWidget(new LegacyTextureStateButton(TEXTURE, leftPos, topPos,
                LegacyMachineScreenLayout.MAGNET_CHILD, !lastMenuAdults,
                Component.translatable(CHILD_KEY), () -> selectAge(false)));
    }

    /**
     * The two buttons are always set as opposites. For example, selectAge(false) deselects adult,
     * selects child and sends MAGNET_CHILD's protocol id.
     */
    private void selectAge(boolean adults) {
        adult.setSelected(adults);
        child.setSelected(!adults);
        sendButton((adults ? LegacyMachineScreenLayout.MAGNET_ADULT : LegacyMachineScreenLayout.MAGNET_CHILD).protocolId());
    }

    private void sendButton(int id) {
        // When the client or its game mode is absent the click is dropped, and only the local
        // button state changes.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        boolean menuAdults = menu.adults();
        if (menuAdults != lastMenuAdults) {
            adult.setSelected(menuAdults);
            child.setSelected(!menuAdults);
            lastMenuAdults = menuAdults;
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
        Component filter = filterText(menu.mould());
        // Centres the caption on x = 62 inside the panel, so a caption 40 pixels wide starts at
        // leftPos + 42.
        graphics.drawString(font, filter, leftPos + 62 - font.width(filter) / 2, topPos + 16, 0x999999, false);
        graphics.drawString(font, Component.translatable(ADULT_KEY), leftPos + 120, topPos + 30, 0x999999, false);
        graphics.drawString(font, Component.translatable(CHILD_KEY), leftPos + 120, topPos + 50, 0x999999, false);
    }

    /**
     * Falls through four cases. No mould shows 'all'. A mould with an empty pattern shows 'none'.
     * A pattern that parses to a registered entity type shows that type's display name. Anything
     * else shows the raw pattern text.
     */
    private static Component filterText(ItemStack mould) {
        if (mould.isEmpty()) {
            return Component.translatable(ALL_KEY);
        }
        String pattern = SoulMouldItem.pattern(mould);
        if (pattern.isEmpty()) {
            return Component.translatable(NONE_KEY);
        }
        ResourceLocation id = ResourceLocation.tryParse(pattern);
        // An unparsable pattern gives a null id, and an id with no registered type is skipped.
        // Both end up shown as the literal pattern.
        if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            return BuiltInRegistries.ENTITY_TYPE.get(id).getDescription();
        }
        return Component.literal(pattern);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn. This screen draws its
     * texts in renderBg.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Called after super.render so the hovered slot's tooltip is drawn over the widgets and
        // background.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
