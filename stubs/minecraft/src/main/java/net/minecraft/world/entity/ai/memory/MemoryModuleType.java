// Stand-in for Minecraft's MemoryModuleType: a kind of fact a mob's brain remembers.
package net.minecraft.world.entity.ai.memory;

import java.util.UUID;

import net.minecraft.core.GlobalPos;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> JOB_SITE = new MemoryModuleType<>("job_site");
    public static final MemoryModuleType<UUID> LIKED_PLAYER = new MemoryModuleType<>("liked_player");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
