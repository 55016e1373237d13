// Stand-in for AE2's ManagedGridNode: holds a host's node settings and, once created, its node and grid membership.
package appeng.me;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;

public class ManagedGridNode<T> implements IManagedGridNode {
    private final T owner;
    private final IGridNodeListener<? super T> listener;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private Set<Direction> exposedOn = EnumSet.allOf(Direction.class);
    private boolean inWorld;
    private String tagName = "gn";
    private double idlePowerUsage = 1.0;
    private GridNode node;

    public ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(ItemLike item) {
        // The item is ignored in this stub, unlike AE2, which keeps it as the node's visual
        // representation.
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorld) {
        this.inWorld = inWorld;
        return this;
    }

    @Override
    public IManagedGridNode setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        // The flags are ignored in this stub, unlike AE2, which stores them on the node.
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> sides) {
        this.exposedOn = sides.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(sides);
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        this.idlePowerUsage = usagePerTick;
        return this;
    }

    @Override
    public <S> IManagedGridNode addService(Class<S> serviceClass, S service) {
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public void create(Level level, BlockPos pos) {
        if (node != null) {
            return;
        }
        node = new GridNode(owner, level, pos, services, idlePowerUsage);
        GridNode created = node;
        node.onPowerChange = () -> listener.onStateChanged(owner, created, IGridNodeListener.State.POWER);
        Grid grid = null;
        // A part joins the cable of the bus it sits on.
        if (level.getBlockEntity(pos) instanceof IInWorldGridNodeHost host && host != owner
                && host.getGridNode(null) instanceof GridNode bus && bus.grid != null) {
            grid = bus.grid;
        }
        if (inWorld) {
            for (Direction side : exposedOn) {
                BlockEntity be = level.getBlockEntity(pos.relative(side));
                if (be instanceof IInWorldGridNodeHost host && host.getGridNode(side.getOpposite()) instanceof GridNode other
                        && other.grid != null && other.grid != grid) {
                    grid = grid == null ? other.grid : merge(grid, other.grid);
                }
            }
        }
        node.grid = grid == null ? new Grid() : grid;
        node.grid.add(node);
        listener.onGridChanged(owner, node);
        listener.onStateChanged(owner, node, IGridNodeListener.State.POWER);
    }

    private static Grid merge(Grid into, Grid from) {
        for (var n : from.getNodes().toArray(new IGridNode[0])) {
            from.remove(n);
            ((GridNode) n).grid = into;
            into.add(n);
        }
        into.absorb(from);
        return into;
    }

    @Override
    public void destroy() {
        if (node != null) {
            node.grid.remove(node);
            node = null;
        }
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
    }

    @Override
    public void saveToNBT(CompoundTag tag) {
        // Writes only an empty tag under the name, and loadFromNBT reads nothing back. AE2 saves
        // and restores the node's data there.
        tag.put(tagName, new CompoundTag());
    }

    @Override
    public IGridNode getNode() {
        return node;
    }
}
