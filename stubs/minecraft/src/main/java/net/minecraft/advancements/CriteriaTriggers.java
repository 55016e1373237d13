// Stand-in for Minecraft's CriteriaTriggers: the built-in advancement triggers the mods fire.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ConsumeItemTrigger;

public final class CriteriaTriggers {
    public static final ConsumeItemTrigger CONSUME_ITEM = new ConsumeItemTrigger();

    private CriteriaTriggers() {
    }
}
