/*
 * Draws a textured boss bar for a single living Celestial boss. The crosshair target is chosen
 * first, otherwise the nearest boss within 128 blocks. A static table, keyed by boss kind, holds
 * each texture's size, the part of it that is visible, and where the health bar lies inside it. A
 * game-bus handler cancels any vanilla boss bar whose title equals the name of a living Celestial
 * boss within 256 blocks, so the same boss does not get two bars.
 */
package thaumcraft.celestial.client;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

import thaumcraft.celestial.CelestialThaumaturgy;
import thaumcraft.celestial.common.entity.CelestialBossEntity;

@EventBusSubscriber(modid = CelestialThaumaturgy.MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class CelestialBossHud {
    /**
     * visibleHeight is how many texture rows are drawn. alphaLeft and alphaWidth bound the
     * horizontal region used for centring. The bar fields are offsets and sizes relative to the
     * art's top-left corner.
     */
    private record Art(ResourceLocation texture, int textureWidth, int textureHeight, int visibleHeight,
                       int alphaLeft, int alphaWidth, int barX, int barY, int barWidth, int barHeight) {
    }

    /**
     * render reads the entry for each boss's kind, so every kind it can meet needs a put call
     * here.
     */
    private static final EnumMap<CelestialBossEntity.Kind, Art> ART = new EnumMap<>(CelestialBossEntity.Kind.class);

    static {
        // The arguments are: texture width and height, visible height, alphaLeft, alphaWidth,
        // barX, barY, barWidth, barHeight.
        put(CelestialBossEntity.Kind.AKAZA, 256, 256, 46, 1, 254, 37, 19, 182, 5);
        put(CelestialBossEntity.Kind.CELESTIAL_DRAGON, 256, 256, 57, 2, 249, 37, 17, 182, 5);
        put(CelestialBossEntity.Kind.PIGLIN_GLUTTON, 223, 50, 46, 3, 220, 4, 11, 217, 6);
        put(CelestialBossEntity.Kind.DECEPTOR, 250, 50, 22, 0, 192, 2, 12, 188, 5);
        put(CelestialBossEntity.Kind.ENCHANTER, 250, 50, 25, 0, 192, 2, 12, 188, 5);
        put(CelestialBossEntity.Kind.DIMMER_SISTER, 250, 50, 25, 0, 202, 5, 12, 192, 5);
    }

    private CelestialBossHud() {
    }

    private static void put(CelestialBossEntity.Kind kind, int textureWidth, int textureHeight, int visibleHeight,
                            int alphaLeft, int alphaWidth, int barX, int barY, int barWidth, int barHeight) {
        // The texture file name comes from the kind's id field.
        ART.put(kind, new Art(ResourceLocation.fromNamespaceAndPath(CelestialThaumaturgy.MODID,
                "textures/gui/boss_bars/" + kind.id + ".png"), textureWidth, textureHeight, visibleHeight,
                alphaLeft, alphaWidth, barX, barY, barWidth, barHeight));
    }

    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        // The search covers a box 128 blocks out on every side of the player, keeps only living
        // entities and sorts them nearest first.
        List<CelestialBossEntity> bosses = mc.level.getEntitiesOfClass(CelestialBossEntity.class,
                        mc.player.getBoundingBox().inflate(128.0),
                        Entity::isAlive).stream()
                .sorted(Comparator.comparingDouble(mc.player::distanceToSqr))
                .toList();
        // A boss under the crosshair wins even if it is farther away; otherwise the nearest one is
        // used.
        CelestialBossEntity selected = mc.hitResult instanceof EntityHitResult hit
                && hit.getEntity() instanceof CelestialBossEntity boss && boss.isAlive()
                ? boss : bosses.isEmpty() ? null : bosses.getFirst();
        if (selected == null) return;
        // The list is cut down to the chosen boss, so the loop below draws a single bar starting
        // at y 8.
        bosses = List.of(selected);
        int y = 8;
        for (CelestialBossEntity boss : bosses) {
            Art art = ART.get(boss.kind());
            // This centres the visible region, not the whole texture. For example, Akaza on a
            // 480-wide screen gives (480 - 254) / 2 - 1 = 112.
            int x = (graphics.guiWidth() - art.alphaWidth) / 2 - art.alphaLeft;
            // Health is scaled to barWidth, rounded and clamped to the range 0 to barWidth. For
            // example, 50 of 200 health on a 182 px bar gives 45.5, which rounds to 46.
            int fill = Math.max(0, Math.min(art.barWidth, Math.round(art.barWidth * boss.getHealth() / boss.getMaxHealth())));
            int barX = x + art.barX;
            int barY = y + art.barY;
            // A dark backing covers the full bar. The coloured fill is inset by 1 px on each side
            // and is drawn only when fill exceeds 2, so its width stays positive.
            graphics.fill(barX, barY, barX + art.barWidth, barY + art.barHeight, 0xE8100712);
            if (fill > 2) graphics.fill(barX + 1, barY + 1, barX + fill - 1, barY + art.barHeight - 1, color(boss.kind()));
            // The frame art is drawn after the bar so that it sits on top of it.
            graphics.blit(art.texture, x, y, art.textureWidth, art.visibleHeight, 0.0F, 0.0F,
                    art.textureWidth, art.visibleHeight, art.textureWidth, art.textureHeight);
            Component name = boss.getDisplayName();
            int nameX = (graphics.guiWidth() - mc.font.width(name)) / 2;
            graphics.drawString(mc.font, name, nameX, y + 1, 0xFFFFFFFF, true);
            // Each bar takes at least 34 px of height.
            y += Math.max(34, art.visibleHeight + 2);
        }
    }

    @SubscribeEvent
    public static void suppressVanillaBars(CustomizeGuiOverlayEvent.BossEventProgress event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        String title = event.getBossEvent().getName().getString();
        boolean celestial = mc.level.getEntitiesOfClass(CelestialBossEntity.class,
                        mc.player.getBoundingBox().inflate(256.0), LivingEntity::isAlive).stream()
                .anyMatch(boss -> boss.getDisplayName().getString().equals(title));
        if (celestial) event.setCanceled(true);
    }

    /**
     * Opaque ARGB fill colour for each kind's health bar.
     */
    private static int color(CelestialBossEntity.Kind kind) {
        return switch (kind) {
            case AKAZA -> 0xFF2FC8FF;
            case CELESTIAL_DRAGON -> 0xFF2DE0EF;
            case PIGLIN_GLUTTON -> 0xFFFFB51B;
            case DECEPTOR -> 0xFFE32636;
            case ENCHANTER -> 0xFFC03BFF;
            case DIMMER_SISTER -> 0xFFF4F2FF;
        };
    }
}
