// Stand-in for AE2's StorageService: the grid inventory as the union of the mounted stores, in mount order.
package appeng.me.service;

import java.util.ArrayList;
import java.util.List;

import java.util.LinkedHashMap;
import java.util.Map;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.storage.IStorageProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public class StorageService implements IStorageService, IGridServiceProvider {
    private final List<MEStorage> mounts = new ArrayList<>();
    /** What each storage provider node (a drive) mounted. */
    private final Map<IGridNode, List<MEStorage>> providerMounts = new LinkedHashMap<>();

    private final MEStorage inventory = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            long done = 0;
            // Stores are filled and drained in mount order here, while AE2 orders the grid's
            // storage by priority.
            for (MEStorage s : mounts) {
                if (done >= amount) {
                    break;
                }
                done += s.insert(what, amount - done, mode, source);
            }
            return done;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long done = 0;
            for (MEStorage s : mounts) {
                if (done >= amount) {
                    break;
                }
                done += s.extract(what, amount - done, mode, source);
            }
            return done;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            mounts.forEach(s -> s.getAvailableStacks(out));
        }
    };

    @Override
    public void addNode(IGridNode node) {
        IStorageProvider provider = node.getService(IStorageProvider.class);
        if (provider != null) {
            List<MEStorage> stores = new ArrayList<>();
            provider.mountInventories(stores::add);
            providerMounts.put(node, stores);
            mounts.addAll(stores);
        }
    }

    @Override
    public void removeNode(IGridNode node) {
        List<MEStorage> stores = providerMounts.remove(node);
        if (stores != null) {
            mounts.removeAll(stores);
        }
    }

    /** Remounts a provider's stores (its cells changed). */
    public void refreshNode(IGridNode node) {
        removeNode(node);
        addNode(node);
    }

    /** Hands the stores mounted directly (not by a provider node) to another grid's storage. */
    public void moveMountsTo(StorageService other) {
        providerMounts.values().forEach(mounts::removeAll);
        other.mounts.addAll(mounts);
        mounts.clear();
    }

    @Override
    public MEStorage getInventory() {
        return inventory;
    }

    @Override
    public void mount(MEStorage storage) {
        mounts.add(storage);
    }

    @Override
    public void unmount(MEStorage storage) {
        mounts.remove(storage);
    }
}
