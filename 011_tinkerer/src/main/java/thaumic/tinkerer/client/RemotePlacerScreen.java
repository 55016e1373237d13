/*
 * Shows a container screen with one toggle button per entry of the remote distance layout, keeping
 * at most one selected to match the menu's distance. Clicking a button selects it locally, clears
 * the others and sends that entry's protocol id to the server as an inventory button click. The
 * server's answer comes back only through menu.distance(), which containerTick polls every tick to
 * resync the buttons. lastMenuDistance is shared between init and containerTick, so the buttons
 * are rewritten only when the synced value changes. Distances are 1-based: button index i stands
 * for distance i + 1.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import thaumic.tinkerer.common.layout.LegacyMachineScreenLayout;
import thaumic.tinkerer.common.menu.RemotePlacerMenu;

public final class RemotePlacerScreen extends AbstractContainerScreen<RemotePlacerMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/gui/remote_placer.png");

    /**
     * Sized from the layout list so that button index, layout entry and distance (index + 1) stay
     * aligned; selectDistance and containerTick rely on this.
     */
    private final LegacyTextureStateButton[] distanceButtons =
            new LegacyTextureStateButton[LegacyMachineScreenLayout.REMOTE_DISTANCE_BUTTONS.size()];
    /**
     * Last distance read from the menu. containerTick compares against it so buttons are touched
     * only on a change.
     */
    private int lastMenuDistance;

    public RemotePlacerScreen(
            RemotePlacerMenu menu,
            Inventory inventory,
            Component title
    ) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Read before the buttons exist so that their initial selection reflects the current menu
        // state.
        lastMenuDistance = menu.distance();
        // One toggle button per distance; only the menu's current distance starts selected.
        for (int index = 0; index < distanceButtons.length; index++) {
            // Copied into a final local so each lambda captures its own value; index 2 gives a
            // button that selects distance 3.
            final int distance = index + 1;
            final LegacyMachineScreenLayout.ButtonSpec spec =
                    LegacyMachineScreenLayout.REMOTE_DISTANCE_BUTTONS.get(index);
            distanceButtons[index] = addRenderableWidget(new LegacyTextureStateButton(
                    TEXTURE,
                    leftPos,
                    topPos,
                    spec,
                    lastMenuDistance == distance,
                    Component.literal(Integer.toString(distance)),
                    () -> selectDistance(distance)
            ));
        }
    }

    private void selectDistance(int distance) {
        for (int index = 0; index < distanceButtons.length; index++) {
            distanceButtons[index].setSelected(index + 1 == distance);
        }
        // distance - 1 maps back to the layout entry, and the id sent is that entry's protocolId,
        // not the distance itself. The buttons change before the server has answered.
        sendButton(LegacyMachineScreenLayout.REMOTE_DISTANCE_BUTTONS.get(distance - 1).protocolId());
    }

    private void sendButton(int id) {
        // With no game mode there is no session to send to, so the click is dropped while the
        // buttons keep the new selection.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        final int menuDistance = menu.distance();
        // If the server moves the distance from 1 to 3, button index 2 becomes selected and the
        // rest are cleared. A value outside 1..size leaves none selected.
        if (menuDistance != lastMenuDistance) {
            for (int index = 0; index < distanceButtons.length; index++) {
                distanceButtons[index].setSelected(index + 1 == menuDistance);
            }
            lastMenuDistance = menuDistance;
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The whole panel is drawn from the same 256x256 texture the buttons use.
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        // Distance digits beside each button row.
        for (int index = 0; index < LegacyMachineScreenLayout.REMOTE_DISTANCE_BUTTONS.size(); index++) {
            final LegacyMachineScreenLayout.ButtonSpec spec =
                    LegacyMachineScreenLayout.REMOTE_DISTANCE_BUTTONS.get(index);
            // Fixed x offset of 120 from the panel's left edge, with y taken from each button spec
            // plus 2 so the digit lines up with its row.
            graphics.drawString(
                    font,
                    Integer.toString(index + 1),
                    leftPos + 120,
                    topPos + spec.y() + 2,
                    0x999999,
                    false
            );
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // No title or inventory labels.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Runs after super.render so that hovered slot tooltips draw over the widgets.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
