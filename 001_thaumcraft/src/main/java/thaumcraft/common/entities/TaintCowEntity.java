/*
 * Tainted animal of the taint cow kind. It stays loaded however far players are, and on death it
 * drops taint material on top of the inherited loot.
 */
package thaumcraft.common.entities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Tainted cow that hunts players, villagers and animals and never despawns.
 */
public final class TaintCowEntity extends AbstractTaintedAnimalEntity {
    public TaintCowEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_COW, true, true);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        // False keeps the cow loaded at any distance from players.
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean attackedRecently) {
        super.dropCustomDeathLoot(serverLevel, damageSource, attackedRecently);
        // Runs after the inherited drops, so both sets fall; 3 is the argument dropTaintMaterial
        // takes.
        dropTaintMaterial(3);
    }
}
