// Stand-in for AE2's GridNode: a node in a level; powered while its grid holds power.
package appeng.me;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

public class GridNode implements IGridNode {
    private final Object owner;
    private final Level level;
    private final BlockPos pos;
    private final Map<Class<?>, Object> services;
    private final double idlePowerUsage;
    Grid grid;
    /** The owner's listener told of power changes. */
    Runnable onPowerChange = () -> {
    };

    GridNode(Object owner, Level level, BlockPos pos, Map<Class<?>, Object> services, double idlePowerUsage) {
        this.owner = owner;
        this.level = level;
        this.pos = pos;
        this.services = services;
        this.idlePowerUsage = idlePowerUsage;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public BlockPos getPos() {
        return pos;
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    void powerChanged() {
        onPowerChange.run();
    }

    @Override
    public boolean isPowered() {
        return grid != null && grid.getEnergyService().isNetworkPowered();
    }

    @Override
    public boolean isActive() {
        // Same as isPowered in this stub. In AE2 a node is active only when the grid has also
        // booted and the node meets its channel requirement.
        return isPowered();
    }

    @Override
    public double getIdlePowerUsage() {
        return idlePowerUsage;
    }
}
