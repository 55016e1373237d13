/*
 * Draws the client-side panel for four celestial instruments and turns mouse input into container
 * button clicks on the server. The menu's instrument kind is clamped to 0..3 and picks both a
 * background texture and a Layout of panel-relative rectangles. renderBg paints the textured
 * background, three reservoir gauges, a per-kind animated instrument, text labels and a split
 * record/process button. render then adds tooltips, and mouseClicked maps clicks on star nodes or
 * the button halves to button ids. Every value shown (reservoir amounts, masks, moon phase,
 * events) is read fresh from the menu on each frame.
 */
package thaumcraft.celestial.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

import thaumcraft.celestial.common.menu.CelestialInstrumentMenu;
import thaumcraft.celestial.common.world.CelestialAffinityManager;

public final class CelestialInstrumentScreen extends AbstractContainerScreen<CelestialInstrumentMenu> {

    /**
     * Indexed by kind(), so its order must match LAYOUTS and instrumentKey: index 0 is the
     * stargazing chart, 1 the lens, 2 the astrolabe and 3 the lunar dial.
     */
    private static final ResourceLocation[] TEXTURES = {
        texture("gui_stargazing_instrument.png"),
        texture("gui_celestial_lens.png"),
        texture("gui_astrolabe.png"),
        texture("gui_lunar_phase_instrument.png")
    };

    private record Rect(int x, int y, int width, int height) {}

    /**
     * All rectangles are offsets from the panel's top-left corner (leftPos, topPos). circular
     * switches the three gauges from bottom-up bars to fills clipped to an ellipse.
     */
    private record Layout(
        Rect title,
        Rect solarGauge, Rect solarLabel,
        Rect lunarGauge, Rect lunarLabel,
        Rect stellarGauge, Rect stellarLabel,
        Rect instrument, Rect button,
        Rect prediction,
        boolean circular) {}

    private static Rect r(int x, int y, int width, int height) {
        return new Rect(x, y, width, height);
    }

    /**
     * Holds one entry per texture, in the same order. Entries 2 and 3 use elliptical gauges.
     */
    private static final Layout[] LAYOUTS = {
        new Layout(
            r(72, 15, 114, 17), r(18, 54, 16, 27), r(47, 63, 32, 10),
            r(18, 104, 16, 27), r(47, 113, 32, 10), r(18, 153, 16, 27),
            r(47, 161, 32, 10), r(92, 51, 130, 130), r(77, 193, 102, 17),
            r(43, 223, 170, 13), false),
        new Layout(
            r(50, 22, 156, 17), r(28, 58, 23, 30), r(59, 67, 23, 11),
            r(28, 105, 23, 30), r(59, 114, 17, 11), r(28, 152, 23, 30),
            r(58, 160, 20, 13), r(91, 53, 124, 124), r(84, 197, 88, 11),
            r(48, 219, 160, 13), false),
        new Layout(
            r(75, 16, 105, 19), r(15, 64, 21, 21), r(50, 69, 24, 9),
            r(15, 109, 21, 21), r(49, 114, 22, 9), r(15, 153, 21, 22),
            r(50, 159, 23, 9), r(98, 59, 114, 114), r(89, 193, 77, 14),
            r(40, 217, 176, 14), true),
        new Layout(
            r(46, 22, 166, 16), r(29, 57, 22, 20), r(25, 79, 31, 7),
            r(29, 103, 22, 22), r(24, 126, 32, 8), r(30, 150, 21, 22),
            r(24, 174, 32, 8), r(98, 76, 96, 96), r(80, 194, 88, 13),
            r(41, 218, 175, 14), true)
    };

    /**
     * Eight panel-relative slots indexed by moon phase 0..7. drawMoonDial draws slot n with phase
     * n and aims the pointer at the slot for the current phase.
     */
    private static final Rect[] LUNAR_PHASE_SLOTS = {
        r(138, 52, 20, 20), r(179, 70, 19, 20), r(195, 109, 20, 20), r(178, 147, 20, 20),
        r(137, 163, 21, 22), r(96, 148, 20, 20), r(80, 109, 19, 19), r(96, 70, 19, 19)
    };
    /**
     * The dial's centre and its large moon disc come from this rect, not from the layout's
     * instrument rect.
     */
    private static final Rect LUNAR_CENTER = r(108, 79, 78, 78);
    private static final int LUNAR_POINTER_LENGTH = 57;

