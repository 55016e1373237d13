// Stand-in for Minecraft's EnderDragon.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Does not implement Enemy, unlike Minecraft's EnderDragon.
 */
public class EnderDragon extends Mob {
    private final net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager phaseManager =
            new net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager();
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
    }

    public net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager getPhaseManager() {
        return phaseManager;
    }
}
