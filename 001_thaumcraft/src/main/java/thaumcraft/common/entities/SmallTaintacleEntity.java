/*
 * A short-lived taintacle that grants no experience and drops no custom death loot. It hurts
 * itself with magic damage once a countdown of server AI steps runs out, and the remaining count
 * is saved.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class SmallTaintacleEntity extends TaintacleEntity {
    /**
     * Counts down once per server AI step; the default of 200 is also used when loading data that
     * has no value.
     */
    private int lifetime = 200;

    public SmallTaintacleEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINTACLE_SMALL);
        this.xpReward = 0;
    }

    public int getLifetime() {
        return this.lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        --this.lifetime;
        if (this.lifetime <= 0) {
            // The count keeps falling below zero, so this 10-point hit repeats on every step until
            // the entity dies.
            this.hurt(this.damageSources().magic(), 10.0F);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Lifetime", this.lifetime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.lifetime = tag.contains("Lifetime") ? tag.getInt("Lifetime") : 200;
    }
}
