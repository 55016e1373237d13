/*
 * Keeps one client-side skill notice in static fields. show sets it, tick counts it down once per
 * client tick, and render draws it until the display timer runs out. Skill ids 0 to 4 pick their
 * own icon and name key. Any other id falls back to a default icon and the blade's item name.
 */
package thaumcraft.celestial.client;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.celestial.CelestialThaumaturgy;

/**
 * Short-lived HUD notice showing activation and cooldown feedback for
 * the Celestial blade skills.
 */
public final class AstralSkillHud {
    /**
     * A value of -1 means nothing has been shown yet, and render draws nothing while it is
     * negative.
     */
    private static int skill = -1;
    /**
     * Cooldown in ticks; render turns it into seconds at 20 ticks per second.
     */
    private static int remainingTicks;
    /**
     * Lifetime of the notice, which also drives its fade-out.
     */
    private static int displayTicks;
    private static boolean activated;

    private AstralSkillHud() {
    }

    /**
     * A negative cooldown is clamped to 0. A successful cast stays on screen for 36 ticks and a
     * refusal for 30.
     */
    public static void show(int id, int cooldown, boolean success) {
        skill = id;
        remainingTicks = Math.max(0, cooldown);
        activated = success;
        displayTicks = success ? 36 : 30;
    }

    /**
     * Both counters stop at zero, so calling this while idle is harmless.
     */
    public static void tick() {
        if (displayTicks > 0) displayTicks--;
        if (remainingTicks > 0) remainingTicks--;
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (displayTicks <= 0 || skill < 0 || minecraft.player == null || minecraft.options.hideGui) return;

        ResourceLocation icon = icon(skill);
        Component name = Component.translatable(nameKey(skill));
        Component text;
        // A success with no cooldown left shows "charging", a success with cooldown shows "cast",
        // and a refusal shows the seconds left. For example, 30 ticks gives "1.5".
        if (activated && remainingTicks == 0) {
            text = Component.translatable("hud.thaumcraftcelestial.skill.charging", name);
        } else if (activated) {
            text = Component.translatable("hud.thaumcraftcelestial.skill.cast", name);
        } else {
            text = Component.translatable("hud.thaumcraftcelestial.skill.cooldown", name,
                    String.format(Locale.ROOT, "%.1f", remainingTicks / 20.0D));
        }

        int width = minecraft.font.width(text);
        // The box holds a 20 px icon and a 4 px gap before the text. It is centred horizontally
        // and sits 70 px above the bottom of the screen.
        int boxWidth = 24 + width;
        int x = (graphics.guiWidth() - boxWidth) / 2;
        int y = graphics.guiHeight() - 70;
        // Opacity is displayTicks times 18, capped at 220. It stays at 220 while 13 or more ticks
        // remain; at 5 ticks it is 90.
        int alpha = Math.min(220, displayTicks * 18);
        // The alpha goes into the top byte over a fixed dark RGB colour.
        graphics.fill(x - 4, y - 3, x + boxWidth + 4, y + 21 + 2, (alpha << 24) | 0x120e21);
        // The whole 64x64 texture is scaled down into a 20x20 square.
        graphics.blit(icon, x, y, 20, 20, 0.0F, 0.0F, 64, 64, 64, 64);
        graphics.drawString(minecraft.font, text, x + 24, y + 6, 0xFFF1D5FF, true);
    }

    private static ResourceLocation icon(int id) {
        String name = switch (id) {
            case 3 -> "icon_torrent";
            case 2 -> "icon_vault";
            case 4 -> "icon_windbound_fury";
            case 0 -> "icon_dancing_blade";
            case 1 -> "icon_cloudpiercer";
            default -> "icon_gale_slash";
        };
        return ResourceLocation.fromNamespaceAndPath(CelestialThaumaturgy.MODID,
                "textures/gui/gale_skills/" + name + ".png");
    }

    private static String nameKey(int id) {
        return switch (id) {
            case 3 -> "skill.thaumcraftcelestial.torrent";
            case 2 -> "skill.thaumcraftcelestial.vault";
            case 4 -> "skill.thaumcraftcelestial.windbound_fury";
            case 0 -> "skill.thaumcraftcelestial.dancing_blade";
            case 1 -> "skill.thaumcraftcelestial.cloudpiercer";
            default -> "item.thaumcraftcelestial.astral_blade";
        };
    }
}
