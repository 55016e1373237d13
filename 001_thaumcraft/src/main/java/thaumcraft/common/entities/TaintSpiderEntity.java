/*
 * A small tainted spider that climbs any wall it runs into, tracks targets from 12 blocks, gives 2
 * experience, and adds a taint material drop on death.
 */
package thaumcraft.common.entities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public final class TaintSpiderEntity extends AbstractTaintedAnimalEntity {
    public TaintSpiderEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_SPIDER, false, false);
        // Set after the parent constructor, so it overrides whatever experience value the parent
        // assigned.
        this.xpReward = 2;
    }

    @Override
    protected void applySpecializedAttributes() {
        // The parent's attributes are applied first; only the follow range is then replaced with
        // 12.
        super.applySpecializedAttributes();
        if (getAttribute(Attributes.FOLLOW_RANGE) != null) {
            getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(12.0D);
        }
    }

    @Override
    public boolean onClimbable() {
        // Pressing against any block horizontally counts as being on a ladder, which lets it climb
        // walls.
        return horizontalCollision;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean attackedRecently) {
        super.dropCustomDeathLoot(serverLevel, damageSource, attackedRecently);
        // Passes 6 to the parent's shared taint material drop, after the inherited loot has
        // dropped.
        dropTaintMaterial(6);
    }
}
