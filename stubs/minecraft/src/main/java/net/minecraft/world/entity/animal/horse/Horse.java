// Stand-in for Minecraft's Horse.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Extends Animal directly, unlike Minecraft, where Horse extends AbstractHorse.
 */
public class Horse extends Animal {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }
}
