// Stand-in for Minecraft's GameEvent: named world events that sculk sensors and the like hear (none listen here).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(String name, int notificationRadius) {
    public static final Holder<GameEvent> DRINK = Holder.direct(new GameEvent("drink", 16));
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent("entity_place", 16));
}
