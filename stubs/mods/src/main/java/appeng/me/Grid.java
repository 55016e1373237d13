// Stand-in for AE2's Grid: a set of nodes with its energy, storage and registered services.
package appeng.me;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import appeng.api.networking.GridServices;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridService;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.me.service.EnergyService;
import appeng.me.service.StorageService;

public class Grid implements IGrid {
    final Set<IGridNode> nodes = new LinkedHashSet<>();
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    public Grid() {
        services.put(IEnergyService.class, new EnergyService());
        services.put(IStorageService.class, new StorageService());
        services.putAll(GridServices.createServices(this));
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
        services.values().forEach(s -> {
            if (s instanceof IGridServiceProvider p) {
                p.addNode(node);
            }
        });
    }

    void remove(IGridNode node) {
        nodes.remove(node);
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
