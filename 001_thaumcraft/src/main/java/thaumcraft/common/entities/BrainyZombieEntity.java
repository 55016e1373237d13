/*
 * Mob on the shared legacy base with a synced villager flag that is rolled once at spawn, saved
 * and restored on load. Death loot adds rotten flesh from coin-flip rolls, with one more roll per
 * looting level. A zombie brain can drop only when recentlyHit is true. Subclasses pass their own
 * kind through the protected constructor and may change the roll count and the flesh per roll.
 */
package thaumcraft.common.entities;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.registry.TCItems;

/**
 * Brainy zombie: the shared legacy melee mob for its kind. One in twenty spawns as a zombie
 * villager; it drops rotten flesh in several rolls and sometimes its brain.
 */
public class BrainyZombieEntity extends LegacyThaumcraftMobEntity {
    /**
     * Synced so the client can read the villager flag.
     */
    private static final EntityDataAccessor<Boolean> DATA_VILLAGER = SynchedEntityData.defineId(BrainyZombieEntity.class, EntityDataSerializers.BOOLEAN);

    public BrainyZombieEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        this(type, level, LegacyThaumcraftMobKind.BRAINY_ZOMBIE);
    }

    protected BrainyZombieEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level, LegacyThaumcraftMobKind kind) {
        super(type, level, kind);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Stays false until finalizeSpawn rolls it.
        builder.define(DATA_VILLAGER, false);
    }

    public boolean isVillager() {
        return entityData.get(DATA_VILLAGER);
    }

    public void setVillager(boolean villager) {
        entityData.set(DATA_VILLAGER, villager);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // A 5 percent chance: a roll of 0.03 makes a villager, and 0.05 or more does not.
        setVillager(random.nextFloat() < 0.05F);
        return result;
    }

    /** Rolls for rotten flesh, each winning half the time. */
    protected int fleshRolls() {
        return 2;
    }

    /**
     * Flesh added for each winning roll; subclasses may raise it.
     */
    protected int fleshPerSuccessfulRoll() {
        return 1;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        int looting = lootingLevel(level, source);
        // With the default 2 rolls and looting III there are 5 coin flips, giving 0 to 5 rotten
        // flesh in a single stack.
        int flesh = 0;
        // Each looting level adds one roll.
        for (int roll = 0; roll < fleshRolls() + Math.max(0, looting); roll++) {
            if (random.nextBoolean()) {
                flesh += fleshPerSuccessfulRoll();
            }
        }
        // No stack is spawned when every flip loses.
        if (flesh > 0) {
            spawnAtLocation(new ItemStack(Items.ROTTEN_FLESH, flesh));
        }
        // The brain drops one time in ten, and each looting level lowers the roll by one.
        if (recentlyHit && random.nextInt(10) - Math.max(0, looting) < 1) {
            // With looting 0 this needs a roll of 0, so 1 in 10; looting 2 accepts 0, 1 or 2, so 3
            // in 10; looting 9 or more always drops.
            spawnAtLocation(new ItemStack(TCItems.ZOMBIE_BRAIN.get()));
        }
    }

    /**
     * Reads looting from the killer's main-hand item only; a source with no living entity behind
     * it gives 0.
     */
    protected int lootingLevel(ServerLevel level, DamageSource source) {
        if (source.getEntity() instanceof LivingEntity attacker) {
            HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            return EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.LOOTING), attacker.getMainHandItem());
        }
        return 0;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored under the key Villager; an absent key reads back as false.
        tag.putBoolean("Villager", isVillager());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setVillager(tag.getBoolean("Villager"));
    }
}
