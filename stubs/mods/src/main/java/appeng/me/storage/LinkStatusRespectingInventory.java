// Stand-in for AE2's LinkStatusRespectingInventory: a storage that passes through to another only while linked.
package appeng.me.storage;

import java.util.function.Supplier;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.ILinkStatus;
import appeng.api.storage.MEStorage;

public class LinkStatusRespectingInventory implements MEStorage {
    private final MEStorage inner;
    private final Supplier<ILinkStatus> linkStatus;

    public LinkStatusRespectingInventory(MEStorage inner, Supplier<ILinkStatus> linkStatus) {
        this.inner = inner;
        this.linkStatus = linkStatus;
    }

    private boolean linked() {
        return inner != null && linkStatus.get().connected();
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        return linked() ? inner.insert(what, amount, mode, source) : 0;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return linked() ? inner.extract(what, amount, mode, source) : 0;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        if (linked()) {
            inner.getAvailableStacks(out);
        }
    }
}
