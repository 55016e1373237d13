// Stand-in for Minecraft's Animal: an ageable mob that breeds.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** Love time set by setInLove; the breeding that follows is the game AI's, not stood in. */
    private int inLove;

    public boolean canFallInLove() {
        return inLove <= 0;
    }

    public void setInLove(net.minecraft.world.entity.player.Player player) {
        inLove = 600;
    }

    public boolean isInLove() {
        return inLove > 0;
    }
}
