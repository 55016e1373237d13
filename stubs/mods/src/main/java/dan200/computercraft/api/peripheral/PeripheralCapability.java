// Stand-in for ComputerCraft's PeripheralCapability: the sided block capability through which blocks offer peripherals.
package dan200.computercraft.api.peripheral;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class PeripheralCapability {
    private static final BlockCapability<IPeripheral, Direction> CAPABILITY =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("computercraft", "peripheral"), IPeripheral.class);

    private PeripheralCapability() {
    }

    public static BlockCapability<IPeripheral, Direction> get() {
        return CAPABILITY;
    }
}
