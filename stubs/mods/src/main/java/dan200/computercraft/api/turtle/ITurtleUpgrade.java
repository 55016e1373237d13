// Stand-in for ComputerCraft's ITurtleUpgrade: a tool or peripheral fitted to one side of a turtle.
package dan200.computercraft.api.turtle;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import dan200.computercraft.api.upgrades.UpgradeType;

public interface ITurtleUpgrade {
    ResourceKey<Registry<UpgradeType<? extends ITurtleUpgrade>>> TYPE_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("computercraft", "turtle_upgrade_type"));

    static ResourceKey<Registry<UpgradeType<? extends ITurtleUpgrade>>> typeRegistry() {
        return TYPE_REGISTRY;
    }

    /** The turtle uses this upgrade as a tool in the given direction ("dig" or "attack"). */
    default TurtleCommandResult useTool(ITurtleAccess turtle, TurtleSide side, TurtleVerb verb, Direction direction) {
        return TurtleCommandResult.failure("Cannot use tool");
    }
}
