/*
 * A tainted pig that gets 2 armor, never despawns by distance, and adds a taint material drop to
 * its normal death loot.
 */
package thaumcraft.common.entities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public final class TaintPigEntity extends AbstractTaintedAnimalEntity {
    public TaintPigEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_PIG, true, true);
        // The armor attribute may be absent, so it is checked before its base value is set.
        if (getAttribute(Attributes.ARMOR) != null) {
            getAttribute(Attributes.ARMOR).setBaseValue(2.0D);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean attackedRecently) {
        super.dropCustomDeathLoot(serverLevel, damageSource, attackedRecently);
        // Passes 3 to the parent's shared taint material drop, after the inherited loot has
        // dropped.
        dropTaintMaterial(3);
    }
}
