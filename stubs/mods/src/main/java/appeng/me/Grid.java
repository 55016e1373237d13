// Stand-in for AE2's Grid: a set of nodes with its energy, storage and registered services.
package appeng.me;

import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import appeng.api.networking.GridServices;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridService;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.me.service.EnergyService;
import appeng.me.service.CraftingService;
import appeng.me.service.StorageService;
import appeng.me.service.TickManagerService;
import appeng.api.networking.crafting.ICraftingService;

public class Grid implements IGrid {
    /** The grids with nodes, ticked by the server (AE2's tick handler). */
    private static final Set<Grid> LIVE = Collections.newSetFromMap(new WeakHashMap<>());

    final Set<IGridNode> nodes = new LinkedHashSet<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private boolean wasPowered;

    public Grid() {
        services.put(IEnergyService.class, new EnergyService());
        services.put(IStorageService.class, new StorageService());
        services.put(ICraftingService.class, new CraftingService(this));
        services.put(TickManagerService.class, new TickManagerService());
        services.putAll(GridServices.createServices(this));
    }

    /** At each server tick's end: tells the nodes when the grid's power came or went, then runs each service's tick. */
    public static void tickGrids() {
        List<Grid> grids;
        synchronized (LIVE) {
            grids = List.copyOf(LIVE);
        }
        grids.forEach(Grid::onServerEndTick);
    }

    private void onServerEndTick() {
        boolean powered = getEnergyService().isNetworkPowered();
        if (powered != wasPowered) {
            wasPowered = powered;
            ((TickManagerService) services.get(TickManagerService.class)).wakeAll();
            List.copyOf(nodes).forEach(n -> ((GridNode) n).powerChanged());
        }
        services.values().forEach(s -> {
            if (s instanceof IGridServiceProvider p) {
                p.onServerEndTick();
            }
        });
    }

    /** Takes over another grid's power and directly mounted stores when its nodes join this one. */
    void absorb(Grid from) {
        getEnergyService().injectPower(from.getEnergyService().getStoredPower(), appeng.api.config.Actionable.MODULATE);
        ((StorageService) from.getStorageService()).moveMountsTo((StorageService) getStorageService());
    }

    @Override
    public <T extends IGridService> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    @Override
    public Set<IGridNode> getNodes() {
        return Collections.unmodifiableSet(nodes);
    }

    void add(IGridNode node) {
        nodes.add(node);
        synchronized (LIVE) {
            LIVE.add(this);
        }
        services.values().forEach(s -> {
            if (s instanceof IGridServiceProvider p) {
                p.addNode(node);
            }
        });
    }

    void remove(IGridNode node) {
        nodes.remove(node);
        if (nodes.isEmpty()) {
            synchronized (LIVE) {
                LIVE.remove(this);
            }
        }
        services.values().forEach(s -> {
            if (s instanceof IGridServiceProvider p) {
                p.removeNode(node);
            }
        });
    }

    /** Total idle draw of the grid's nodes per tick. */
    public double getIdlePowerUsage() {
        return nodes.stream().mapToDouble(IGridNode::getIdlePowerUsage).sum();
    }
}
