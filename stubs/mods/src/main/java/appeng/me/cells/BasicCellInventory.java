// Stand-in for AE2's BasicCellInventory: a cell item's contents as storage, limited by bytes, types, partition and blacklist.
package appeng.me.cells;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.cells.IBasicCellItem;
import appeng.util.ConfigInventory;

public class BasicCellInventory implements MEStorage {
    private final ItemStack stack;
    private final IBasicCellItem cell;

    private BasicCellInventory(ItemStack stack, IBasicCellItem cell) {
        this.stack = stack;
        this.cell = cell;
    }

    /** The storage of a cell stack, or null when the stack is no basic cell. The save provider is not used. */
    public static BasicCellInventory createInventory(ItemStack stack, Object saveProvider) {
        return stack.getItem() instanceof IBasicCellItem cell && cell.isStorageCell(stack)
                ? new BasicCellInventory(stack, cell) : null;
    }

    private Map<AEKey, Long> contents() {
        Map<AEKey, Long> saved = stack.get(AEComponents.STORAGE_CELL_INV);
        return saved == null ? new LinkedHashMap<>() : new LinkedHashMap<>(saved);
    }

    private void save(Map<AEKey, Long> contents) {
        stack.set(AEComponents.STORAGE_CELL_INV, Collections.unmodifiableMap(contents));
    }

    public long getTotalBytes() {
        return cell.getBytes(stack);
    }

    public long getTotalItemTypes() {
        return cell.getTotalTypes(stack);
    }

    public long getStoredItemTypes() {
        return contents().size();
    }

    private static long bytesFor(AEKey key, long amount) {
        int perByte = key.getType().getAmountPerByte();
        return (amount + perByte - 1) / perByte;
    }

    public long getUsedBytes() {
        long used = 0;
        for (Map.Entry<AEKey, Long> e : contents().entrySet()) {
            used += cell.getBytesPerType(stack) + bytesFor(e.getKey(), e.getValue());
        }
        return used;
    }

    /** Whether the cell takes the key: its type, not blacklisted, and in the partition when one is set. */
    private boolean accepts(AEKey what) {
        if (!cell.getKeyType().contains(what) || cell.isBlackListed(stack, what)) {
            return false;
        }
        // The partition is matched by exact key only. Upgrades such as inverter or fuzzy cards are
        // not consulted, unlike AE2, where they turn the partition into a blacklist or enable
        // fuzzy matching.
        ConfigInventory partition = cell.getConfigInventory(stack);
        return partition.isEmpty() || partition.keySet().contains(what);
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0 || !accepts(what)) {
            return 0;
        }
        Map<AEKey, Long> contents = contents();
        long current = contents.getOrDefault(what, 0L);
        if (current == 0 && contents.size() >= cell.getTotalTypes(stack)) {
            return 0;
        }
        long freeBytes = getTotalBytes() - getUsedBytes() - (current == 0 ? cell.getBytesPerType(stack) : 0);
        int perByte = what.getType().getAmountPerByte();
        // Units left in the key's last partly used byte, plus whole free bytes.
        long partial = current % perByte == 0 ? 0 : perByte - current % perByte;
        // Amounts beyond the room are refused. AE2 instead accepts and destroys the overflow when
        // a void card is installed.
        long room = Math.max(0, freeBytes) * perByte + partial;
        long inserted = Math.min(amount, room);
        if (inserted > 0 && mode == Actionable.MODULATE) {
            contents.put(what, current + inserted);
            save(contents);
        }
        return inserted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        Map<AEKey, Long> contents = contents();
        long current = contents.getOrDefault(what, 0L);
        long taken = Math.min(amount, current);
        if (taken > 0 && mode == Actionable.MODULATE) {
            if (current == taken) {
                contents.remove(what);
            } else {
                contents.put(what, current - taken);
            }
            save(contents);
        }
        return Math.max(taken, 0);
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        contents().forEach(out::add);
    }
}
