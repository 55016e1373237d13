// Stand-in for ComputerCraft's ITurtleAccess: the turtle an upgrade acts for, where it stands.
package dan200.computercraft.api.turtle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ITurtleAccess {
    Level getLevel();

    BlockPos getPosition();
}
