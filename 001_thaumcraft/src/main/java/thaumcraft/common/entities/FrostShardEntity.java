/*
 * Ice projectile whose damage lives in synced entity data, so clients can read it and it is
 * written to and read back from the save tag. A hit deals that damage and, only if the hurt call
 * succeeds, applies slowness. The shard is then discarded on the server.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Shard of ice: hurts what it hits for its damage and slows it; its size on screen follows the
 * damage, so the damage is synced.
 */
public final class FrostShardEntity extends ThrowableProjectile {
    /**
     * Synced float read through getDamage; no setter is shown here, so values other than the
     * default come from the save tag.
     */
    private static final EntityDataAccessor<Float> DATA_DAMAGE = SynchedEntityData.defineId(FrostShardEntity.class, EntityDataSerializers.FLOAT);

    public FrostShardEntity(EntityType<? extends FrostShardEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Default damage of 5 for any shard not given a value by its save data.
        builder.define(DATA_DAMAGE, 5.0F);
    }

    public float getDamage() {
        return entityData.get(DATA_DAMAGE);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // hurt returns false when the hit is refused, such as during invulnerability, and then no
        // slowness is added.
        if (hit.getEntity().hurt(damageSources().thrown(this, getOwner()), getDamage())
                && hit.getEntity() instanceof LivingEntity living) {
            // 60 ticks is three seconds; amplifier 1 is Slowness II.
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), getOwner());
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (!level().isClientSide) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", getDamage());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key leaves the default of 5 in place.
        if (tag.contains("Damage")) {
            entityData.set(DATA_DAMAGE, tag.getFloat("Damage"));
        }
    }
}
