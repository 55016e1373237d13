// Stand-in for AE2's ConfigInventory: filter slots holding keys (amounts 1), as parts and cells use for partitions.
package appeng.util;

import java.util.Set;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.helpers.externalstorage.GenericStackInv;

public class ConfigInventory extends GenericStackInv {
    protected ConfigInventory(Set<AEKeyType> types, int size, Runnable listener) {
        super(types, listener, size);
    }

    /** Filter slots for keys of these types. */
    public static ConfigInventory configTypes(Set<AEKeyType> types, int size, Runnable listener) {
        return new ConfigInventory(types, size, listener);
    }

    @Override
    public long getMaxAmount(AEKey what) {
        return 1;
    }
}
