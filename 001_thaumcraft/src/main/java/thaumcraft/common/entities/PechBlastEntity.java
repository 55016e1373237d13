/*
 * Pech frost blast carrying strength, duration and nightshade values given by its caster. These
 * values are plain fields, not synced, that only matter on the server where hits are resolved, and
 * they are saved with the entity. It flies without gravity, lives at most 100 ticks, and on an
 * entity hit deals scaled magic damage and effects before being discarded.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import thaumcraft.common.registry.TCEntityTypes;

/**
 * Frost blast cast by pech mages: magic damage of 2 plus 2 per strength and slowness for two
 * seconds plus one per duration step; a nightshade blast also poisons.
 */
public final class PechBlastEntity extends ThrowableProjectile {
    private int strength;
    /**
     * Each step adds 20 ticks to the effect length.
     */
    private int duration;
    private boolean nightshade;

    public PechBlastEntity(EntityType<? extends PechBlastEntity> type, Level level) {
        super(type, level);
    }

    public PechBlastEntity(Level level, LivingEntity owner, int strength, int duration, boolean nightshade) {
        super(TCEntityTypes.PECH_BLAST.get(), owner, level);
        this.strength = strength;
        this.duration = duration;
        this.nightshade = nightshade;
    }

    /**
     * No gravity, so the blast travels straight.
     */
    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // Discarded on the server after tick 100, five seconds.
        if (!level().isClientSide && tickCount > 100) {
            discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        // Example: strength 1 and duration 2 give 2 + 2 = 4 damage and 40 + 40 = 80 ticks of
        // Slowness II.
        if (target.hurt(damageSources().indirectMagic(this, getOwner()), 2.0F + strength * 2.0F)
                && target instanceof LivingEntity living) {
            // Effects are only added when hurt succeeds; poison shares the slowness length and
            // amplifier.
            int ticks = 40 + duration * 20;
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, strength), getOwner());
            if (nightshade) {
                living.addEffect(new MobEffectInstance(MobEffects.POISON, ticks, strength), getOwner());
            }
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // The entity hit is handled inside super before the blast is removed.
        super.onHit(hit);
        if (!level().isClientSide) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Strength", strength);
        tag.putInt("Duration", duration);
        tag.putBoolean("Nightshade", nightshade);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        strength = tag.getInt("Strength");
        duration = tag.getInt("Duration");
        nightshade = tag.getBoolean("Nightshade");
    }
}
