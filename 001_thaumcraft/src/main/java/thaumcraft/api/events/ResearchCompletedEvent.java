/*
 * Carries one finished research entry on the event bus as immutable values: the player, the entry
 * key and whether a notification was asked for.
 */
package thaumcraft.api.events;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Fired after a player finishes a research entry.
 */
public final class ResearchCompletedEvent extends Event {
    private final Player player;
    private final String researchKey;
    private final boolean notificationRequested;

    public ResearchCompletedEvent(Player player, String researchKey, boolean notificationRequested) {
        // Player and key are required, and a null throws NullPointerException naming the argument,
        // so listeners never see null here.
        this.player = Objects.requireNonNull(player, "player");
        this.researchKey = Objects.requireNonNull(researchKey, "researchKey");
        this.notificationRequested = notificationRequested;
    }

    public Player player() { return player; }
    public String researchKey() { return researchKey; }
    public boolean notificationRequested() { return notificationRequested; }
}
