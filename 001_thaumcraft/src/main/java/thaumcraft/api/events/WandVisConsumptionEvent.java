/*
 * Lets listeners reprice or veto a wand's vis cost before it is spent or checked. The constructor
 * snapshots the requested cost twice. requestedCost stays fixed as the original, while cost starts
 * equal to it and can be replaced through setCost. Cancellation comes from ICancellableEvent. This
 * class only stores the consuming and crafting flags as context.
 */
package thaumcraft.api.events;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import thaumcraft.api.aspects.AspectList;

/**
 * Fired before wand vis is consumed or checked. Listeners may adjust the cost or cancel.
 */
public final class WandVisConsumptionEvent extends Event implements ICancellableEvent {
    private final ItemStack wand;
    private final Player player;
    private final AspectList requestedCost;
    private AspectList cost;
    private final boolean consuming;
    private final boolean crafting;

    public WandVisConsumptionEvent(ItemStack wand, Player player, AspectList requestedCost, boolean consuming,
                                   boolean crafting) {
        this.wand = Objects.requireNonNull(wand, "wand");
        this.player = Objects.requireNonNull(player, "player");
        this.requestedCost = Objects.requireNonNull(requestedCost, "requestedCost").copy();
        this.cost = requestedCost.copy();
        this.consuming = consuming;
        this.crafting = crafting;
    }

    public ItemStack wand() { return wand; }
    public Player player() { return player; }
    public AspectList requestedCost() { return requestedCost.copy(); }
    public AspectList cost() { return cost.copy(); }
    /**
     * Stores a copy, so later edits to the caller's list leave the cost unchanged. A null throws
     * NullPointerException.
     */
    public void setCost(AspectList cost) { this.cost = Objects.requireNonNull(cost, "cost").copy(); }
    public boolean consuming() { return consuming; }
    public boolean crafting() { return crafting; }
}
