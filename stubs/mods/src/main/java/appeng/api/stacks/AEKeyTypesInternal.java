// Stand-in for AE2's AEKeyTypesInternal: the registry of key types, filled while the key-type RegisterEvent is open.
package appeng.api.stacks;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class AEKeyTypesInternal {
    private static final Map<ResourceLocation, AEKeyType> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put(AEItemKey.TYPE.getId(), AEItemKey.TYPE);
        TYPES.put(AEFluidKey.TYPE.getId(), AEFluidKey.TYPE);
    }

    private AEKeyTypesInternal() {
    }

    public static void register(AEKeyType type) {
        if (TYPES.putIfAbsent(type.getId(), type) != null) {
            throw new IllegalStateException("Key type already registered: " + type.getId());
        }
    }

    public static AEKeyType get(ResourceLocation id) {
        return TYPES.get(id);
    }

    public static Collection<AEKeyType> getAllTypes() {
        return TYPES.values();
    }
}
