/*
 * A bobber thrown by a golem toward a target block, which lives only while its owner keeps
 * fishing. The constructor sets the start position and a lobbed launch velocity. Each tick checks
 * the owner, applies water buoyancy or gravity, moves and then applies drag. The owner is held as
 * a synced entity id and looked up on demand through owner().
 */
package thaumcraft.common.entities.golem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.registry.TCEntityTypes;

public final class GolemBobberEntity extends Entity {
    /**
     * Owner entity id, synced so that clients can look it up too; it defaults to 0 until set.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.defineId(GolemBobberEntity.class, EntityDataSerializers.INT);

    public GolemBobberEntity(EntityType<? extends GolemBobberEntity> type, Level level) {
        super(type, level);
    }

    public GolemBobberEntity(ServerLevel level, ThaumcraftGolemEntity owner, BlockPos target) {
        this(TCEntityTypes.GOLEM_BOBBER.get(), level);
        this.entityData.set(DATA_OWNER, owner.getId());
        setPos(owner.getX(), owner.getEyeY() - 0.4D, owner.getZ());
        // The aim point is 0.4 above the block centre. Velocity is 10% of the offset plus an
        // upward lift of sqrt(distance) * 0.08; for a target 16 blocks away that is about 1.6 per
        // tick forward and 0.32 extra upward.
        Vec3 targetVector = Vec3.atCenterOf(target).add(0.0D, 0.4D, 0.0D)
                .subtract(position());
        double distance = targetVector.length();
        setDeltaMovement(targetVector.x * 0.1D,
                targetVector.y * 0.1D + Math.sqrt(distance) * 0.08D,
                targetVector.z * 0.1D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, 0);
    }

    public ThaumcraftGolemEntity owner() {
        Entity entity = level().getEntity(this.entityData.get(DATA_OWNER));
        // Returns null when the id matches no entity or an entity that is not a golem, and tick
        // treats that as a lost owner.
        return entity instanceof ThaumcraftGolemEntity golem ? golem : null;
    }

    @Override
    public void tick() {
        super.tick();
        ThaumcraftGolemEntity owner = owner();
        // Core 11 is the fishing core.
        if (owner == null || !owner.isAlive() || owner.getCore() != 11
                || distanceToSqr(owner) > 1024.0D
                || this.tickCount > 4000) {
            // 1024 is 32 squared, so the bobber is dropped beyond 32 blocks from its owner or
            // after 4000 ticks.
            discard();
            return;
        }
        boolean inWater = level().getFluidState(blockPosition()).is(FluidTags.WATER);
        Vec3 motion = getDeltaMovement();
        if (inWater) {
            double surface = blockPosition().getY()
                    + level().getFluidState(blockPosition()).getHeight(level(), blockPosition());
            // Damps motion by 10% and pulls toward the fluid surface in proportion to depth, so
            // the bobber floats and settles there.
            motion = motion.multiply(0.9D, 0.9D, 0.9D)
                    .add(0.0D, (surface - getY()) * 0.0615D, 0.0D);
            // The splash sound and particles happen only on the server, on about one tick in 50.
            if (!level().isClientSide && this.random.nextInt(50) == 0
                    && level() instanceof ServerLevel server) {
                playSound(SoundEvents.FISHING_BOBBER_SPLASH, 0.15F, 1.0F);
                server.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.1D,
                        getZ(), 2, 0.1D, 0.0D, 0.1D, 0.0D);
            }
        } else {
            motion = motion.add(0.0D, -0.03D, 0.0D);
        }
        setDeltaMovement(motion);
        move(MoverType.SELF, motion);
        // Drag is applied after the move, so the next tick starts from the slowed motion.
        setDeltaMovement(getDeltaMovement().scale(0.92D));
        // Out of water, landing on the ground or hitting a wall ends the cast.
        if (!inWater && (onGround() || horizontalCollision)) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Owner", this.entityData.get(DATA_OWNER));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_OWNER, tag.getInt("Owner"));
    }
}
