// Stand-in for ComputerCraft's mod: it creates the turtle upgrade type registry that add-ons register into.
package dan200.computercraft;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.common.Mod;

import dan200.computercraft.api.turtle.ITurtleUpgrade;

@Mod("computercraft")
public final class ComputerCraft {
    public ComputerCraft() {
        BuiltInRegistries.registry(ITurtleUpgrade.typeRegistry());
    }
}
