/*
 * A larger, never-villager brainy zombie whose size and attack damage grow with a synced rage
 * value. Rage is clamped to 1–2. It rises by 0.1 on every hurt call and falls by 0.002 each server
 * tick. Each change refreshes the hitbox on the server directly and on clients through
 * onSyncedDataUpdated. Death loot adds more flesh rolls and a small chance of one extra rare item,
 * and rage is kept in save data.
 */
package thaumcraft.common.entities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCItems;

public final class GiantBrainyZombieEntity extends BrainyZombieEntity {
    private static final EntityDataAccessor<Float> DATA_RAGE = SynchedEntityData.defineId(GiantBrainyZombieEntity.class, EntityDataSerializers.FLOAT);

    public GiantBrainyZombieEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.GIANT_BRAINY_ZOMBIE);
        // Priority 2 leap with a vertical push of 0.4.
        this.goalSelector.addGoal(2, new LeapAtTargetGoal(this, 0.4F));
        this.xpReward = 15;
    }

    @Override
    public boolean isVillager() {
        return false;
    }

    @Override
    public void setVillager(boolean villager) {
        // Stores false whatever value is requested.
        super.setVillager(false);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_RAGE, 1.0F);
    }

    public float rage() {
        return entityData.get(DATA_RAGE);
    }

    public void setRage(float rage) {
        // Example: 1.95 + 0.1 = 2.05 is clamped to 2.0.
        entityData.set(DATA_RAGE, Mth.clamp(rage, 1.0F, 2.0F));
        refreshDimensions();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_RAGE.equals(key)) {
            refreshDimensions();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Rage rises before and regardless of whether the base hurt accepts the damage.
        setRage(rage() + 0.1F);
        return super.hurt(source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        // Decays only on the server; from 2.0 it takes 500 ticks without hits to reach 1.0.
        if (!level().isClientSide && rage() > 1.0F) {
            setRage(rage() - 0.002F);
        }
        if (getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            // Example: rage 1.0 gives 7, 1.5 gives 9.5 and 2.0 gives 12.
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(7.0D + (rage() - 1.0F) * 5.0D);
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Scale runs from 2.2 to 3.2, so width is 1.32–1.92 and height 3.96–5.76.
        float legacyScale = 1.2F + rage();
        return EntityDimensions.scalable(0.6F * legacyScale, 1.8F * legacyScale);
    }

    @Override
    protected int fleshRolls() {
        return 12;
    }

    @Override
    protected int fleshPerSuccessfulRoll() {
        return 2;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        int looting = lootingLevel(level, source);
        // nextInt(200) gives 0–199, and any value below 5 plus looting passes. That is a (5 +
        // looting)/200 chance: 2.5% with no looting and 4% at level 3.
        if (recentlyHit && random.nextInt(200) - Math.max(0, looting) < 5) {
            ItemStack rare;
            // Each of the four items is equally likely.
            switch (random.nextInt(4)) {
                case 0 -> rare = new ItemStack(TCItems.THAUMIUM_INGOT.get());
                case 1 -> rare = new ItemStack(Items.CARROT);
                case 2 -> rare = new ItemStack(Items.POTATO);
                default -> rare = new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get());
            }
            spawnAtLocation(rare);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Rage", rage());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Old saves without Rage start at 1.0, and setRage clamps stored values into range.
        setRage(tag.contains("Rage") ? tag.getFloat("Rage") : 1.0F);
    }
}
