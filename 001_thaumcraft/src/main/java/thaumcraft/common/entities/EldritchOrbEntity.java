/*
 * Projectile without gravity, fired by the guardian, that bursts on its first hit and otherwise
 * removes itself after about 100 ticks. The burst runs once on the server. It hurts and weakens
 * nearby living entities that are not undead, then broadcasts event 16 so clients show a cloud of
 * wisp particles. The age and burst state are saved with the entity so that a reloaded orb keeps
 * them.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCParticles;

public final class EldritchOrbEntity extends ThrowableProjectile {
    /**
     * Counts the ticks this orb has been alive. explode sets it to 100 so the orb is removed on
     * the next tick.
     */
    private int age;
    /**
     * Set by the first explode so that later hits or calls do nothing.
     */
    private boolean burst;

    public EldritchOrbEntity(EntityType<? extends EldritchOrbEntity> entityType, Level level) {
        super(entityType, level);
        setNoGravity(true);
    }

    public EldritchOrbEntity(Level level, LivingEntity owner) {
        this(TCEntityTypes.ELDRITCH_ORB.get(), level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.15D, owner.getZ());
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // After a burst, age goes from 100 to 101 here, so the orb is discarded one tick after it
        // explodes.
        age++;
        if (age > 100) {
            discard();
        }
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        explode();
    }

    public void explode() {
        // Needs the server level and a living owner, because the damage is based on the owner's
        // attack damage. Without an owner the orb never bursts and just runs out its age.
        if (burst || !(level() instanceof ServerLevel serverLevel) || !(getOwner() instanceof LivingEntity owner)) {
            return;
        }
        burst = true;
        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.0D),
                entity -> entity != owner && !entity.getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD))) {
            // Deals two-thirds of the owner's attack damage as indirect magic, so 6 attack damage
            // gives about 4. It also adds Weakness for 160 ticks, which is 8 seconds.
            target.hurt(damageSources().indirectMagic(this, owner), (float) owner.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.666F);
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0));
        }
        serverLevel.playSound(null, blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 0.5F,
                2.6F + (random.nextFloat() - random.nextFloat()) * 0.8F);
        age = 100;
        level().broadcastEntityEvent(this, (byte) 16);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 16) {
            // Spreads 30 wisp particles up to 0.3 blocks around the orb on each axis.
            for (int i = 0; i < 30; i++) {
                float dx = (random.nextFloat() - random.nextFloat()) * 0.3F;
                float dy = (random.nextFloat() - random.nextFloat()) * 0.3F;
                float dz = (random.nextFloat() - random.nextFloat()) * 0.3F;
                level().addParticle(TCParticles.LEGACY_WISP.get(), getX() + dx, getY() + dy, getZ() + dz, 5.0D, 0.3D, 0.02D);
            }
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
        tag.putBoolean("Burst", burst);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        age = tag.getInt("Age");
        burst = tag.getBoolean("Burst");
    }
}
