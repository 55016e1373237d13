/*
 * Flying legacy mob bound to one aspect, kept as the aspect's tag string in synced entity data and
 * saved under "Type". finalizeSpawn picks the aspect only when none is set: fire in the nether,
 * otherwise a random one from Aspect.all(). getAspect turns the tag back into an Aspect, and on
 * death that aspect is written into a wisp essence item. Natural spawns are refused once too many
 * wisps are nearby, before the ordinary monster checks run.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.registry.TCItems;

/**
 * Wisp: the shared flying, ranged legacy mob for its kind, bound to one aspect. Wisps in the
 * nether are fire wisps; others take a random aspect when they spawn. It drops essence of its
 * aspect.
 */
public final class WispEntity extends LegacyThaumcraftMobEntity {
    /**
     * Empty string stands for "no aspect yet"; every reader below tests for it.
     */
    private static final EntityDataAccessor<String> DATA_ASPECT = SynchedEntityData.defineId(WispEntity.class, EntityDataSerializers.STRING);

    public WispEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.WISP);
    }

    /** At most eight wisps within 16 blocks, then the plain monster rules. */
    public static boolean checkSpawnRules(EntityType<WispEntity> type, ServerLevelAccessor level,
                                          MobSpawnType reason, BlockPos pos, RandomSource random) {
        // AABB(pos) is the one block at pos, and inflating by 16 makes a 33-block cube. Eight
        // wisps already inside refuse the spawn, and the monster rules only run when fewer are
        // found.
        return level.getEntitiesOfClass(WispEntity.class, new AABB(pos).inflate(16.0)).size() < 8
                && Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ASPECT, "");
    }

    public String getAspectTag() {
        return entityData.get(DATA_ASPECT);
    }

    @Nullable
    public Aspect getAspect() {
        // The empty tag maps to null without a lookup; any other tag goes through
        // Aspect.getAspect.
        return getAspectTag().isEmpty() ? null : Aspect.getAspect(getAspectTag());
    }

    public void setAspect(Aspect aspect) {
        // Null is stored as the empty string, which finalizeSpawn treats as unset.
        entityData.set(DATA_ASPECT, aspect == null ? "" : aspect.getTag());
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // A wisp given an aspect before it spawns keeps it.
        if (getAspectTag().isEmpty()) {
            if (level.getLevel().dimension() == Level.NETHER) {
                setAspect(Aspect.FIRE);
            } else {
                java.util.List<Aspect> all = Aspect.all();
                // nextInt(size) gives an index from 0 to size-1, so each aspect in the list is
                // equally likely.
                setAspect(all.get(random.nextInt(all.size())));
            }
        }
        return result;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        Aspect aspect = getAspect();
        // Without an aspect only the inherited loot drops.
        if (aspect != null) {
            ItemStack essence = new ItemStack(TCItems.WISP_ESSENCE.get());
            // The essence's custom data gets an aspect list holding 2 of the wisp's aspect, saved
            // under the key "Aspects".
            net.minecraft.world.item.component.CustomData.update(DataComponents.CUSTOM_DATA, essence,
                    tag -> new AspectList().add(aspect, 2).save(tag, "Aspects"));
            spawnAtLocation(essence);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Type", getAspectTag());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without "Type" reads as the empty string, so the wisp loads with no aspect and
        // drops no essence.
        entityData.set(DATA_ASPECT, tag.getString("Type"));
    }
}
