// Stand-in for NeoForge's CustomizeGuiOverlayEvent: lets mods change or hide parts of the HUD, such as a boss bar.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.BossEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphics guiGraphics;

    protected CustomizeGuiOverlayEvent(GuiGraphics guiGraphics) {
        this.guiGraphics = guiGraphics;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    /**
     * Unlike NeoForge's, this event carries no x, y or settable increment, so listeners here can
     * only cancel the bar.
     */
    public static class BossEventProgress extends CustomizeGuiOverlayEvent implements ICancellableEvent {
        private final BossEvent bossEvent;

        public BossEventProgress(GuiGraphics guiGraphics, BossEvent bossEvent) {
            super(guiGraphics);
            this.bossEvent = bossEvent;
        }

        public BossEvent getBossEvent() {
            return bossEvent;
        }

    }
}
