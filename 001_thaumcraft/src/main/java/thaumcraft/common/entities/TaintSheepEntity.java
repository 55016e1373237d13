/*
 * Tainted animal of the taint sheep kind with a sheared flag kept in synced entity data and saved
 * under "Sheared". The grass goal added at construction calls ate() after a meal, and that clears
 * the flag. Like the cow, it never despawns for distance, and it drops taint material besides its
 * inherited loot.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import thaumcraft.common.entities.ai.TaintSheepConvertGrassGoal;

/**
 * Tainted sheep: hunts players, villagers and animals and turns the grass it eats into taint
 * fibres; eating regrows its fleece.
 */
public final class TaintSheepEntity extends AbstractTaintedAnimalEntity {
    /**
     * The flag lives in entity data so clients see the same sheared state the server sets. It must
     * be defined in defineSynchedData before get or set can use it.
     */
    private static final EntityDataAccessor<Boolean> DATA_SHEARED = SynchedEntityData.defineId(TaintSheepEntity.class, EntityDataSerializers.BOOLEAN);

    public TaintSheepEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_SHEEP, true, true);
        // Priority 5 in the goal selector, where lower numbers win when goals compete for the same
        // flags.
        this.goalSelector.addGoal(5, new TaintSheepConvertGrassGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registers the default of false; without this the accessor has no slot to read or write.
        builder.define(DATA_SHEARED, false);
    }

    public boolean isSheared() {
        return entityData.get(DATA_SHEARED);
    }

    public void setSheared(boolean sheared) {
        entityData.set(DATA_SHEARED, sheared);
    }

    /** Called by the grass goal after a meal. */
    public void ate() {
        // A meal regrows the fleece by clearing the flag.
        setSheared(false);
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean attackedRecently) {
        super.dropCustomDeathLoot(serverLevel, damageSource, attackedRecently);
        dropTaintMaterial(3);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Sheared", isSheared());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key reads as false, leaving the sheep unsheared.
        setSheared(tag.getBoolean("Sheared"));
    }
}