    /**
     * Offsets from the instrument centre, indexed by node id. Node n is bit n of the observed and
     * connected masks, and the same offsets serve drawing and hit testing.
     */
    private static final int[][] STAR_NODE_OFFSETS = {
        {-43, -33}, {-8, -48}, {34, -37}, {47, -4},
        {31, 35}, {-5, 47}, {-43, 30}, {-49, -3}
    };

    public CelestialInstrumentScreen(CelestialInstrumentMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Matches the 512x512 background drawn at half scale. These values are set before the base
        // screen centres the panel from them.
        imageWidth = 256;
        imageHeight = 256;
        // Moves the inherited title and inventory labels far past the 256-wide panel. The title is
        // drawn instead by drawCrispLabels inside layout.title.
        titleLabelX = 2000;
        inventoryLabelX = 2000;
    }

    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "textures/gui/" + file);
    }

    /**
     * Clamping keeps any menu value a valid index into TEXTURES and LAYOUTS: 7 becomes 3 and -1
     * becomes 0.
     */
    private int kind() {
        return Mth.clamp(menu.instrumentKind(), 0, TEXTURES.length - 1);
    }

    private Layout layout() {
        return LAYOUTS[kind()];
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background and slots first. Slot tooltips come next, then the
        // button and star-node tooltips, so these last ones draw over everything.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
        Rect button = layout().button;
        if (inside(mouseX, mouseY, leftPos + button.x, topPos + button.y, button.width, button.height)) {
            // Uses the same width / 2 split as drawRecordButton and mouseClicked, so the tooltip
            // always matches the half that a click would trigger.
            boolean processHalf = mouseX >= leftPos + button.x + button.width / 2;
            graphics.renderComponentTooltip(font, processHalf
                ? List.of(Component.translatable("gui.thaumcraft.celestial.process.help." + instrumentKey(kind())))
                : List.of(Component.translatable("gui.thaumcraft.celestial.record.help"),
                    Component.translatable("gui.thaumcraft.celestial.quality", menu.quality())), mouseX, mouseY);
        }
        // Star nodes exist only on the stargazing chart. While the profile is hidden, each node
        // shows the same placeholder.
        if (kind() == 0) {
            int node = starNodeAt(mouseX, mouseY);
            if (node >= 0) {
                if (!menu.profileRevealed()) {
                    graphics.renderComponentTooltip(font, List.of(Component.translatable("gui.thaumcraft.celestial.profile_hidden")),
                        mouseX, mouseY);
                } else {
                    // The body index is clamped into the enum's range, so a bad menu value still
                    // maps to an existing Body.
                    var body = CelestialAffinityManager.Body.values()[Mth.clamp(menu.nodeBody(node), 0,
                        CelestialAffinityManager.Body.values().length - 1)];
                    var trait = CelestialAffinityManager.trait(menu.nodeTrait(node));
                    boolean observed = (menu.observedMask() & (1 << node)) != 0;
                    boolean linked = (menu.connectedMask() & (1 << node)) != 0;
                    // The trait name shows only once the node is observed. The status line prefers
                    // linked over observed over unobserved, and gets the node's progress and a
                    // fixed 3 as format arguments.
                    graphics.renderComponentTooltip(font, List.of(
                        observed ? Component.translatable(trait.translationKey(body))
                            : Component.translatable("gui.thaumcraft.celestial.unknown_spirit"),
                        Component.translatable(linked ? "gui.thaumcraft.celestial.node.linked"
                            : observed ? "gui.thaumcraft.celestial.node.offer"
                            : "gui.thaumcraft.celestial.node.observe", menu.nodeProgress(node), 3)
                    ), mouseX, mouseY);
                }
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int kind = kind();
        Layout layout = layout();
        // Blending lets the translucent ARGB fills and glow lines mix with the texture below.
        RenderSystem.enableBlend();

        // Background textures are 512x512, drawn at half scale
        graphics.pose().pushPose();
        // The push/pop pair keeps the half scale confined to the background blit. Every later draw
        // uses unscaled panel coordinates.
        graphics.pose().translate(leftPos, topPos, 0);
        graphics.pose().scale(0.5f, 0.5f, 1f);
        graphics.blit(TEXTURES[kind], 0, 0, 0, 0, 512, 512, 512, 512);
        graphics.pose().popPose();

        // The order sets the stacking: gauges, then the animation, then labels, then the button on
        // top.
        drawReservoirs(graphics, layout);
        drawInstrumentAnimation(graphics, kind, layout, partialTick);
        drawCrispLabels(graphics, layout);
        drawRecordButton(graphics, layout, mouseX, mouseY);
        RenderSystem.disableBlend();
    }

    private void drawReservoirs(GuiGraphics graphics, Layout layout) {
        // Amounts are read on a 0..1000 scale by fillGauge, fillCircularGauge and
        // drawReservoirValue.
        fillReservoir(graphics, layout.solarGauge, layout.circular, menu.solar(), 0xDDE6B84A);
        fillReservoir(graphics, layout.lunarGauge, layout.circular, menu.lunar(), 0xDD9BB8E8);
        fillReservoir(graphics, layout.stellarGauge, layout.circular, menu.stellar(), 0xDD8A65B8);
        drawReservoirValue(graphics, layout.solarGauge, menu.solar(), 0x3B2916);
        drawReservoirValue(graphics, layout.lunarGauge, menu.lunar(), 0xF4F0E8);
        drawReservoirValue(graphics, layout.stellarGauge, menu.stellar(), 0xF4F0E8);
    }

    private void drawCrispLabels(GuiGraphics graphics, Layout layout) {
        // Kinds 2 and 3 get a light title, and the other kinds a dark one.
        int titleColor = kind() == 2 || kind() == 3 ? 0xF0DFC0 : 0x332013;
        drawCenteredIn(graphics, title, layout.title, titleColor);
        drawCenteredIn(graphics, Component.translatable("gui.thaumcraft.celestial.solar"), layout.solarLabel, 0x382316);
        drawCenteredIn(graphics, Component.translatable("gui.thaumcraft.celestial.lunar"), layout.lunarLabel, 0x382316);
        drawCenteredIn(graphics, Component.translatable("gui.thaumcraft.celestial.stellar"), layout.stellarLabel, 0x382316);
        // A running event takes priority. Otherwise the next scheduled event is named with its
        // countdown.
        int eventId = menu.activeEvent() != 0 ? menu.activeEvent() : menu.nextEvent();
        Component eventName = Component.translatable("gui.thaumcraft.celestial.event." + eventKey(eventId));
        // Countdown is shown as whole days plus hours (1000 ticks each)
        Component prediction = menu.activeEvent() != 0
            ? Component.translatable("gui.thaumcraft.celestial.event.active", eventName)
            : Component.translatable("gui.thaumcraft.celestial.event.countdown", eventName,
                Math.max(0, menu.ticksUntilNextEvent() / 24000),
                (menu.ticksUntilNextEvent() % 24000) / 1000);
        // For 30500 ticks the countdown passes 1 day (30500 / 24000) and 6 (6500 / 1000). An
        // active event is drawn in a brighter colour.
        drawCenteredIn(graphics, prediction, layout.prediction,
            menu.activeEvent() != 0 ? 0xFFD86A : 0xE8D6AF);
    }

    private void drawCenteredIn(GuiGraphics graphics, Component component, Rect rect, int color) {
        // Centres vertically on the font line height. A rect shorter than one line is top-aligned
        // instead of shifted upward.
        int y = topPos + rect.y + Math.max(0, (rect.height - font.lineHeight) / 2);
        // Text wider than the rect gets a negative offset, so it spills evenly past both sides.
        int x = leftPos + rect.x + (rect.width - font.width(component)) / 2;
        graphics.drawString(font, component, x, y, color, false);
    }

    private void drawRecordButton(GuiGraphics graphics, Layout layout, int mouseX, int mouseY) {
        Rect button = layout.button;
        // For the first layout's width of 102, split is 51. Record covers columns 0..50 and
        // process covers 51..101, and the same width / 2 split is used in render and mouseClicked.
        int split = button.width / 2;
        boolean recordHovered = inside(mouseX, mouseY, leftPos + button.x, topPos + button.y, split, button.height);
        boolean processHovered = inside(mouseX, mouseY, leftPos + button.x + split, topPos + button.y,
            button.width - split, button.height);

        int inset = 2;
        // Each half is inset 2 px from the outer edge and brightens while hovered. The process
        // fill starts one column right of split to leave room for the divider.
        graphics.fill(leftPos + button.x + inset, topPos + button.y + inset, leftPos + button.x + split,
            topPos + button.y + button.height - inset, recordHovered ? 0x906B4A9B : 0x70402B55);
        graphics.fill(leftPos + button.x + split + 1, topPos + button.y + inset, leftPos + button.x + button.width - inset,
            topPos + button.y + button.height - inset, processHovered ? 0x90806732 : 0x70513C24);
        // The one-pixel divider sits in column split, between the two fills.
        graphics.fill(leftPos + button.x + split, topPos + button.y + 2,
            leftPos + button.x + split + 1, topPos + button.y + button.height - 2, 0xD0C59B54);

        // The labels are centred in rects matching each half's fill, so they line up with the
        // highlighted areas.
        drawCenteredIn(graphics, Component.translatable("gui.thaumcraft.celestial.record"),
            new Rect(button.x, button.y, split, button.height), 0xFFF1E2BC);
        drawCenteredIn(graphics, Component.translatable("gui.thaumcraft.celestial.process"),
            new Rect(button.x + split + 1, button.y, button.width - split - 1, button.height), 0xFFFFE1A0);
    }

    private void drawInstrumentAnimation(GuiGraphics graphics, int kind, Layout layout, float partialTick) {
        // Game time plus the partial tick gives smooth motion between ticks. With no level loaded,
        // time is just the partial tick and the animation stays still.
        float time = minecraft != null && minecraft.level != null
            ? minecraft.level.getGameTime() + partialTick : partialTick;
        Rect instrument = layout.instrument;
        int cx = leftPos + instrument.x + instrument.width / 2;
        int cy = topPos + instrument.y + instrument.height / 2;
        // The radius is half of the instrument rect's smaller side. The star chart uses it only to
        // place its caption, and the moon dial ignores it.
        int radius = Math.min(instrument.width, instrument.height) / 2;
        switch (kind) {
            case 0 -> drawStarChart(graphics, cx, cy, radius, time);
            case 1 -> drawLens(graphics, cx, cy, radius, time);
            case 2 -> drawAstrolabe(graphics, cx, cy, radius, time);
            case 3 -> drawMoonDial(graphics, cx, cy, radius, time);
            default -> {}
        }
    }

    private void drawStarChart(GuiGraphics graphics, int cx, int cy, int radiusLimit, float time) {
        // The centre dot is brighter once the profile has been revealed.
        int centerColor = menu.profileRevealed() ? 0xD0B994E8 : 0x60434B75;
        for (int node = 0; node < STAR_NODE_OFFSETS.length; node++) {
            int nx = cx + STAR_NODE_OFFSETS[node][0];
            int ny = cy + STAR_NODE_OFFSETS[node][1];
            boolean observed = (menu.observedMask() & (1 << node)) != 0;
            boolean linked = (menu.connectedMask() & (1 << node)) != 0;
            // The first pass draws only lines, so the node sparks from the second pass cover line
            // ends.
            if (observed || linked) {
                drawLine(graphics, cx, cy, nx, ny, linked ? 0xD0D3A857 : 0x704E6787);
            }
            if (linked) {
                // Steps back around the ring, so node 0's neighbour is node 7. An edge is drawn
                // only when both ends are linked, and each edge is drawn once.
                int previous = (node + STAR_NODE_OFFSETS.length - 1) % STAR_NODE_OFFSETS.length;
                if ((menu.connectedMask() & (1 << previous)) != 0) {
                    drawLine(graphics, nx, ny, cx + STAR_NODE_OFFSETS[previous][0], cy + STAR_NODE_OFFSETS[previous][1],
                        0xA0A886C9);
                }
            }
        }
        graphics.fill(cx - 2, cy - 2, cx + 3, cy + 3, centerColor);

        for (int node = 0; node < STAR_NODE_OFFSETS.length; node++) {
            int nx = cx + STAR_NODE_OFFSETS[node][0];
            int ny = cy + STAR_NODE_OFFSETS[node][1];
            boolean observed = (menu.observedMask() & (1 << node)) != 0;
            boolean linked = (menu.connectedMask() & (1 << node)) != 0;
            var trait = CelestialAffinityManager.trait(menu.nodeTrait(node));
            // Unobserved nodes are grey and disastrous traits get one fixed colour. Otherwise the
            // colour follows the body index, where 0 and 1 have their own colours and any other
            // value shares a third.
            int rgb = !observed ? 0x66708C : trait.disastrous() ? 0xB73D73 : switch (menu.nodeBody(node)) {
                case 0 -> 0xF0B74C;
                case 1 -> 0xAFCDF4;
                default -> 0xB494E8;
            };
            // Alpha runs from 135 to 225. The node * 1.7 phase offset keeps the nodes from pulsing
            // in step.
            int pulse = 135 + (int) (90 * (0.5 + 0.5 * Math.sin(time * 0.07 + node * 1.7)));
            int color = (pulse << 24) | rgb;
            // Fixed pseudo-random scatter of sparks around each node
            for (int spark = 0; spark < 11; spark++) {
                // Both offsets fall in -6..6 and depend only on node and spark, so the pattern
                // stays still between frames. Node 0, spark 1 gives ox = 7 - 6 = 1 and oy = 11 - 6
                // = 5.
                int ox = Math.floorMod(node * 13 + spark * 7, 13) - 6;
                int oy = Math.floorMod(node * 19 + spark * 11, 13) - 6;
                // Spark 0 is always 2 px. Linked nodes also enlarge sparks 4 and 8.
                int size = spark == 0 || linked && spark % 4 == 0 ? 2 : 1;
                graphics.fill(nx + ox, ny + oy, nx + ox + size, ny + oy + size, color);
            }
            if (observed) {
                graphics.fill(nx - 1, ny - 1, nx + 2, ny + 2, linked ? 0xFFF3D37A : 0xFFE4E7FF);
            }
        }

        // The caption sits 13 px above the bottom of the instrument circle.
        if (!menu.profileRevealed()) {
            graphics.drawCenteredString(font, Component.translatable("gui.thaumcraft.celestial.scan_self"),
                cx, cy + radiusLimit - 13, 0xA8A2B9);
        } else {
            Component affinity = Component.translatable("gui.thaumcraft.celestial.affinity_short",
                menu.sunAffinity(), menu.moonAffinity(), menu.starAffinity(), menu.calamity());
            graphics.drawCenteredString(font, affinity, cx, cy + radiusLimit - 13, 0xD6C9E8);
        }
    }

    private void drawLens(GuiGraphics graphics, int cx, int cy, int radius, float time) {
        // The floor of 8 keeps the dot ring from collapsing when the rect is small.
        int safeRadius = Math.max(8, radius - 12);
        for (int index = 0; index < 7; index++) {
            double angle = time * 0.004 + index * 2.39996;
            // For the lens layout, radius 62 gives safeRadius 50 and modulus 43. Index 4 then
            // gives 52 % 43 = 9, so its distance is 17.
            double distance = 8 + ((index * 13) % Math.max(9, safeRadius - 7));
            int x = cx + (int) Math.round(Math.cos(angle) * distance);
            // Scaling y by 0.65 flattens the circular orbit into an ellipse.
            int y = cy + (int) Math.round(Math.sin(angle) * distance * 0.65);
            int alpha = 55 + (int) (45 * (0.5 + 0.5 * Math.sin(time * 0.035 + index)));
            graphics.fill(x, y, x + 1, y + 1, (alpha << 24) | 0xD8EEFF);
        }
    }

    private void drawAstrolabe(GuiGraphics graphics, int cx, int cy, int radius, float time) {
        // Screen y grows downward, so a growing angle turns clockwise. The long hand turns
        // clockwise, and the short hand turns the other way at about twice the rate.
        double slow = time * 0.008;
        double fast = -time * 0.017;
        // For the astrolabe layout, radius 57 gives a 54 px long hand and a 38 px short hand. The
        // minimums keep the hands visible on tiny rects.
        int longHand = Math.max(10, radius - 3);
        int shortHand = Math.max(8, radius * 2 / 3);
        drawGlowLine(graphics, cx, cy, cx + (int) (Math.cos(slow) * longHand), cy + (int) (Math.sin(slow) * longHand),
            0x507D6327, 0xE0E7C77B);
        drawGlowLine(graphics, cx, cy, cx + (int) (Math.cos(fast) * shortHand), cy + (int) (Math.sin(fast) * shortHand),
            0x504D365E, 0xD0A98ACC);
        graphics.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFFE1B85C);
    }

    private void drawMoonDial(GuiGraphics graphics, int cx, int cy, int radius, float time) {
        // Masking keeps the phase in 0..7, so it always indexes LUNAR_PHASE_SLOTS.
        int phase = menu.moonPhase() & 7;
        for (int slot = 0; slot < 8; slot++) {
            Rect slotRect = LUNAR_PHASE_SLOTS[slot];
            int moonX = leftPos + slotRect.x + slotRect.width / 2;
            int moonY = topPos + slotRect.y + slotRect.height / 2;
            int phaseRadius = Math.max(2, Math.min(slotRect.width, slotRect.height) / 2);
            // Slot n is drawn with phase n, so the ring shows all eight phases no matter what the
            // current phase is.
            drawMoonPhase(graphics, moonX, moonY, phaseRadius, slot);
            // Four 2 px ticks, pulsing in alpha, sit just outside the current phase's disc on each
            // side.
            if (slot == phase) {
                int pulseAlpha = 150 + (int) (70 * (0.5 + 0.5 * Math.sin(time * 0.08)));
                int glow = (pulseAlpha << 24) | 0xB9E9FF;
                graphics.fill(moonX - phaseRadius - 2, moonY, moonX - phaseRadius, moonY + 1, glow);
                graphics.fill(moonX + phaseRadius + 1, moonY, moonX + phaseRadius + 3, moonY + 1, glow);
                graphics.fill(moonX, moonY - phaseRadius - 2, moonX + 1, moonY - phaseRadius, glow);
                graphics.fill(moonX, moonY + phaseRadius + 1, moonX + 1, moonY + phaseRadius + 3, glow);
            }
        }

        cx = leftPos + LUNAR_CENTER.x + LUNAR_CENTER.width / 2;
        cy = topPos + LUNAR_CENTER.y + LUNAR_CENTER.height / 2;
        int moonRadius = Math.min(LUNAR_CENTER.width, LUNAR_CENTER.height) / 2;
        drawMoonPhase(graphics, cx, cy, moonRadius, phase);
        Rect target = LUNAR_PHASE_SLOTS[phase];
        int targetX = leftPos + target.x + target.width / 2;
        int targetY = topPos + target.y + target.height / 2;
        double dx = targetX - cx;
        double dy = targetY - cy;
        // The floor of 1 prevents a division by zero if the target coincides with the centre.
        double distance = Math.max(1, Math.sqrt(dx * dx + dy * dy));
        // The dial centre is (147, 118). Slot 0's centre (148, 62) is about 56 px away, so the
        // hand reaches it. Slot 2's centre (205, 119) is about 58 px away, so the hand stops at
        // 57.
        double hand = Math.min(distance, LUNAR_POINTER_LENGTH);
        drawGlowLine(graphics, cx, cy, cx + (int) Math.round(dx / distance * hand),
            cy + (int) Math.round(dy / distance * hand), 0x504D462C, 0xD0D6C68D);
    }

    private void fillReservoir(GuiGraphics graphics, Rect rect, boolean circular, int amount, int color) {
        // A 16x27 gauge gets inset 2, leaving a 12x23 fill area. The floors of 1 keep the area
        // non-empty.
        int inset = Math.max(2, Math.min(rect.width, rect.height) / 8);
        int x = leftPos + rect.x + inset;
        int y = topPos + rect.y + inset;
        int width = Math.max(1, rect.width - inset * 2);
        int height = Math.max(1, rect.height - inset * 2);
        if (circular) fillCircularGauge(graphics, x, y, width, height, amount, color);
        else fillGauge(graphics, x, y, width, height, amount, color);
    }

    private void drawReservoirValue(GuiGraphics graphics, Rect rect, int amount, int filledColor) {
        // Shows the amount as a whole percentage: 347 gives 34.7, which rounds to 35. Values
        // outside 0..1000 show as 0 or 100.
        Component value = Component.literal(Integer.toString(Math.round(Mth.clamp(amount, 0, 1000) / 10.0f)));
        int x = leftPos + rect.x + (rect.width - font.width(value)) / 2;
        int y = topPos + rect.y + (rect.height - font.lineHeight) / 2;
        // Below 350 a fixed light colour is used. From 350 up, the caller's colour is used.
        int color = amount < 350 ? 0xE8DDC7 : filledColor;
        graphics.drawString(font, value, x, y, color, false);
    }

    private static String eventKey(int eventId) {
        return switch (eventId) {
            case 1 -> "solar_eclipse";
            case 2 -> "lunar_eclipse";
            case 3 -> "meteor_shower";
            case 4 -> "forbidden_star";
            default -> "none";
        };
    }

    private void fillGauge(GuiGraphics graphics, int x, int y, int width, int height, int amount, int color) {
        // The fill is clamped to 0..height rows. For height 23 and amount 500, 11500 / 1000 gives
        // 11 rows, filled from the bottom.
        int filled = Math.max(0, Math.min(height, amount * height / 1000));
        if (filled <= 0) return;
        graphics.fill(x, y + height - filled, x + width, y + height, color);
        // A one-pixel highlight is drawn on the top filled row, 1 px in from each side.
        graphics.fill(x + 1, y + height - filled, x + width - 1, y + height - filled + 1, 0xCCFFF4C8);
    }

    private void fillCircularGauge(GuiGraphics graphics, int x, int y, int width, int height, int amount, int color) {
        int filled = Math.max(0, Math.min(height, amount * height / 1000));
        int centerX = x + width / 2;
        double radiusX = width / 2.0;
        double radiusY = height / 2.0;
        // Fill rows from the bottom, clipped to the ellipse inscribed in the gauge
        for (int row = height - filled; row < height; row++) {
            // Sampling at the row centre maps rows to -1..1. In a 17x17 area, row 0 gives -0.94,
            // half = floor(8.5 * 0.338) = 2, and a 5 px span around centerX.
            double normalizedY = (row + 0.5 - radiusY) / radiusY;
            int half = (int) Math.floor(radiusX * Math.sqrt(Math.max(0, 1 - normalizedY * normalizedY)));
            graphics.fill(centerX - half, y + row, centerX + half + 1, y + row + 1, color);
        }
    }

    private void drawMoonPhase(GuiGraphics graphics, int cx, int cy, int radius, int phase) {
        // Phase 0 is fully lit and phase 4 fully dark. Phases 1..3 light 3/4, 1/2 and 1/4 of each
        // row from the left, and phases 5..7 light 1/4, 1/2 and 3/4 from the right.
        double litFraction = phase <= 4 ? (4 - phase) / 4.0 : (phase - 4) / 4.0;
        boolean litOnRight = phase >= 5;
        for (int row = -radius; row <= radius; row++) {
            int half = (int) Math.floor(Math.sqrt(radius * radius - row * row));
            int left = cx - half;
            int right = cx + half + 1;
            graphics.fill(left, cy + row, right, cy + row + 1, 0xF00A1020);
            // For radius 10 the middle row spans 21 px. At a lit fraction of 0.5, the lit part
            // rounds to 11 px.
            int lit = (int) Math.round((right - left) * litFraction);
            if (lit <= 0) continue;
            int litLeft = litOnRight ? right - lit : left;
            int litRight = litOnRight ? right : left + lit;
            // Rows darken toward the top and bottom. The floors of 150, 165 and 180 stop the
            // channels from going too dark at the rim.
            int shade = Math.abs(row) * 70 / Math.max(1, radius);
            int red = Math.max(150, 225 - shade);
            int green = Math.max(165, 234 - shade);
            int blue = Math.max(180, 247 - shade / 2);
            graphics.fill(litLeft, cy + row, litRight, cy + row + 1, 0xF0000000 | (red << 16) | (green << 8) | blue);
        }
    }

    private static void drawGlowLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int glowColor, int coreColor) {
        // Four copies, each shifted one pixel left, right, up or down, form the halo. The core
        // line is drawn last so it stays on top.
        drawLine(graphics, x0 - 1, y0, x1 - 1, y1, glowColor);
        drawLine(graphics, x0 + 1, y0, x1 + 1, y1, glowColor);
        drawLine(graphics, x0, y0 - 1, x1, y1 - 1, glowColor);
        drawLine(graphics, x0, y0 + 1, x1, y1 + 1, glowColor);
        drawLine(graphics, x0, y0, x1, y1, coreColor);
    }

    // Bresenham line, one pixel per step
    private static void drawLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0); int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0); int sy = y0 < y1 ? 1 : -1;
        int error = dx + dy;
        // Both endpoints are drawn. From (0,0) to (3,1) the pixels are (0,0), (1,0), (2,1) and
        // (3,1).
        while (true) {
            graphics.fill(x0, y0, x0 + 1, y0 + 1, color);
            if (x0 == x1 && y0 == y1) break;
            int twice = error * 2;
            if (twice >= dy) { error += dy; x0 += sx; }
            if (twice <= dx) { error += dx; y0 += sy; }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Star nodes are tested before the button, so a click that hits both goes to the node.
        if (kind() == 0 && minecraft != null && minecraft.gameMode != null) {
            int node = starNodeAt(mouseX, mouseY);
            if (node >= 0) {
                // Node button ids: 100 + node for left click, 200 + node for right click
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, (button == 1 ? 200 : 100) + node);
                return true;
            }
        }
        Rect recordButton = layout().button;
        if (inside(mouseX, mouseY, leftPos + recordButton.x, topPos + recordButton.y, recordButton.width, recordButton.height)
            && minecraft != null && minecraft.gameMode != null) {
            boolean processHalf = mouseX >= leftPos + recordButton.x + recordButton.width / 2;
            // Button id 1 records, 2 processes (shift-click on record also processes)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                processHalf || hasShiftDown() ? 2 : 1);
            // Returning true consumes the click, so the base screen does not also treat it as a
            // slot click.
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Rebuilds the same centre as drawInstrumentAnimation from the current layout, so the hit
     * areas line up with the drawn nodes. Returns -1 when no node is hit.
     */
    private int starNodeAt(double mouseX, double mouseY) {
        Rect instrument = layout().instrument;
        int cx = leftPos + instrument.x + instrument.width / 2;
        int cy = topPos + instrument.y + instrument.height / 2;
        for (int node = 0; node < STAR_NODE_OFFSETS.length; node++) {
            double dx = mouseX - (cx + STAR_NODE_OFFSETS[node][0]);
            double dy = mouseY - (cy + STAR_NODE_OFFSETS[node][1]);
            // The hit radius is about 9.5 px (the square root of 90). Nodes are tested in index
            // order, and the first match wins.
            if (dx * dx + dy * dy <= 90) return node;
        }
        return -1;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The bounds are half-open, so the two button halves never both match the same point.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Kind 0 and any unknown value both fall to the default, so a translation key is always
     * formed.
     */
    private static String instrumentKey(int kind) {
        return switch (kind) {
            case 1 -> "celestial_lens";
            case 2 -> "astrolabe";
            case 3 -> "lunar_phase_instrument";
            default -> "stargazing_instrument";
        };
    }
}
