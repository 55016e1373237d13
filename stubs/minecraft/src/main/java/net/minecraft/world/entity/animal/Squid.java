// Stand-in for Minecraft's Squid.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Extends PathfinderMob directly, unlike Minecraft's Squid, a water-animal subclass.
 */
public class Squid extends PathfinderMob {
    public Squid(EntityType<? extends Squid> type, Level level) {
        super(type, level);
    }
}
