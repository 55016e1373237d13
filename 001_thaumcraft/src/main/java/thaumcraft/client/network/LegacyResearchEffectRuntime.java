/*
 * Turns research sync payloads into client feedback: each payload is compared with the previous
 * snapshot of discovered aspects and aspect pool for the current player, and the differences queue
 * text notifications, flying aspect icons, sounds and a research-completed popup. The packet
 * handler only fills static queues, and the post-HUD render event reads, ages and draws them each
 * frame, so both share all the state below. After a reset, the first payload only sets the
 * baseline and produces no aspect effects, though a completion in it still plays. Logging out
 * clears the snapshot and every queue.
 */
package thaumcraft.client.network;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.gui.AspectGuiRenderer;
import thaumcraft.common.config.TCClientConfig;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.research.TCResearchIndex;

/**
 * Static handlers are registered on the client side only.
 */
@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class LegacyResearchEffectRuntime {
    /**
     * A flight lasts this long from its own randomized start time, not from when it was queued.
     */
    private static final long ASPECT_FLIGHT_MS = 1_500L;
    private static final long RESEARCH_POPUP_MS = 3_000L;
    /**
     * The first limit caps icons on screen at once, and the second caps icons per aspect gain,
     * however large the gain.
     */
    private static final int MAX_ASPECT_FLIGHTS = 18;
    private static final int MAX_FLIGHTS_PER_GAIN = 3;
    private static final ResourceLocation THAUMONOMICON = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/item/thaumonomicon.png");
    /**
     * This list is in arrival order: index 0 is the oldest, is drawn lowest on screen and is the
     * only entry that counts down to expiry.
     */
    private static final List<Notification> NOTIFICATIONS = new ArrayList<>();
    private static final List<AspectFlight> ASPECT_FLIGHTS = new ArrayList<>();
    /**
     * Research keys are kept first in, first out, and only the head is shown.
     */
    private static final List<String> RESEARCH_POPUPS = new ArrayList<>();

    /**
     * This holds the player the snapshot belongs to, and is null after logout so the next sync
     * forces a reset.
     */
    private static java.util.UUID snapshotOwner;
    private static boolean snapshotInitialized;
    private static Set<String> knownAspects = Set.of();
    private static Map<String, Integer> aspectPool = Map.of();
    /**
     * This throttles the pool-gain sound to at most once per 100 ms.
     */
    private static long poolSoundBlockedUntil;
    private static long researchPopupStarted;
    /**
     * A value of zero means the popup is not paused. Otherwise it is the time the GUI became
     * hidden.
     */
    private static long researchPopupPausedAt;

    private LegacyResearchEffectRuntime() {
    }

    public static void handleResearchSync(TCNetwork.ResearchSyncPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }
        java.util.UUID owner = minecraft.player.getUUID();
        // A different player, including the first sync after logout, discards the old baseline so
        // nothing is diffed against another player's data.
        if (!owner.equals(snapshotOwner)) {
            resetSnapshot(owner);
        }
        // A completion payload plays its own sounds, so the pickup sounds are muted to avoid
        // overlap.
        boolean researchCompletion = payload.completedKey() != null && !payload.completedKey().isBlank();
        if (snapshotInitialized) {
            renderAspectDiscoveries(payload.discoveredAspects(), !researchCompletion);
            renderAspectPoolGains(payload.aspectPool(), !researchCompletion);
        }
        // The snapshot is replaced only after diffing, because the render methods read the old
        // knownAspects and aspectPool. Set.copyOf and Map.copyOf reject null elements.
        knownAspects = Set.copyOf(payload.discoveredAspects());
        aspectPool = Map.copyOf(payload.aspectPool());
        snapshotInitialized = true;
        // This runs even on the first payload, since it does not depend on the baseline.
        renderResearchCompletion(payload.completedKey());
    }

    private static void renderAspectDiscoveries(List<String> discoveredAspects, boolean playPickupSound) {
        Minecraft minecraft = Minecraft.getInstance();
        for (String aspectTag : discoveredAspects) {
            // Tags already known, and tags that Aspect.get cannot resolve, produce nothing.
            if (knownAspects.contains(aspectTag)) {
                continue;
            }
            Aspect aspect = Aspect.get(aspectTag);
            if (aspect == null) {
                continue;
            }
            addNotification(Component.translatable("tc.addaspectdiscovery", aspect.displayName())
                .withStyle(ChatFormatting.GOLD), aspect);
            if (playPickupSound) {
                // The arguments are sound, pitch then volume, so the pitch is 0.5 to 0.7 and the
                // volume 0.2, with one sound per new aspect.
                playUi(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.5F + minecraft.level.random.nextFloat() * 0.2F, 0.2F);
            }
        }
    }

    private static void renderAspectPoolGains(Map<String, Integer> updatedPool, boolean playPickupSound) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean gainedAny = false;
        for (Map.Entry<String, Integer> entry : updatedPool.entrySet()) {
            // A key missing from the old pool counts as 0, and unchanged or lower counts are
            // skipped. Example: old 5, new 12 gives a gain of 7, so the message shows 7 and min(7,
            // 3) = 3 flights are made; with 17 already flying only min(3, 18 - 17) = 1 is added.
            int gained = entry.getValue() - aspectPool.getOrDefault(entry.getKey(), 0);
            Aspect aspect = Aspect.get(entry.getKey());
            if (gained > 0 && aspect != null) {
                gainedAny = true;
                addNotification(Component.translatable("tc.addaspectpool", gained, aspect.displayName()), aspect);
                int flightCount = Math.min(gained, MAX_FLIGHTS_PER_GAIN);
                flightCount = Math.min(flightCount, Math.max(0, MAX_ASPECT_FLIGHTS - ASPECT_FLIGHTS.size()));
                for (int index = 0; index < flightCount; index++) {
                    addAspectFlight(aspect);
                }
            }
        }
        // One sound covers the whole payload, whatever the number of aspects gained.
        long now = now();
        if (playPickupSound && gainedAny && now >= poolSoundBlockedUntil) {
            playUi(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.9F + minecraft.level.random.nextFloat() * 0.2F, 0.1F);
            poolSoundBlockedUntil = now + 100L;
        }
    }

    private static void renderResearchCompletion(String completedKey) {
        if (completedKey == null || completedKey.isBlank()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Keys starting with "@" count as clues: they get a green notification and a learn pitch
        // of 1.0 to 1.1, but no popup.
        if (completedKey.startsWith("@")) {
            addNotification(Component.translatable("tc.addclue").withStyle(ChatFormatting.GREEN), null);
            playResearchCompletionSounds(1.0F + minecraft.level.random.nextFloat() * 0.1F);
            return;
        }
        // Other keys give sound and popup only for a non-virtual index entry, so unknown or
        // virtual keys stay silent.
        TCResearchIndex.entry(completedKey)
            .filter(entry -> !entry.virtual())
            .ifPresent(entry -> {
                playResearchCompletionSounds(1.0F);
                queueResearchPopup(completedKey);
            });
    }

    private static void playResearchCompletionSounds(float learnPitch) {
        playUi(tcSound("write"), 1.0F, 0.45F);
        playUi(tcSound("learn"), learnPitch, 0.75F);
    }

    private static void addNotification(Component text, Aspect aspect) {
        long now = now();
        long delay = TCClientConfig.notificationDelayMillis();
        // The fields are expire then created. Example with a delay of 2000: on an empty list
        // expire is now + 3000 and created is now + 500, which is when its fade-in ends.
        long initialDelay = NOTIFICATIONS.isEmpty() ? delay / 2L : 0L;
        NOTIFICATIONS.add(new Notification(text, aspect, now + delay + initialDelay, now + delay / 4L));
    }

    private static void addAspectFlight(Aspect aspect) {
        Minecraft minecraft = Minecraft.getInstance();
        // The start is pushed up to a second ahead so flights from one gain stagger;
        // renderAspectFlights skips a flight until then. Start points fall in the middle fifth of
        // the screen on each axis.
        long created = now() + minecraft.level.random.nextInt(1_000);
        float startX = 0.4F + minecraft.level.random.nextFloat() * 0.2F;
        float startY = 0.4F + minecraft.level.random.nextFloat() * 0.2F;
        ASPECT_FLIGHTS.add(new AspectFlight(aspect, startX, startY, created, created + ASPECT_FLIGHT_MS));
    }

    private static void queueResearchPopup(String key) {
        // The timer is set only when nothing is queued, so a new key waits without disturbing the
        // head's timing.
        if (RESEARCH_POPUPS.isEmpty()) {
            researchPopupStarted = now();
        }
        RESEARCH_POPUPS.add(key);
    }

    private static void playUi(SoundEvent sound, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        resetAll();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // While a screen is open, the GUI is hidden or there is no player, only the popup is
        // paused, and only the first hidden frame records the time.
        if (minecraft.player == null || minecraft.screen != null || minecraft.options.hideGui) {
            if (researchPopupPausedAt == 0L && !RESEARCH_POPUPS.isEmpty()) {
                researchPopupPausedAt = now();
            }
            return;
        }
        long now = now();
        // Updating before drawing keeps expired notifications from being drawn for one more frame.
        updateNotifications(now);
        renderNotifications(event.getGuiGraphics(), now);
        renderAspectFlights(event.getGuiGraphics(), now);
        renderResearchPopup(event.getGuiGraphics(), now);
    }

    /**
     * Every surviving entry after the first has its expiry pushed to now + delay each frame, so
     * only the entry that was at the head when the frame began ages, and notifications leave one
     * at a time.
     */
    private static void updateNotifications(long now) {
        long delay = TCClientConfig.notificationDelayMillis();
        List<Notification> active = new ArrayList<>();
        boolean first = true;
        for (Notification notification : NOTIFICATIONS) {
            if (notification.expire >= now) {
                if (!first) {
                    notification.expire = now + delay;
                }
                active.add(notification);
            }
            first = false;
        }
        NOTIFICATIONS.clear();
        NOTIFICATIONS.addAll(active);
    }

    private static void renderNotifications(GuiGraphics graphics, long now) {
        Minecraft minecraft = Minecraft.getInstance();
        long delay = TCClientConfig.notificationDelayMillis();
        // Entries beyond notificationMax stay queued and appear as earlier ones expire.
        int visible = Math.min(NOTIFICATIONS.size(), TCClientConfig.notificationMax());
        for (int index = 0; index < visible; index++) {
            Notification notification = NOTIFICATIONS.get(index);
            int alpha = 255;
            // Only the newest visible entry fades in, rising from 15 to 255 as now approaches its
            // created time over delay/4.
            if (index == NOTIFICATIONS.size() - 1 && notification.created > now) {
                alpha = 255 - (int) ((double) (notification.created - now) / (delay / 4L) * 240.0);
            }
            float shift = -8.0F;
            // Only an entry that expires within one delay fades out, which in practice is the
            // head. Example with a delay of 2000 and 500 ms left: alpha = 255 - 1500/2000 * 240 =
            // 75 and shift = -8 * 75/255, which rounds to -2, so the row sinks toward 0 offset as
            // it fades.
            if (notification.expire < now + delay) {
                alpha = (int) (255.0F - (float) (now + delay - notification.expire) / delay * 240.0F);
                shift *= (float) alpha / 255.0F;
            }
            alpha = Mth.clamp(alpha, 15, 255);
            // Rows are 8 GUI pixels apart, stacking upward from the bottom edge.
            int y = graphics.guiHeight() - index * 8 + Math.round(shift);
            int textWidth = minecraft.font.width(notification.text);
            graphics.pose().pushPose();
            graphics.pose().translate(graphics.guiWidth() - 10.0F, y, 0.0F);
            graphics.pose().scale(0.5F, 0.5F, 1.0F);
            // The division binds tighter than the shift, so the top byte is alpha/2 and the text
            // is at most about half opaque. alpha/511 keeps the icon at that same level.
            graphics.drawString(minecraft.font, notification.text, -textWidth - 4, -8, alpha / 2 << 24 | 0x00FFFFFF, false);
            if (notification.aspect != null) {
                AspectGuiRenderer.draw(graphics, notification.aspect, 2, -12, 16, alpha / 511.0F);
            }
            graphics.pose().popPose();
        }
    }

    private static void renderAspectFlights(GuiGraphics graphics, long now) {
        float mainAlpha = 0.0F;
        Iterator<AspectFlight> iterator = ASPECT_FLIGHTS.iterator();
        while (iterator.hasNext()) {
            AspectFlight flight = iterator.next();
            // Expired flights are removed here, and flights whose start is still ahead are skipped
            // without drawing.
            if (flight.expire < now) {
                iterator.remove();
                continue;
            }
            if (flight.created > now) {
                continue;
            }
            double progress = (double) (now - flight.created) / (flight.expire - flight.created);
            double inverse = 1.0 - progress;
            double startX = graphics.guiWidth() * flight.startX;
            double startY = graphics.guiHeight() * flight.startY;
            double controlX = graphics.guiWidth() * (0.25 + flight.startX);
            double controlY = startY;
            // Quadratic curve from the start point towards the top-right corner.
            double x = inverse * inverse * startX + 2.0 * inverse * progress * controlX + progress * progress * graphics.guiWidth();
            double y = inverse * inverse * startY + 2.0 * inverse * progress * controlY - progress * progress * 8.0;
            // Alpha ramps up over the first 30 percent of the flight, holds at 1, then fades over
            // the last 34 percent.
            float alpha = progress < 0.3 ? (float) (progress / 0.3) : progress > 0.66 ? (float) (1.0 - (progress - 0.66) / 0.34) : 1.0F;
            mainAlpha = Math.max(mainAlpha, alpha);
            // The icon shrinks with alpha from about 19 pixels, with a floor of 1.
            int size = Math.max(1, Math.round(24.0F * 0.8F * alpha));
            AspectGuiRenderer.draw(graphics, flight.aspect, (int) x - size / 2, (int) y - size / 2, size, alpha * 0.66F);
        }
        // The book icon at the top right takes the brightest active flight's alpha. The shader
        // colour is always reset afterwards so later GUI drawing is not tinted.
        if (mainAlpha > 0.0F) {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, mainAlpha);
            // The whole 32x32 texture is drawn scaled to 16x16.
            graphics.blit(THAUMONOMICON, graphics.guiWidth() - 20, 4, 16, 16, 0.0F, 0.0F, 32, 32, 32, 32);
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderResearchPopup(GuiGraphics graphics, long now) {
        // Moving the start forward by the paused span keeps hidden time from counting toward the 3
        // seconds.
        if (researchPopupPausedAt != 0L) {
            researchPopupStarted += now - researchPopupPausedAt;
            researchPopupPausedAt = 0L;
        }
        if (RESEARCH_POPUPS.isEmpty()) {
            return;
        }
        double progress = (now - researchPopupStarted) / (double) RESEARCH_POPUP_MS;
        if (progress > 1.0) {
            // The next queued key gets a fresh start time, and an empty queue resets the start to
            // 0.
            RESEARCH_POPUPS.remove(0);
            researchPopupStarted = RESEARCH_POPUPS.isEmpty() ? 0L : now;
            return;
        }
        // The triangle peaks at a progress of 0.5. After 1 - 4*slide, the offset reaches zero at a
        // progress of 0.125 (375 ms), so the 32-pixel panel slides in from 36 pixels above, stays,
        // then leaves over the last 375 ms. Raising it to the fourth power eases the motion.
        double slide = progress * 2.0;
        if (slide > 1.0) {
            slide = 2.0 - slide;
        }
        slide = Math.max(0.0, 1.0 - slide * 4.0);
        slide *= slide;
        slide *= slide;
        int y = -(int) (slide * 36.0);
        String key = RESEARCH_POPUPS.get(0);
        // These draw the panel background, then a one-pixel top edge and a one-pixel bottom edge.
        graphics.fill(0, y, 160, y + 32, 0xE0201814);
        graphics.fill(0, y, 160, y + 1, 0xFF8A6A2F);
        graphics.fill(0, y + 31, 160, y + 32, 0xFF392817);
        graphics.drawString(Minecraft.getInstance().font, Component.translatable("tc.research.completed.title"), 30, y + 7, 0xFFFF00, false);
        Component name = Component.translatable("tc.research_name." + key);
        graphics.drawString(Minecraft.getInstance().font, name, 30, y + 18, 0xFFFFFF, false);
        ItemStack icon = researchIcon(key);
        if (!icon.isEmpty()) {
            graphics.renderItem(icon, 8, y + 8);
        } else {
            graphics.blit(THAUMONOMICON, 8, y + 8, 0.0F, 0.0F, 16, 16, 32, 32);
        }
    }

    /**
     * This returns EMPTY when there is no index entry, when the item id does not parse, or when
     * the item is not registered.
     */
    private static ItemStack researchIcon(String key) {
        return TCResearchIndex.entry(key).map(entry -> {
            ResourceLocation id = ResourceLocation.tryParse(entry.item());
            return id != null && BuiltInRegistries.ITEM.containsKey(id) ? new ItemStack(BuiltInRegistries.ITEM.get(id)) : ItemStack.EMPTY;
        }).orElse(ItemStack.EMPTY);
    }

    private static SoundEvent tcSound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }

    /**
     * The clock is monotonic milliseconds, so wall-clock changes do not affect any timing here.
     */
    private static long now() {
        return System.nanoTime() / 1_000_000L;
    }

    /**
     * Only the diff baseline is cleared; queued notifications, flights and popups stay.
     */
    private static void resetSnapshot(java.util.UUID owner) {
        snapshotOwner = owner;
        snapshotInitialized = false;
        knownAspects = Set.of();
        aspectPool = Map.of();
        poolSoundBlockedUntil = 0L;
    }

    private static void resetAll() {
        // A null owner makes the next sync reset and re-baseline.
        resetSnapshot(null);
        NOTIFICATIONS.clear();
        ASPECT_FLIGHTS.clear();
        RESEARCH_POPUPS.clear();
        researchPopupStarted = 0L;
        researchPopupPausedAt = 0L;
    }

    /**
     * startX and startY are fractions of the GUI size, not pixels.
     */
    private record AspectFlight(Aspect aspect, float startX, float startY, long created, long expire) {
    }

    private static final class Notification {
        private final Component text;
        private final Aspect aspect;
        /**
         * expire is mutable because updateNotifications keeps extending it for entries waiting
         * behind the head.
         */
        private long expire;
        private final long created;

        private Notification(Component text, Aspect aspect, long expire, long created) {
            this.text = text;
            this.aspect = aspect;
            this.expire = expire;
            this.created = created;
        }
    }
}
