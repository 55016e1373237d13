/*
 * Eldritch-crab host zombie. Its spawn check refuses any spot with another host nearby. On either
 * spawn path it dresses in three pieces of cultist plate with no boots. On its first death on the
 * server it spawns a crab at eye height that keeps the zombie's target.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;

/**
 * Zombie inhabited by an eldritch crab: it wears cultist plate, and the crab climbs out when it
 * dies.
 */
public final class InhabitedZombieEntity extends LegacyThaumcraftMobEntity {
    public InhabitedZombieEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.INHABITED_ZOMBIE);
    }

    /** No other inhabited zombie within 32x16x32 blocks, then the plain monster rules. */
    public static boolean checkSpawnRules(EntityType<LegacyThaumcraftMobEntity> type, ServerLevelAccessor level,
                                          MobSpawnType reason, BlockPos pos, RandomSource random) {
        // A one-block box at pos grown 16 blocks each side horizontally and 8 vertically, so any
        // host within that box blocks the spawn.
        AABB area = new AABB(pos).inflate(16.0, 8.0, 16.0);
        return level.getEntitiesOfClass(InhabitedZombieEntity.class, area).isEmpty()
                && Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    /**
     * Fills head, chest and legs only; the feet slot is left as it was.
     */
    private void equipPlate() {
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(TCItems.CULTIST_PLATE_HELM.get()));
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(TCItems.CULTIST_PLATE_CHESTPLATE.get()));
        setItemSlot(EquipmentSlot.LEGS, new ItemStack(TCItems.CULTIST_PLATE_LEGGINGS.get()));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        equipPlate();
        return result;
    }

    @Override
    public void prepareForTransientSpawn() {
        super.prepareForTransientSpawn();
        equipPlate();
    }

    @Override
    public void die(DamageSource damageSource) {
        // Read before super.die, which marks the entity dead, so a repeated die call does not
        // spawn a second crab.
        boolean firstDeath = !dead;
        super.die(damageSource);
        if (firstDeath && level() instanceof ServerLevel serverLevel) {
            // create can return null, in which case no crab appears.
            LegacyThaumcraftMobEntity crab = TCEntityTypes.ELDRITCH_CRAB.get().create(serverLevel);
            if (crab != null) {
                // Placed at the zombie's eye height with the same yaw and zero pitch.
                crab.moveTo(getX(), getY() + getEyeHeight(), getZ(), getYRot(), 0.0F);
                // The crab is not passed through finalizeSpawn, so its transient-spawn setup is
                // run here.
                crab.prepareForTransientSpawn();
                // The target may be null, leaving the crab with none.
                crab.setTarget(getTarget());
                serverLevel.addFreshEntity(crab);
            }
        }
    }
}
