package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Eldritch golem boss: the shared legacy mob for its kind, which slams nearby foes. It keeps a
 * beam on a target it can see within 16 blocks, pulsing every two seconds with an arc to the
 * ground under the target; clients draw both from the synced state.
 */
public final class EldritchGolemEntity extends LegacyThaumcraftMobEntity {
    private static final EntityDataAccessor<Integer> DATA_BEAM_TARGET = SynchedEntityData.defineId(EldritchGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_BEAM_PULSE = SynchedEntityData.defineId(EldritchGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ARC_TICKS = SynchedEntityData.defineId(EldritchGolemEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<BlockPos> DATA_ARC_TARGET = SynchedEntityData.defineId(EldritchGolemEntity.class, EntityDataSerializers.BLOCK_POS);

    public EldritchGolemEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.ELDRITCH_GOLEM);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BEAM_TARGET, -1);
        builder.define(DATA_BEAM_PULSE, 0);
        builder.define(DATA_ARC_TICKS, 0);
        builder.define(DATA_ARC_TARGET, BlockPos.ZERO);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity target = getTarget();
        boolean beaming = target != null && target.isAlive() && distanceToSqr(target) <= 256.0 && hasLineOfSight(target);
        entityData.set(DATA_BEAM_TARGET, beaming ? target.getId() : -1);
        if (beaming && tickCount % 40 == 0) {
            // The pulse carries the beam effect's age in ticks.
            entityData.set(DATA_BEAM_PULSE, 0);
            entityData.set(DATA_BEAM_PULSE, 20);
            entityData.set(DATA_ARC_TARGET, target.blockPosition().below());
            entityData.set(DATA_ARC_TICKS, 10);
        } else if (getArcTicks() > 0) {
            entityData.set(DATA_ARC_TICKS, getArcTicks() - 1);
        }
    }

    @Nullable
    public LivingEntity getBossBeamTarget() {
        int id = entityData.get(DATA_BEAM_TARGET);
        Entity entity = id < 0 ? null : level().getEntity(id);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /** The pending pulse, cleared once read so each pulse is drawn once. */
    public int consumeBossBeamPulse() {
        int pulse = entityData.get(DATA_BEAM_PULSE);
        if (pulse > 0) {
            entityData.set(DATA_BEAM_PULSE, 0);
        }
        return pulse;
    }

    public int getArcTicks() {
        return entityData.get(DATA_ARC_TICKS);
    }

    public BlockPos getArcTarget() {
        return entityData.get(DATA_ARC_TARGET);
    }
}
