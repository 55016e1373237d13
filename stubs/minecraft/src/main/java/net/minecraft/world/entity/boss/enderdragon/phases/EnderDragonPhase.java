// Stand-in for Minecraft's EnderDragonPhase: the kinds of dragon phase and how each is made.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.function.Supplier;

public final class EnderDragonPhase<T extends DragonPhaseInstance> {
    public static final EnderDragonPhase<DragonChargePlayerPhase> CHARGING_PLAYER = new EnderDragonPhase<>("ChargingPlayer", DragonChargePlayerPhase::new);

    private final String name;
    private final Supplier<T> factory;

    private EnderDragonPhase(String name, Supplier<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    public T createInstance() {
        return factory.get();
    }

    @Override
    public String toString() {
        return name;
    }
}
