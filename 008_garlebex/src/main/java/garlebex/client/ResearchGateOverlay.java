/*
 * Overlays a red, outlined warning that names a locked research node on AE2's craft confirm and
 * craft error screens. The name sits in one static field set through setPendingResearch, and
 * hasResearchGateError reads that same field. Each post-render event checks the current screen.
 * Rendering any other screen clears the field, so the warning lasts only while one of those two
 * screens stays open.
 */
package garlebex.client;

import appeng.client.gui.me.crafting.CraftConfirmScreen;
import appeng.client.gui.me.crafting.CraftErrorScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "garlebex", value = Dist.CLIENT)
public final class ResearchGateOverlay {

    private ResearchGateOverlay() {}

    /**
     * Null means no warning. A non-null value is both the error flag and the text shown.
     */
    private static String pendingResearch = null;

    public static void setPendingResearch(String research) {
        pendingResearch = research;
    }

    public static boolean hasResearchGateError() {
        return pendingResearch != null;
    }

    public static void clearPendingResearch() {
        pendingResearch = null;
    }

    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        // Any other screen drops the pending name, so a stale warning cannot reappear on a later
        // crafting screen.
        if (!(event.getScreen() instanceof CraftConfirmScreen) && !(event.getScreen() instanceof CraftErrorScreen)) {
            if (pendingResearch != null) {
                clearPendingResearch();
            }
            return;
        }
        if (pendingResearch == null) return;

        GuiGraphics gui = event.getGuiGraphics();
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getGuiScaledWidth();

        // The message is a hard-coded literal rather than a translation key.
        Component msg = Component.literal("当前研究节点未解锁：" + pendingResearch);
        int textWidth = mc.font.width((FormattedText) msg);
        // Centres the text horizontally. For example, a scaled width of 480 and a text width of
        // 200 give x = 140.
        int x = (width - textWidth) / 2;
        int y = 30; // 从顶部往下偏移

        // 手动画带描边的红色文字
        drawWithShadow(gui, mc, msg, x, y, 0xFF5555, 0x000000);
    }

    /**
     * Draws the text in shadowColor at the eight one-pixel offsets around the centre, skipping dx
     * = dy = 0. The coloured text is drawn last so the outline cannot cover it.
     */
    private static void drawWithShadow(GuiGraphics gui, Minecraft mc, Component msg, int x, int y, int textColor, int shadowColor) {
        // 简单的3x3描边阴影
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx == 0 && dy == 0) continue;
                gui.drawString(mc.font, msg, x + dx, y + dy, shadowColor);
            }
        }
        gui.drawString(mc.font, msg, x, y, textColor);
    }
}
