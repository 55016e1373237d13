// Stand-in for Minecraft's MagmaCube.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Not an Enemy here, unlike Minecraft's MagmaCube, since this Slime is not one.
 */
public class MagmaCube extends Slime {
    public MagmaCube(EntityType<? extends MagmaCube> type, Level level) {
        super(type, level);
    }
}
