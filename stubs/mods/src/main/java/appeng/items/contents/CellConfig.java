// Stand-in for AE2's CellConfig: a cell item's partition slots, kept on the stack.
package appeng.items.contents;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.util.ConfigInventory;

public final class CellConfig {
    public static final int SLOTS = 63;

    private CellConfig() {
    }

    public static ConfigInventory create(Set<AEKeyType> types, ItemStack is) {
        ConfigInventory[] holder = new ConfigInventory[1];
        holder[0] = ConfigInventory.configTypes(types, SLOTS, () -> {
            List<GenericStack> slots = new ArrayList<>();
            for (int i = 0; i < SLOTS; i++) {
                slots.add(holder[0].getStack(i));
            }
            is.set(AEComponents.CONFIG_INV, java.util.Collections.unmodifiableList(slots));
        });
        List<GenericStack> saved = is.get(AEComponents.CONFIG_INV);
        if (saved != null) {
            holder[0].beginBatch();
            for (int i = 0; i < Math.min(SLOTS, saved.size()); i++) {
                holder[0].setStack(i, saved.get(i));
            }
            holder[0].endBatch();
        }
        return holder[0];
    }
}
