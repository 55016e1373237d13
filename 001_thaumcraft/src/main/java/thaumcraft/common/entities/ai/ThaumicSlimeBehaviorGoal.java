/*
 * Runs all behaviour of a thaumic slime on every tick, and the goal never stops. The nearest
 * player within 16 blocks who is not in creative or spectator mode becomes the chase target, and
 * for slimes above size 3 also a spit target. With no such player, the slime seeks the nearest
 * other slime, and on contact that slime absorbs it and it is removed. Both branches share the hop
 * timing: on the ground the jump delay counts down, and each hop aims at the entity chosen this
 * tick.
 */
package thaumcraft.common.entities.ai;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import thaumcraft.common.entities.ThaumicSlimeEntity;

public final class ThaumicSlimeBehaviorGoal extends Goal {
    private final ThaumicSlimeEntity slime;
    /**
     * Ticks until the next hop, counted down only on ground ticks. It starts at 10 to 29.
     */
    private int jumpDelay;
    /**
     * Ticks until a spit is allowed. It counts down only while a player is being chased, so the
     * first spit needs 100 such ticks.
     */
    private int spitDelay = 100;
    /**
     * Merge candidate, kept across ticks. It is rescanned when null, when dead, or on every 20th
     * tick of the slime's age.
     */
    private ThaumicSlimeEntity mergeTarget;

    public ThaumicSlimeBehaviorGoal(ThaumicSlimeEntity slime) {
        this.slime = slime;
        jumpDelay = slime.getRandom().nextInt(20) + 10;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return true;
    }

    @Override
    public void tick() {
        Player player = slime.level().getNearestPlayer(slime, 16.0D);
        Entity hopTarget = null;
        if (player != null && !player.isCreative() && !player.isSpectator()) {
            mergeTarget = null;
            hopTarget = player;
            slime.getLookControl().setLookAt(player, 10.0F, 20.0F);
            if (spitDelay > 0) spitDelay--;
            // Spits happen only beyond 4 blocks (16 squared) and above size 3. A successful spit
            // waits 101 ticks, and a failed one retries after 20.
            if (slime.distanceToSqr(player) > 16.0D && spitDelay <= 0 && slime.getSlimeSize() > 3) {
                spitDelay = slime.spitAt(player) ? 101 : 20;
            }
            slime.steerToward(player, 0.8D);
        } else {
            if (mergeTarget == null || !mergeTarget.isAlive() || slime.tickCount % 20 == 0) {
                // Candidates lie in a box inflated 16 horizontally and 8 vertically, must be older
                // than 100 ticks and must be below size 100. The nearest one is chosen.
                mergeTarget = slime.level()
                    .getEntitiesOfClass(ThaumicSlimeEntity.class, slime.getBoundingBox().inflate(16.0D, 8.0D, 16.0D),
                        other -> other != slime && other.isAlive() && other.tickCount > 100
                            && other.getSlimeSize() < 100)
                    .stream()
                    .min(Comparator.comparingDouble(slime::distanceToSqr))
                    .orElse(null);
            }
            if (mergeTarget != null) {
                hopTarget = mergeTarget;
                slime.getLookControl().setLookAt(mergeTarget, 10.0F, 20.0F);
                slime.steerToward(mergeTarget, 0.65D);
                // Contact means the centre distance is below the sum of both widths, compared
                // squared. For example, widths 1 and 2 merge under 3 blocks (9 squared). The early
                // return after discard keeps the hop step from running for a removed slime.
                if (slime.distanceToSqr(mergeTarget) < Math.pow(slime.getBbWidth() + mergeTarget.getBbWidth(), 2.0D)) {
                    mergeTarget.absorbSlime(slime);
                    slime.discard();
                    return;
                }
            }
        }
        if (slime.onGround() && --jumpDelay <= 0) {
            // The new delay is 8 to 23 ticks.
            jumpDelay = slime.getRandom().nextInt(16) + 8;
            // Hops come three times as often while a targeted player is near, for example 12 ticks becomes
            // 4.
            if (player != null && hopTarget == player) jumpDelay /= 3;
            // hopTarget is null when there is neither a chased player nor a merge target.
            slime.beginHopToward(hopTarget);
            if (slime.getSlimeSize() > 3) {
                slime.playSound(SoundEvents.SLIME_JUMP, slime.getSoundVolume(), 0.8F);
            }
        }
    }
}
