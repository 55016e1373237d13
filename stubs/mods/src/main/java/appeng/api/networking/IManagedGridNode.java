// Stand-in for AE2's IManagedGridNode: a host's handle on its node, configured before create().
package appeng.api.networking;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    IManagedGridNode setVisualRepresentation(ItemLike item);

    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setTagName(String tagName);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setExposedOnSides(Set<Direction> sides);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    /** Makes the node in the level, joining the grids of neighbouring in-world nodes. */
    void create(Level level, BlockPos pos);

    void destroy();

    void loadFromNBT(CompoundTag tag);

    void saveToNBT(CompoundTag tag);

    IGridNode getNode();

    default IGrid getGrid() {
        IGridNode node = getNode();
        return node == null ? null : node.getGrid();
    }

    default boolean isReady() {
        return getNode() != null;
    }

    default boolean isActive() {
        IGridNode node = getNode();
        return node != null && node.isActive();
    }

    default boolean isOnline() {
        return isActive();
    }

    default boolean isPowered() {
        IGridNode node = getNode();
        return node != null && node.isPowered();
    }
}
