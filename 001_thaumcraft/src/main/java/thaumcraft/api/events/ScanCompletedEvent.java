/*
 * Delivers a completed scan to bus listeners as a read-only snapshot. The constructor copies the
 * display name and both aspect lists, and the getters for those three hand out fresh copies, so
 * neither the firer nor any listener can change what the others see.
 */
package thaumcraft.api.events;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

import thaumcraft.api.aspects.AspectList;

/**
 * Fired after a scan completes. Aspect lists are defensively copied.
 */
public final class ScanCompletedEvent extends Event {
    private final Player player;
    private final String scanKey;
    private final Component displayName;
    private final AspectList displayedAspects;
    private final AspectList rewardAspects;

    public ScanCompletedEvent(Player player, String scanKey, Component displayName, AspectList displayedAspects,
                              AspectList rewardAspects) {
        this.player = Objects.requireNonNull(player, "player");
        this.scanKey = Objects.requireNonNull(scanKey, "scanKey");
        this.displayName = Objects.requireNonNull(displayName, "displayName").copy();
        // A null list becomes an empty AspectList, so these getters never return null. Only
        // player, key and name are mandatory.
        this.displayedAspects = displayedAspects == null ? new AspectList() : displayedAspects.copy();
        this.rewardAspects = rewardAspects == null ? new AspectList() : rewardAspects.copy();
    }

    public Player player() { return player; }
    public String scanKey() { return scanKey; }
    public Component displayName() { return displayName.copy(); }
    public AspectList displayedAspects() { return displayedAspects.copy(); }
    public AspectList rewardAspects() { return rewardAspects.copy(); }
}
