/*
 * Defines a hostile tainted villager that replaces the inherited AI with a walking melee set. That
 * set opens doors, wanders through villages and attacks players as well as anything that hurts it.
 * It is never despawned for being far from players. On death it may add taint material and a gold
 * coin to its loot, and the coin chance grows with the killer's Looting level.
 */
package thaumcraft.common.entities;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCItems;

/*
 * Hostile tainted villager.
 */
public final class TaintVillagerEntity extends AbstractTaintedAnimalEntity {
    public TaintVillagerEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_VILLAGER, false, false);
        // Removes the goals set up by the superclass so that only the villager set below is
        // active.
        goalSelector.removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
        // OpenDoorGoal needs a path that can go through doors, which is only enabled when the
        // navigation is ground-based.
        if (getNavigation() instanceof GroundPathNavigation navigation) {
            navigation.setCanOpenDoors(true);
        }
        goalSelector.addGoal(0, new FloatGoal(this));
        // A lower priority number wins, so melee at 2 overrides village movement and strolling at
        // 6 and above.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        goalSelector.addGoal(4, new OpenDoorGoal(this, true));
        goalSelector.addGoal(5, new MoveTowardsRestrictionGoal(this, 1.0D));
        goalSelector.addGoal(6, new MoveThroughVillageGoal(this, 1.0D, false, 4, () -> false));
        goalSelector.addGoal(9, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0F));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, LivingEntity.class, 8.0F));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));
        targetSelector.addGoal(0, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, boolean hit) {
        super.dropCustomDeathLoot(level, source, hit);
        // Taint material is added with a 50% chance.
        if (this.random.nextBoolean()) this.dropTaintMaterialAlways();
        int looting = 0;
        // Looting is read from the main-hand item, and only when the killing damage came from a
        // living entity; otherwise it stays 0.
        if (source.getEntity() instanceof LivingEntity attacker) {
            var registryLookup = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            looting = EnchantmentHelper.getItemEnchantmentLevel(
                    registryLookup.getOrThrow(Enchantments.LOOTING), attacker.getMainHandItem());
        }
        // nextInt(13) yields 0 to 12, so the coin chance is (1 + looting)/13: 1/13 without Looting
        // and 4/13 with Looting III.
        if (this.random.nextInt(13) < 1 + looting) {
            this.spawnAtLocation(new ItemStack(TCItems.GOLD_COIN.get()));
        }
    }

}
