// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns of a player, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Minecraft's, this stub has no hooks that run when a cooldown starts or ends.
 */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    /** Fraction of the cooldown still left (0 when none). */
    public float getCooldownPercent(Item item, float partialTick) {
        int[] window = cooldowns.get(item);
        if (window == null) {
            return 0.0F;
        }
        float total = window[1] - window[0];
        float left = window[1] - (tickCount + partialTick);
        return Math.clamp(left / total, 0.0F, 1.0F);
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(window -> window[1] <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
    }

    public void removeCooldown(Item item) {
        cooldowns.remove(item);
    }
}
