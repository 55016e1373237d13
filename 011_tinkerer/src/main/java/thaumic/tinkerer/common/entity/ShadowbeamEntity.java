/*
 * Simulates a whole shadowbeam shot on the server in one call: fire builds a beam near the owner's
 * eyes and ticks it in a loop until it is removed. Each tick puts the stored movement vector on
 * the entity before the projectile superclass moves it and dispatches hits. Block hits reflect
 * that vector and count a bounce, while entity hits count an impact and deal damage. Positions
 * from the third step on are collected as sparkles, and the counts and positions are packed into a
 * TraceResult once the beam expires.
 */
package thaumic.tinkerer.common.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import thaumic.tinkerer.common.registry.TTEntityTypes;

/** Server-side bouncing beam that is traced to completion in a single call. */
public final class ShadowbeamEntity extends ThrowableProjectile {
    public static final int LEGACY_POTENCY = 0;
    public static final float LEGACY_DAMAGE = 8.0F;
    public static final int MAX_STEPS = 300;
    public static final int INITIAL_PARTICLE_OFFSET = 2;
    private static final double LEGACY_SPEED = 0.15D;
    private static final double LEGACY_HEADING_BIAS = 0.007499999832361937D;

    /**
     * Capacity 298 matches what a full run records: one position for each step from 3 through 300.
     */
    private final List<Vec3> sparklePositions = new ArrayList<>(MAX_STEPS - INITIAL_PARTICLE_OFFSET);
    private Vec3 movementVector = Vec3.ZERO;
    private int completedSteps;
    private int bounceCount;
    private int entityImpactCount;

    public ShadowbeamEntity(EntityType<? extends ShadowbeamEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    private ShadowbeamEntity(ServerLevel level, Player owner, Vec3 heading) {
        super(TTEntityTypes.SHADOWBEAM.get(), owner, level);
        this.setNoGravity(true);
        double yawRadians = Math.toRadians(owner.getYRot());
        // The start point is shifted 0.16 blocks against the cosine and sine of the owner's yaw,
        // and sits 0.1 below eye height.
        this.setPos(owner.getX() - Math.cos(yawRadians) * 0.16D, owner.getEyeY() - 0.1D,
                owner.getZ() - Math.sin(yawRadians) * 0.16D);
        // A heading with squared length below 1e-12 cannot be normalized usefully, so the owner's
        // look direction is used instead.
        Vec3 normalizedHeading = heading.lengthSqr() < 1.0E-12D ? owner.getLookAngle() : heading.normalize();
        // The bias is added after normalizing, so the final speed is close to LEGACY_SPEED but not
        // exactly it.
        this.movementVector = normalizedHeading
                .add(LEGACY_HEADING_BIAS, LEGACY_HEADING_BIAS, LEGACY_HEADING_BIAS)
                .scale(LEGACY_SPEED);
        this.setDeltaMovement(this.movementVector);
    }

    /** Simulates a server-side shot until it expires and returns its trace. */
    public static TraceResult fire(ServerLevel level, Player owner) {
        return fire(level, owner, owner.getLookAngle());
    }

    public static TraceResult fire(ServerLevel level, Player owner, Vec3 heading) {
        ShadowbeamEntity beam = new ShadowbeamEntity(level, owner, heading);
        // The loop ends because tick discards the beam once completedSteps reaches MAX_STEPS, or
        // on the first tick if the level or owner check fails.
        while (!beam.isRemoved()) {
            beam.tick();
        }
        return new TraceResult(beam.completedSteps, beam.bounceCount, beam.entityImpactCount, List.copyOf(beam.sparklePositions));
    }

    public int potency() {
        return LEGACY_POTENCY;
    }

    public int bounces() {
        return this.bounceCount;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        // A beam made through the public constructor has no player owner, so it is discarded on
        // its first tick without moving.
        if (!(this.level() instanceof ServerLevel) || !(this.getOwner() instanceof Player)) {
            this.discard();
            return;
        }
        // Movement is driven by the tracked vector rather than vanilla projectile physics.
        this.setDeltaMovement(this.movementVector);
        super.tick();
        this.completedSteps++;
        // Steps 1 and 2 record nothing, so the first sparkle is at step 3.
        if (this.completedSteps > INITIAL_PARTICLE_OFFSET) {
            this.sparklePositions.add(this.position());
        }
        if (this.completedSteps >= MAX_STEPS) {
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        return target != this.getOwner() && super.canHitEntity(target);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        if (!(this.level() instanceof ServerLevel server) || !(this.getOwner() instanceof Player owner) || target == owner) {
            return;
        }
        // The impact is counted before the PvP check, so hitting a player while PvP is off still
        // raises entityImpacts without dealing damage.
        this.entityImpactCount++;
        if (target instanceof Player && !server.getServer().isPvpAllowed()) {
            return;
        }
        target.hurt(owner.damageSources().playerAttack(owner), LEGACY_DAMAGE);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal()).normalize();
        // Mirrors the vector across the face normal as v - 2(v·n)n and keeps its speed. For
        // example, (0.1, -0.05, 0) hitting a top face with normal (0, 1, 0) becomes (0.1, 0.05,
        // 0).
        this.movementVector = this.movementVector.subtract(normal.scale(2.0D * this.movementVector.dot(normal)));
        this.setDeltaMovement(this.movementVector);
        this.bounceCount++;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
    }

    /** Step, bounce and impact counts plus sparkle positions of a traced shot. */
    public record TraceResult(int steps, int bounces, int entityImpacts, List<Vec3> sparkles) {
        public TraceResult {
            // The list is copied so the record cannot change through the caller's list.
            sparkles = List.copyOf(sparkles);
        }
    }
}
