// Stand-in for Minecraft's NeutralMob: a mob that stays angry at a remembered target for a while.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    void setPersistentAngerTarget(UUID target);

    UUID getPersistentAngerTarget();

    void startPersistentAngerTimer();
}
