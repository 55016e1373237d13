// Stand-in for Minecraft's EnderDragonPhaseManager: the dragon's current phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhaseManager {
    /**
     * Starts null here, while Minecraft's manager starts in the hovering phase.
     */
    private DragonPhaseInstance currentPhase;

    public DragonPhaseInstance getCurrentPhase() {
        return currentPhase;
    }

    public void setPhase(EnderDragonPhase<?> phase) {
        if (currentPhase == null || currentPhase.getPhase() != phase) {
            currentPhase = phase.createInstance();
        }
    }
}
