// Stand-in for Minecraft's Ocelot.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Empty body: no goals or trust, unlike Minecraft's Ocelot.
 */
public class Ocelot extends Animal {
    public Ocelot(EntityType<? extends Ocelot> type, Level level) {
        super(type, level);
    }
}
