/*
 * Lets a player scan an item, or themselves, by holding a thaumometer on the cursor in a container
 * screen over an occupied slot or over the inventory's player area. Rendering picks the target and
 * records it under a token built from container id, slot, self flag and target key. The client
 * tick counts how long that token stays hovered, plays ticking sounds and at 25 ticks sends the
 * scan to the server. completedToken keeps the same target from being sent twice.
 */
package thaumcraft.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCSounds;
import thaumcraft.common.research.ThaumometerScanManager;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class InventoryThaumometerScanning {
    /**
     * Rectangle, relative to the screen's left and top, that counts as hovering the player in the
     * inventory screen.
     */
    private static final int PLAYER_X = 26;
    private static final int PLAYER_Y = 8;
    private static final int PLAYER_WIDTH = 52;
    private static final int PLAYER_HEIGHT = 70;
    private static final int SOUND_START_TICK = 3;

    /**
     * Empty means nothing valid is hovered. completedToken holds the last token sent, and an equal
     * hoverToken means that scan is done.
     */
    private static String hoverToken = "";
    private static String completedToken = "";
    private static int hoveredTicks;
    private static int containerId = -1;
    private static int menuSlot = -1;
    private static boolean scanSelf;
    private static ThaumometerScanManager.ScanTarget target;

    private InventoryThaumometerScanning() {
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || screen instanceof CreativeModeInventoryScreen) {
            reset();
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !screen.getMenu().getCarried().is(TCItems.THAUMOMETER.get())) {
            reset();
            return;
        }

        boolean hoveringPlayer = screen instanceof InventoryScreen
                && inside(event.getMouseX(), event.getMouseY(),
                screen.getGuiLeft() + PLAYER_X, screen.getGuiTop() + PLAYER_Y,
                PLAYER_WIDTH, PLAYER_HEIGHT);
        Slot slot = hoveringPlayer ? null : screen.getSlotUnderMouse();
        ThaumometerScanManager.ScanTarget nextTarget;
        int nextSlot;
        if (hoveringPlayer) {
            nextTarget = ThaumometerScanManager.selfTarget(player).orElse(null);
            nextSlot = -1;
        } else if (slot != null && slot.isActive() && slot.hasItem() && slot.mayPickup(player)
                && !(slot instanceof ResultSlot)) {
            nextTarget = ThaumometerScanManager.itemTarget(slot.getItem()).orElse(null);
            // indexOf gives -1 for a slot missing from the menu list, which the check below
            // rejects.
            nextSlot = screen.getMenu().slots.indexOf(slot);
        } else {
            nextTarget = null;
            nextSlot = -1;
        }
        if (nextTarget == null || (nextSlot < 0 && !hoveringPlayer)
                || !ThaumometerScanManager.isValidScanTarget(player, nextTarget)) {
            clearHover();
            return;
        }

        String nextToken = screen.getMenu().containerId + ":" + nextSlot + ":" + hoveringPlayer
                + ":" + nextTarget.key();
        // A new token restarts the count. completedToken survives only when the new token matches
        // the target just scanned, so a brief move onto empty space and back does not rescan,
        // while any other valid target clears it.
        if (!nextToken.equals(hoverToken)) {
            hoverToken = nextToken;
            hoveredTicks = 0;
            target = nextTarget;
            containerId = screen.getMenu().containerId;
            menuSlot = nextSlot;
            scanSelf = hoveringPlayer;
            if (!nextToken.equals(completedToken)) {
                completedToken = "";
            }
        }

        if (!hoverToken.equals(completedToken)) {
            // Dots follow the count: none below 7 ticks, one from 7, two from 13 and three from
            // 19.
            String dots = hoveredTicks * 4 >= 75 ? "..." : hoveredTicks * 2 >= 25 ? ".." : hoveredTicks * 4 >= 25 ? "." : "";
            event.getGuiGraphics().pose().pushPose();
            event.getGuiGraphics().pose().translate(0.0F, 0.0F, 500.0F);
            event.getGuiGraphics().drawString(minecraft.font,
                    Component.translatable("message.thaumcraft.inventory_scanning", dots),
                    event.getMouseX(), event.getMouseY() - 30, 0xFFD7A43A, true);
            event.getGuiGraphics().pose().popPose();
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // Counting needs the same menu still open with the thaumometer carried; otherwise the
        // count stops advancing.
        if (player == null || target == null || hoverToken.isEmpty() || hoverToken.equals(completedToken)
                || !(minecraft.screen instanceof AbstractContainerScreen<?> screen)
                || screen instanceof CreativeModeInventoryScreen || screen.getMenu().containerId != containerId
                || !screen.getMenu().getCarried().is(TCItems.THAUMOMETER.get())) {
            return;
        }

        hoveredTicks++;
        // Clicks on ticks 4, 8 and so on up to 24, six before the scan, each pitched between 0.45
        // and 0.55.
        if (hoveredTicks > SOUND_START_TICK && hoveredTicks % 4 == 0 && minecraft.level != null) {
            minecraft.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                    TCSounds.event("cameraticks"), SoundSource.PLAYERS, 0.2F,
                    0.45F + minecraft.level.random.nextFloat() * 0.1F, false);
        }
        // The payload carries only menu id, slot index and self flag. Marking the token complete
        // ends both the prompt and further sends.
        if (hoveredTicks >= 25) {
            PacketDistributor.sendToServer(new TCNetwork.InventoryThaumometerScanPayload(containerId, menuSlot, scanSelf));
            completedToken = hoverToken;
            hoveredTicks = 0;
        }
    }

    private static boolean inside(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static void clearHover() {
        hoverToken = "";
        hoveredTicks = 0;
        containerId = -1;
        menuSlot = -1;
        scanSelf = false;
        target = null;
    }

    /**
     * Unlike clearHover, this also forgets the finished scan, so leaving the screen or dropping
     * the thaumometer makes every target scannable again.
     */
    private static void reset() {
        clearHover();
        completedToken = "";
    }
}
