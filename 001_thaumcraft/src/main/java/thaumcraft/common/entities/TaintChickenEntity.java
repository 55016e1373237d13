/*
 * A tainted chicken that adds a leap attack and 2 armor, falls slowly without taking fall damage,
 * never despawns by distance, and drops a taint item on death.
 */
package thaumcraft.common.entities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCItems;

public final class TaintChickenEntity extends AbstractTaintedAnimalEntity {
    public TaintChickenEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.TAINT_CHICKEN, true, true);
        // Priority 2 runs ahead of any inherited goals added at a larger number; 0.3 is the
        // vertical leap strength.
        goalSelector.addGoal(2, new LeapAtTargetGoal(this, 0.3F));
        // The armor attribute may be absent from this type's attribute set, so it is checked
        // before it is set.
        if (getAttribute(Attributes.ARMOR) != null) {
            getAttribute(Attributes.ARMOR).setBaseValue(2.0D);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // While airborne and moving down, vertical speed is cut by 10% each tick, so the fall
        // glides instead of speeding up.
        if (!onGround() && getDeltaMovement().y < 0.0D) {
            setDeltaMovement(getDeltaMovement().multiply(1.0D, 0.9D, 1.0D));
        }
        // Fall distance is cleared every tick, so landing never builds up enough to cause fall
        // damage.
        fallDistance = 0.0F;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean attackedRecently) {
        super.dropCustomDeathLoot(serverLevel, damageSource, attackedRecently);
        // One roll in four gives tainted goo; the other three give a taint tendril.
        if (random.nextInt(4) == 0) {
            spawnAtLocation(new ItemStack(TCItems.TAINTED_GOO.get()));
        } else {
            spawnAtLocation(new ItemStack(TCItems.TAINT_TENDRIL.get()));
        }
    }
}
