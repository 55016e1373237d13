/*
 * Reports a finished warp change to bus listeners as immutable values: which warp kind changed,
 * the delta asked for, the delta applied, and the totals before and after.
 */
package thaumcraft.api.events;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * Fired after a player's warp value changes.
 */
public final class WarpChangedEvent extends Event {
    public enum WarpType { PERMANENT, TEMPORARY, STICKY }

    private final Player player;
    private final WarpType type;
    /**
     * No relation between the two deltas and the two amounts is checked here, so the constructor
     * keeps whatever the firer passes.
     */
    private final int requestedDelta;
    private final int appliedDelta;
    private final int previousAmount;
    private final int currentAmount;

    public WarpChangedEvent(Player player, WarpType type, int requestedDelta, int appliedDelta,
                            int previousAmount, int currentAmount) {
        this.player = Objects.requireNonNull(player, "player");
        // A null type throws NullPointerException, so the type getter never returns null.
        this.type = Objects.requireNonNull(type, "type");
        this.requestedDelta = requestedDelta;
        this.appliedDelta = appliedDelta;
        this.previousAmount = previousAmount;
        this.currentAmount = currentAmount;
    }

    public Player player() { return player; }
    public WarpType type() { return type; }
    public int requestedDelta() { return requestedDelta; }
    public int appliedDelta() { return appliedDelta; }
    public int previousAmount() { return previousAmount; }
    public int currentAmount() { return currentAmount; }
}
