// Stand-in for AE2's StorageService: the grid inventory as the union of the mounted stores, in mount order.
package appeng.me.service;

import java.util.ArrayList;
import java.util.List;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public class StorageService implements IStorageService {
    private final List<MEStorage> mounts = new ArrayList<>();

    private final MEStorage inventory = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            long done = 0;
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
