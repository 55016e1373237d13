/*
 * Thrown projectile that trails wisp and sparkle particles on the client while flying, and on
 * impact explodes on the server and removes itself.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCParticles;

public final class AlumentumEntity extends ThrowableProjectile {
    public AlumentumEntity(EntityType<? extends AlumentumEntity> type, Level level) {
        super(type, level);
    }

    public AlumentumEntity(Level level, LivingEntity owner) {
        super(TCEntityTypes.ALUMENTUM.get(), owner, level);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected double getDefaultGravity() {
        // Lower gravity than the 0.05 of the bottled taint flask, so it arcs farther.
        return 0.03D;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Each tick spawns three rounds of particles: a wisp at the current position, a wisp
            // near the midpoint between the previous and current positions to fill the trail, and
            // a tighter sparkle.
            for (int i = 0; i < 3; ++i) {
                level().addParticle(TCParticles.LEGACY_WISP.get(),
                        getX() + difference(0.3F), getY() + difference(0.3F), getZ() + difference(0.3F),
                        5.0D, 0.3D, 0.02D);
                level().addParticle(TCParticles.LEGACY_WISP.get(),
                        (getX() + xo) * 0.5D + difference(0.3F), (getY() + yo) * 0.5D + difference(0.3F),
                        (getZ() + zo) * 0.5D + difference(0.3F), 5.0D, 0.3D, 0.02D);
                level().addParticle(TCParticles.LEGACY_SPARKLE.get(),
                        getX() + difference(0.1F), getY() + difference(0.1F), getZ() + difference(0.1F),
                        6.0D, 1.5D, 0.0D);
            }
        }
    }

    /**
     * The difference of two uniform floats gives a spread in (-scale, scale) that clusters around
     * zero.
     */
    private double difference(float scale) {
        return (random.nextFloat() - random.nextFloat()) * scale;
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // The explosion happens only on the server and credits the owner; the MOB interaction lets
        // block damage follow the mob-griefing rule.
        if (level() instanceof ServerLevel) {
            level().explode(getOwner(), getX(), getY(), getZ(), 1.66F, Level.ExplosionInteraction.MOB);
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
    }
}
