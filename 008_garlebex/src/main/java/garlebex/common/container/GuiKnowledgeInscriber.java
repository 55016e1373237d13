/*
 * Draws the Knowledge Inscriber screen: a 175-pixel main panel and a 34-pixel side strip, both
 * from one texture, plus one custom button. Each client tick reads the menu's current save state,
 * then enables or disables the button and sets its label to match. A click sends button id 0 to
 * the server through the game mode. init must create the button before anything updates it,
 * because every state update writes to that field.
 */
package garlebex.common.container;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * GUI for the Knowledge Inscriber.
 * 175x244 main panel plus a 34px side strip.
 */
public class GuiKnowledgeInscriber extends AbstractContainerScreen<ContainerKnowledgeInscriber> {

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
            "garlebex", "textures/gui/knowledge_inscriber.png");
    private static final ResourceLocation BUTTON_TEX = ResourceLocation.fromNamespaceAndPath(
            "garlebex", "textures/gui/button.png");

    private static final int GUI_WIDTH = 175;
    private static final int GUI_HEIGHT = 244;
    private Button saveButton;
    private ContainerKnowledgeInscriber.CoreSaveState saveState = ContainerKnowledgeInscriber.CoreSaveState.Disabled_MissingCore;

    public GuiKnowledgeInscriber(ContainerKnowledgeInscriber menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
        // The player inventory label sits 94 pixels above the bottom edge: 244 - 94 = 150.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void init() {
        super.init();

        // The panel is centred with the same offset math that renderBg uses, so the button lines
        // up with the drawn background.
        int guiLeft = (this.width - this.imageWidth) / 2;
        int guiTop = (this.height - this.imageHeight) / 2;

        // The button sits at (109, 90) inside the panel and is 32x13. Its label starts empty and
        // is filled in by updateSaveButton.
        saveButton = new Button(
                guiLeft + 109, guiTop + 90, 32, 13,
                Component.empty(),
                (button) -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0),
                supplier -> Component.empty()
        ) {
            @Override
            protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
                // When hovered, the button is drawn from 15 pixels down in the 32x32 button
                // texture; otherwise it is drawn from the top.
                int v = this.isHovered() ? 15 : 0;
                g.blit(BUTTON_TEX, this.getX(), this.getY(), 0.0F, v, this.width, this.height, 32, 32);

                String text = getMessage().getString();
                if (!text.isEmpty()) {
                    Font font = Minecraft.getInstance().font;
                    int textWidth = font.width(text);
                    int tx = this.getX() + (this.width - textWidth) / 2;
                    // Vertical centring assumes 8-pixel-high text: (13 - 8) / 2 puts the text 2
                    // pixels below the button's top.
                    int ty = this.getY() + (this.height - 8) / 2;
                    g.drawString(font, text, tx, ty, 0xFFFFFF, false);
                }
            }
        };
        addRenderableWidget(saveButton);

        // This applies the initial Disabled_MissingCore state, so the button is never blank before
        // the first tick.
        updateSaveButton();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The menu is polled every tick rather than signalled, so the button can trail the menu's
        // state by up to one tick.
        saveState = menu.getCurrentSaveState();
        updateSaveButton();
    }

    /**
     * Each state sets both the active flag and a translated label. Three disabled states say why
     * saving is blocked, and two enabled states choose between save and delete.
     */
    private void updateSaveButton() {
        switch (saveState) {
            case Disabled_MissingCore -> {
                saveButton.active = false;
                saveButton.setMessage(Component.translatable("garlebex.gui.knowledge_inscriber.no_core"));
            }
            case Disabled_InvalidRecipe -> {
                saveButton.active = false;
                saveButton.setMessage(Component.translatable("garlebex.gui.knowledge_inscriber.invalid"));
            }
            case Disabled_CoreFull -> {
                saveButton.active = false;
                saveButton.setMessage(Component.translatable("garlebex.gui.knowledge_inscriber.full"));
            }
            case Enabled_Save -> {
                saveButton.active = true;
                saveButton.setMessage(Component.translatable("garlebex.gui.knowledge_inscriber.save"));
            }
            case Enabled_Delete -> {
                saveButton.active = true;
                saveButton.setMessage(Component.translatable("garlebex.gui.knowledge_inscriber.delete"));
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        g.blit(TEX, x, y, 0, 0, GUI_WIDTH, this.imageHeight);
        // The side strip is copied from u=176 in the texture and drawn at the same horizontal
        // offset to the right of the panel.
        g.blit(TEX, x + 176, y, 176, 0, 34, this.imageHeight);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they appear above widgets and slots.
        renderTooltip(g, mouseX, mouseY);
    }
}
