package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCEntityTypes;

/**
 * Spore swarmer: a full-size taint spore that fills up over 500 ticks and then releases a taint
 * swarm; the counter is synced so clients can shrink the swarm cloud as it fills.
 */
public final class TaintSporeSwarmerEntity extends TaintSporeEntity {
    private static final EntityDataAccessor<Integer> DATA_SPAWN_COUNTER = SynchedEntityData.defineId(TaintSporeSwarmerEntity.class, EntityDataSerializers.INT);
    private static final int SWARM_TICKS = 500;

    public TaintSporeSwarmerEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_SPORE_SWARMER, 10);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SPAWN_COUNTER, 0);
    }

    public int getSpawnCounter() {
        return entityData.get(DATA_SPAWN_COUNTER);
    }

    /** The swarmer grows out of the taint crust it replaced, not on a stalk, so it never bursts for want of one. */
    @Override
    protected boolean isOnOccupiedStalk() {
        return true;
    }

    @Override
    protected void sporeServerTick() {
        super.sporeServerTick();
        if (isRemoved()) {
            return;
        }
        int counter = getSpawnCounter() + 1;
        if (counter >= SWARM_TICKS) {
            counter = 0;
            LegacyThaumcraftMobEntity swarm = TCEntityTypes.TAINT_SWARM.get().create(level());
            if (swarm != null) {
                swarm.moveTo(getX(), getY() + getBbHeight() / 2.0, getZ(), random.nextFloat() * 360.0F, 0.0F);
                swarm.prepareForTransientSpawn();
                level().addFreshEntity(swarm);
            }
        }
        entityData.set(DATA_SPAWN_COUNTER, counter);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("SpawnCounter", getSpawnCounter());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        entityData.set(DATA_SPAWN_COUNTER, compound.getInt("SpawnCounter"));
    }
}
