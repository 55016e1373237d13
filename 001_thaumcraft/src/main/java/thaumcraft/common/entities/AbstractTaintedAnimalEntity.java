/*
 * Base for tainted animal mobs. The constructor discards the inherited AI and installs a hostile
 * melee goal set that targets players, and optionally villagers and other animals. It also makes
 * small changes for specific kinds and gives subclasses helpers for dropping taint materials.
 */
package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCItems;

abstract class AbstractTaintedAnimalEntity extends LegacyThaumcraftMobEntity {
    protected AbstractTaintedAnimalEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level,
            LegacyThaumcraftMobKind kind, boolean huntsVillagers, boolean huntsAnimals) {
        super(type, level, kind);
        this.xpReward = 5;
        // Removes every goal registered so far, including any added by the superclass constructor,
        // so only the goals below apply.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // Player targeting requires line of sight, while the villager and animal goals below do
        // not.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        if (huntsVillagers) {
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Villager.class, false));
        }
        if (huntsAnimals) {
            // Tainted chickens hunt animals at priority 3; other kinds use 8, below every other
            // target goal.
            this.targetSelector.addGoal(kind == LegacyThaumcraftMobKind.TAINT_CHICKEN ? 3 : 8,
                    new NearestAttackableTargetGoal<>(this, Animal.class, false));
        }
    }

    @Override
    protected void applySpecializedAttributes() {
        // The null check avoids a crash when the entity lacks an armor attribute.
        if (getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SHEEP && getAttribute(Attributes.ARMOR) != null) {
            getAttribute(Attributes.ARMOR).setBaseValue(1.0D);
        }
    }

    @Override
    public float getVoicePitch() {
        return 0.7F;
    }

    /**
     * Drops with odds of 1 in chance, so 3 gives a one-third chance; chance must be positive
     * because nextInt rejects zero or less.
     */
    protected void dropTaintMaterial(int chance) {
        if (random.nextInt(chance) == 0) {
            dropTaintMaterialAlways();
        }
    }

    protected void dropTaintMaterialAlways() {
        // Goo and tendril are equally likely.
        spawnAtLocation(new ItemStack(random.nextBoolean() ? TCItems.TAINTED_GOO.get() : TCItems.TAINT_TENDRIL.get()));
    }
}
