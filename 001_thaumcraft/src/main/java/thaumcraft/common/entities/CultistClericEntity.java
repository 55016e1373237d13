package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import thaumcraft.common.entities.ai.CultistRitualGoal;

/**
 * Cultist cleric: the shared legacy ranged caster. A ritualist cleric is rooted at its home
 * block (the eldritch altar) by CultistRitualGoal; the flag is synced for the renderer.
 */
public final class CultistClericEntity extends CultistEntity {
    private static final EntityDataAccessor<Boolean> DATA_RITUALIST = SynchedEntityData.defineId(CultistClericEntity.class, EntityDataSerializers.BOOLEAN);

    public CultistClericEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.CULTIST_CLERIC);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_RITUALIST, false);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        goalSelector.addGoal(1, new CultistRitualGoal(this));
    }

    public boolean isRitualist() {
        return entityData.get(DATA_RITUALIST);
    }

    public void setRitualist(boolean ritualist) {
        entityData.set(DATA_RITUALIST, ritualist);
    }

    /** The altar the ritual channels: the cleric's home block. */
    public BlockPos getRitualHome() {
        return getRestrictCenter();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Ritualist", isRitualist());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setRitualist(tag.getBoolean("Ritualist"));
    }
}
