/*
 * Lets a turtle carry the fume dissipator as a tool upgrade. Using the tool calls the item's
 * dissipate at the turtle's own position and reports success or failure to the turtle program.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.turtle.ITurtleAccess;
import dan200.computercraft.api.turtle.ITurtleUpgrade;
import dan200.computercraft.api.turtle.TurtleCommandResult;
import dan200.computercraft.api.turtle.TurtleSide;
import dan200.computercraft.api.turtle.TurtleVerb;
import dan200.computercraft.api.upgrades.UpgradeType;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import thaumic.tinkerer.common.item.FumeDissipatorItem;

/**
 * A turtle fitted with the fume dissipator clears the gas around itself when it uses its tool.
 */
public final class FumeDissipatorTurtleUpgrade implements ITurtleUpgrade {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "fume_dissipator");
    /**
     * One shared instance backs the upgrade type, which is why the constructor is private.
     */
    public static final UpgradeType<FumeDissipatorTurtleUpgrade> TYPE = UpgradeType.simple(new FumeDissipatorTurtleUpgrade());

    private FumeDissipatorTurtleUpgrade() {
    }

    @Override
    public TurtleCommandResult useTool(ITurtleAccess turtle, TurtleSide side, TurtleVerb verb, Direction direction) {
        // Side, verb and direction are ignored; a count above zero succeeds, and zero or less
        // fails with a message.
        return FumeDissipatorItem.dissipate(turtle.getLevel(), turtle.getPosition()) > 0
                ? TurtleCommandResult.success()
                : TurtleCommandResult.failure("No gas to dissipate");
    }
}
