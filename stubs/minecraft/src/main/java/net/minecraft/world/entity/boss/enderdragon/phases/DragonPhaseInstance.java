// Stand-in for Minecraft's DragonPhaseInstance: what the ender dragon is doing.
package net.minecraft.world.entity.boss.enderdragon.phases;

public interface DragonPhaseInstance {
    EnderDragonPhase<? extends DragonPhaseInstance> getPhase();
}
