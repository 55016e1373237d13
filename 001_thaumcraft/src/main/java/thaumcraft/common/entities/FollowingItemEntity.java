/*
 * An item entity that flies to a point or a followed entity and then falls back to normal item
 * behaviour once it arrives. Each tick it finds the goal: on the server it looks the target up
 * again by UUID, and it takes the centre of the target's bounding box. It then sets velocity to
 * the remaining offset divided by a countdown that starts at 20, so it closes in faster each tick.
 * A zero goal means no goal, and plain gravity applies instead. The effect type is synced to
 * clients, and it is saved with the goal, the countdown and the UUID.
 */
package thaumcraft.common.entities;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class FollowingItemEntity extends SpecialItemEntity {
    /**
     * Synced to clients and defaulted to 3 in defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> DATA_EFFECT_TYPE = SynchedEntityData.defineId(FollowingItemEntity.class, EntityDataSerializers.INT);

    /**
     * Vec3.ZERO doubles as "no goal", so a goal at exactly the origin counts as none.
     */
    private Vec3 targetPos = Vec3.ZERO;
    @Nullable private UUID targetUuid;
    /**
     * Not saved; only the UUID is, and tick resolves it again on the server.
     */
    @Nullable private Entity target;
    /**
     * Divisor for the approach velocity; kept at least 1.
     */
    private int approachAge = 20;
    /**
     * Applied per tick only while there is no goal.
     */
    private double gravity = 0.04;

    public FollowingItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public FollowingItemEntity(EntityType<? extends ItemEntity> type, Level level, double x, double y, double z, ItemStack stack, Vec3 targetPos, int effectType) {
        super(type, level, x, y, z, stack);
        this.targetPos = targetPos;
        setEffectType(effectType);
        // Lets the item pass through blocks while flying to its goal.
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_EFFECT_TYPE, 3);
    }

    /**
     * targetPos is not set here; the next tick copies it from the target's centre.
     */
    public void follow(Entity target, int effectType) {
        this.target = target;
        this.targetUuid = target.getUUID();
        setEffectType(effectType);
        this.noPhysics = true;
    }

    public int effectType() {
        return entityData.get(DATA_EFFECT_TYPE);
    }

    public void setEffectType(int effectType) {
        entityData.set(DATA_EFFECT_TYPE, effectType);
    }

    @Override
    public void tick() {
        // getEntity can return null while the target is not loaded, so the lookup repeats each
        // tick until it succeeds.
        if (!level().isClientSide && target == null && targetUuid != null && level() instanceof ServerLevel server) {
            target = server.getEntity(targetUuid);
        }

        if (target != null && !target.isRemoved()) {
            targetPos = target.getBoundingBox().getCenter();
        }

        if (targetPos.equals(Vec3.ZERO)) {
            setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
        } else {
            Vec3 offset = targetPos.subtract(position());
            // Example: the first tick drops 20 to 19 and moves offset/19; once it reaches 1,
            // velocity equals the full offset.
            if (approachAge > 1) {
                approachAge--;
            }
            double distance = offset.length();
            // Within half a block: slow to 10%, clear every goal field and restore collision.
            if (distance > 0.5) {
                setDeltaMovement(offset.scale(1.0 / approachAge));
            } else {
                setDeltaMovement(getDeltaMovement().scale(0.1));
                targetPos = Vec3.ZERO;
                target = null;
                targetUuid = null;
                noPhysics = false;
            }
        }

        // Runs after velocity is set so the base movement uses it.
        super.tick();
    }

    @Override
    public void move(MoverType type, Vec3 pos) {
        // The base item tick recomputes noPhysics, so it is set again while a target is followed.
        if (!targetPos.equals(Vec3.ZERO)) {
            this.noPhysics = true;
        }
        super.move(type, pos);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("EffectType", effectType());
        // Same value under two keys; reading prefers "EffectType".
        tag.putInt("type", effectType());
        tag.putInt("ApproachAge", approachAge);
        tag.putDouble("Gravity", gravity);
        tag.putDouble("TargetX", targetPos.x);
        tag.putDouble("TargetY", targetPos.y);
        tag.putDouble("TargetZ", targetPos.z);
        if (targetUuid != null) {
            tag.putUUID("Target", targetUuid);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("EffectType")) {
            setEffectType(tag.getInt("EffectType"));
        } else if (tag.contains("type")) {
            setEffectType(tag.getInt("type"));
        }
        // A missing key reads as 0 and becomes 1, so the divisor is never zero.
        approachAge = Math.max(1, tag.getInt("ApproachAge"));
        gravity = tag.contains("Gravity") ? tag.getDouble("Gravity") : 0.04;
        // Missing coordinates read as 0, which yields ZERO, meaning no goal.
        targetPos = new Vec3(tag.getDouble("TargetX"), tag.getDouble("TargetY"), tag.getDouble("TargetZ"));
        targetUuid = tag.hasUUID("Target") ? tag.getUUID("Target") : null;
    }
}
