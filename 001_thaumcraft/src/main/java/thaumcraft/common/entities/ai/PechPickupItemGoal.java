/*
 * Makes a Pech that is not trading walk to the nearest loose item it can take, then absorb that
 * item. canUse scans for a match and stores the closest in target, which tick and canContinueToUse
 * then share. stop clears target. Items whose persistent data sets the PechDrop flag are skipped.
 */
package thaumcraft.common.entities.ai;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import thaumcraft.common.entities.PechEntity;

public final class PechPickupItemGoal extends Goal {
    private final PechEntity pech;
    private ItemEntity target;
    private int repath;

    public PechPickupItemGoal(PechEntity pech) {
        this.pech = pech;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // The tickCount modulo check limits the entity scan to one tick in five of the Pech's age.
        if (pech.isTrading() || pech.tickCount % 5 != 0) return false;
        // The box is inflated 16 blocks each way, and the filter also requires a squared distance
        // under 256. Only items within a 16-block sphere qualify, and the closest of those wins.
        target = pech.level()
                .getEntitiesOfClass(ItemEntity.class, pech.getBoundingBox().inflate(16.0D),
                        item -> item.isAlive() && !item.getPersistentData().getBoolean("PechDrop")
                                && pech.distanceToSqr(item) < 256.0D
                                && pech.canPickup(item.getItem()))
                .stream()
                .min(Comparator.comparingDouble(pech::distanceToSqr))
                .orElse(null);
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        return target != null && target.isAlive() && pech.distanceToSqr(target) < 256.0D && !pech.isTrading();
    }

    @Override
    public void start() {
        repath = 0;
    }

    @Override
    public void tick() {
        if (target == null) return;
        pech.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // The path is recomputed every 4 to 7 ticks rather than every tick. repath starts at 0, so
        // the first tick paths at once.
        if (--repath <= 0) {
            repath = 4 + pech.getRandom().nextInt(4);
            pech.getNavigation().moveTo(target, 0.9D);
        }
        // Within 1.5 blocks (2.25 squared) the stack goes to the Pech, and whatever it can't hold
        // stays on the ground. Clearing target then ends the goal, so the next pickup needs a
        // fresh canUse scan.
        if (pech.distanceToSqr(target) <= 2.25D) {
            int before = target.getItem().getCount();
            ItemStack remainder = pech.pickupItem(target.getItem());
            if (remainder.isEmpty()) target.discard();
            else target.setItem(remainder);
            // The sound plays only when some count was taken. For example, 16 before and 16 left
            // means nothing was picked up.
            if (remainder.getCount() != before) {
                pech.playSound(SoundEvents.ITEM_PICKUP, 0.2F,
                        ((pech.getRandom().nextFloat() - pech.getRandom().nextFloat()) * 0.7F + 1.0F) * 2.0F);
            }
            target = null;
        }
    }

    @Override
    public void stop() {
        target = null;
        pech.getNavigation().stop();
    }
}
