/*
 * Draws the gate's texture panel with a single state button that toggles whether incoming travel
 * is allowed. A click flips the button at once and sends the layout's protocol id to the server as
 * a menu button click. Each tick the button is set from menu.locked(), but only when that value
 * differs from the last one seen, so the local flip stays until the menu's value changes.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumic.tinkerer.common.layout.LegacyMachineScreenLayout;
import thaumic.tinkerer.common.menu.WarpGateMenu;

/** Warp Gate screen with a toggle for allowing incoming travel. */
public final class WarpGateScreen extends AbstractContainerScreen<WarpGateMenu> {
  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/gui/warp_gate.png");
  private static final String LOCK_KEY = "gui.thaumic_tinkerer.warp_gate.allow_incoming";

  private LegacyTextureStateButton lockButton;
  /**
   * Holds the last menu.locked() value seen, so containerTick touches the button only on a change.
   */
  private boolean lastMenuLocked;

  /** Creates a Warp Gate mode-toggle screen. */
  public WarpGateScreen(WarpGateMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title);
  }

  @Override
  protected void init() {
    super.init();
    // Read before the button is built, so its first state matches the menu.
    lastMenuLocked = menu.locked();
    lockButton =
        addRenderableWidget(
            new LegacyTextureStateButton(
                TEXTURE,
                leftPos,
                topPos,
                LegacyMachineScreenLayout.WARP_GATE_LOCK,
                lastMenuLocked,
                Component.translatable(LOCK_KEY),
                this::clickLock));
  }

  private void clickLock() {
    // Flipped locally for immediate feedback; the server's reply reaches the button later through
    // containerTick.
    lockButton.setSelected(!lockButton.selected());
    if (minecraft != null && minecraft.gameMode != null)
      minecraft.gameMode.handleInventoryButtonClick(
          menu.containerId, LegacyMachineScreenLayout.WARP_GATE_LOCK.protocolId());
  }

  @Override
  protected void containerTick() {
    super.containerTick();
    boolean menuLocked = menu.locked();
    if (menuLocked != lastMenuLocked) {
      lockButton.setSelected(menuLocked);
      lastMenuLocked = menuLocked;
    }
  }

  @Override
  protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    graphics.blit(TEXTURE, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
    graphics.drawString(
        font,
        Component.translatable(LOCK_KEY),
        leftPos + 20,
        topPos + 7,
        0x999999,
        true);
  }

  /**
   * Left empty so the default title and inventory labels are not drawn; the only label is drawn in
   * renderBg.
   */
  @Override
  protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    super.render(graphics, mouseX, mouseY, partialTick);
    // Runs after super.render so tooltips appear above the panel and the button.
    renderTooltip(graphics, mouseX, mouseY);
  }
}
