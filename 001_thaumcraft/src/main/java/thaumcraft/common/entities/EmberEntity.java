/*
 * Keeps the ember's lifetime in ticks, its fiery level and its damage in synced data. configure
 * clamps and sets these values, and loading from NBT goes through configure too. Each tick it
 * first checks the lifetime, spawns a client-side trail, applies drag, and then lets the inherited
 * projectile tick move it and dispatch hits. Both hit handlers discard the ember whatever the
 * outcome.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCParticles;

/**
 * Short-lived, gravity-free fire projectile that ignites what it hits and may
 * set fire to the block it strikes.
 */
public final class EmberEntity extends ThrowableProjectile {
    /**
     * The defaults set in defineSynchedData are 20 ticks, fiery 0 and damage 1.0.
     */
    private static final EntityDataAccessor<Integer> DATA_DURATION =
            SynchedEntityData.defineId(EmberEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FIERY =
            SynchedEntityData.defineId(EmberEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_DAMAGE =
            SynchedEntityData.defineId(EmberEntity.class, EntityDataSerializers.FLOAT);

    public EmberEntity(EntityType<? extends EmberEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public EmberEntity(Level level, LivingEntity owner, float scatter) {
        super(TCEntityTypes.EMBER.get(), owner, level);
        setNoGravity(true);
        // Fired along the owner's look vector at speed 1.0, with scatter as the inaccuracy.
        shoot(owner.getLookAngle().x, owner.getLookAngle().y, owner.getLookAngle().z, 1.0F, scatter);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_DURATION, 20);
        builder.define(DATA_FIERY, 0);
        builder.define(DATA_DAMAGE, 1.0F);
    }

    public void configure(int duration, int fiery, float damage) {
        // Clamps keep the duration at 1 or more, and fiery and damage at 0 or more.
        entityData.set(DATA_DURATION, Math.max(1, duration));
        entityData.set(DATA_FIERY, Math.max(0, fiery));
        entityData.set(DATA_DAMAGE, Math.max(0.0F, damage));
    }

    public int duration() {
        return entityData.get(DATA_DURATION);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        // The lifetime is checked before any movement, so an expired ember never moves or hits.
        // With a duration of 20 it is removed on the tick where tickCount reaches 21.
        if (tickCount > duration()) {
            discard();
            return;
        }
        // Trail particles appear every other tick and only while the squared speed is above 0.01,
        // meaning faster than 0.1 blocks per tick. Each is placed 0.45 of a tick's motion behind
        // the ember with up to ±0.035 of jitter.
        if (level().isClientSide && tickCount > 0 && tickCount % 2 == 0 && getDeltaMovement().lengthSqr() > 0.01D) {
            Vec3 motion = getDeltaMovement();
            level().addParticle(TCParticles.FIREBALL_TRAIL.get(),
                    getX() - motion.x * 0.45D + (random.nextDouble() - 0.5D) * 0.07D,
                    getY() - motion.y * 0.45D + (random.nextDouble() - 0.5D) * 0.07D,
                    getZ() - motion.z * 0.45D + (random.nextDouble() - 0.5D) * 0.07D,
                    0.0D, 0.0D, 0.0D);
        }
        // Short-lived embers lose 5% of their speed per tick and longer ones lose 2.5%. At 0.95,
        // about 36% of the starting speed is left after 20 ticks.
        double drag = duration() <= 20 ? 0.95D : 0.975D;
        setDeltaMovement(getDeltaMovement().scale(drag));
        if (onGround()) setDeltaMovement(getDeltaMovement().scale(0.66D));
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (!level().isClientSide && hit.getEntity() != getOwner() && !hit.getEntity().fireImmune()
                && hit.getEntity().hurt(fireballDamage(), entityData.get(DATA_DAMAGE))) {
            hit.getEntity().igniteForSeconds(3 + entityData.get(DATA_FIERY));
        }
        // The ember is discarded on any entity hit, including the owner, on both client and
        // server.
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        // The chance is 2.5% per fiery level: fiery 4 gives 10%, and fiery 0 never lights fire.
        if (!level().isClientSide && random.nextFloat() < 0.025F * entityData.get(DATA_FIERY)) {
            BlockPos pos = hit.getBlockPos().relative(hit.getDirection());
            // Fire goes in the air cell next to the struck face, and only when the owner is a
            // player allowed to use items there; embers with any other owner never place fire.
            if (level().getBlockState(pos).isAir() && getOwner() instanceof Player player
                    && level().mayInteract(player, pos) && player.mayUseItemAt(pos, hit.getDirection(), ItemStack.EMPTY)) {
                level().setBlock(pos, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        discard();
    }

    private DamageSource fireballDamage() {
        Registry<DamageType> registry = level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
        Entity owner = getOwner();
        Holder.Reference<DamageType> type = registry.getHolderOrThrow(
                owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL);
        return new DamageSource(type, this, owner == null ? this : owner);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Incoming damage never affects the ember.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Duration", duration());
        tag.putInt("Fiery", entityData.get(DATA_FIERY));
        tag.putFloat("Damage", entityData.get(DATA_DAMAGE));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing Duration falls back to 20 and missing Damage to 1.0, while a missing Fiery
        // reads as 0. All three pass through configure's clamps.
        configure(tag.contains("Duration") ? tag.getInt("Duration") : 20,
                tag.getInt("Fiery"),
                tag.contains("Damage") ? tag.getFloat("Damage") : 1.0F);
    }
}
