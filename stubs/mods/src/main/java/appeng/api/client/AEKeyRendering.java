// Stand-in for AE2's AEKeyRendering: the render handler of each key type.
package appeng.api.client;

import java.util.HashMap;
import java.util.Map;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

public final class AEKeyRendering {
    private static final Map<AEKeyType, AEKeyRenderHandler<?>> HANDLERS = new HashMap<>();

    private AEKeyRendering() {
    }

    public static synchronized <T extends AEKey> void register(AEKeyType type, Class<T> keyClass,
            AEKeyRenderHandler<T> handler) {
        if (type.getKeyClass() != keyClass || HANDLERS.putIfAbsent(type, handler) != null) {
            throw new IllegalArgumentException("Cannot register a render handler for " + type);
        }
    }

    public static AEKeyRenderHandler<?> get(AEKeyType type) {
        return HANDLERS.get(type);
    }
}
