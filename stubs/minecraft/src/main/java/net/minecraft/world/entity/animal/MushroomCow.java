// Stand-in for Minecraft's MushroomCow.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Keeps no mushroom variant, unlike Minecraft's MushroomCow.
 */
public class MushroomCow extends Cow {
    public MushroomCow(EntityType<? extends MushroomCow> type, Level level) {
        super(type, level);
    }
}
