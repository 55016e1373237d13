// Stand-in for Minecraft's Creeper: swell direction, swell count and the charged flag in plain fields.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int swellDir = -1;
    /** Ticks spent swelling; it counts down again when the creeper stops swelling (the explosion is not modelled). */
    private int swell;
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /** 1 while swelling to explode, -1 otherwise. */
    public int getSwellDir() {
        return swellDir;
    }

    public void setSwellDir(int swellDir) {
        this.swellDir = swellDir;
    }

    @Override
    public void tick() {
        super.tick();
        swell = Math.max(0, swell + swellDir);
    }

    public boolean isPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }
}
