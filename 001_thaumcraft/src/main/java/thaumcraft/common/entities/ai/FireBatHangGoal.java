/*
 * Switches a fire bat between hanging and flying, based on whether the block above it conducts
 * redstone. canUse is true while the bat hangs, or on a 1-in-100 roll when it has no target. The
 * goal claims no flags.
 */
package thaumcraft.common.entities.ai;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.goal.Goal;

import thaumcraft.common.entities.FireBatEntity;

/**
 * Hangs from a solid ceiling when it has no target; takes off when the ceiling is gone
 * or a player comes within 4 blocks.
 */
public final class FireBatHangGoal extends Goal {

    private final FireBatEntity bat;

    public FireBatHangGoal(FireBatEntity bat) {
        this.bat = bat;
    }

    @Override
    public boolean canUse() {
        return bat.isHanging() || (bat.getTarget() == null && bat.getRandom().nextInt(100) == 0);
    }

    @Override
    public void tick() {
        boolean ceiling = bat.level().getBlockState(bat.blockPosition().above())
                .isRedstoneConductor(bat.level(), bat.blockPosition().above());
        if (bat.isHanging()) {
            // A hanging bat lets go when the ceiling no longer conducts or any player is within 4
            // blocks.
            if (!ceiling || bat.level().getNearestPlayer(bat, 4.0) != null) {
                bat.setHanging(false);
                bat.playSound(SoundEvents.BAT_TAKEOFF, 1.0f, 1.0f);
            } else if (bat.getRandom().nextInt(200) == 0) {
                bat.setYHeadRot(bat.getRandom().nextInt(360));
            }
        } else if (ceiling && bat.getTarget() == null && bat.getRandom().nextInt(100) == 0) {
            bat.setHanging(true);
        }
    }
}
