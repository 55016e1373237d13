// Stand-in for AE2's IGridNode: one host's connection point on a grid.
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IGridNode {
    IGrid getGrid();

    Object getOwner();

    Level getLevel();

    BlockPos getPos();

    /** The service of this type the owner offered, or null. */
    <T> T getService(Class<T> serviceClass);

    boolean isPowered();

    boolean isActive();

    default boolean isOnline() {
        return isActive();
    }

    double getIdlePowerUsage();
}
