// Stand-in for Minecraft's Allay: a flying mob with a one-slot inventory that remembers the player it likes.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob {
    private final SimpleContainer inventory = new SimpleContainer(1);

    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    public SimpleContainer getInventory() {
        return inventory;
    }
}
