// Stand-in for Minecraft's ThrownExperienceBottle: the thrown bottle o' enchanting entity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrownExperienceBottle extends ThrowableProjectile {
    public ThrownExperienceBottle(EntityType<? extends ThrownExperienceBottle> type, Level level) {
        super(type, level);
    }
}
