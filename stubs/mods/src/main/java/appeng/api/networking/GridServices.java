// Stand-in for AE2's GridServices: the service classes every grid instantiates (each with an IGrid constructor).
package appeng.api.networking;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GridServices {
    private static final Map<Class<?>, Class<?>> SERVICES = new LinkedHashMap<>();

    private GridServices() {
    }

    public static synchronized <T extends IGridService> void register(Class<? super T> publicInterface,
            Class<T> implClass) {
        if (SERVICES.putIfAbsent(publicInterface, implClass) != null) {
            throw new IllegalArgumentException("Grid service already registered: " + publicInterface);
        }
    }

    /** One new instance of every registered service for the grid, by public interface. */
    public static Map<Class<?>, Object> createServices(IGrid grid) {
        Map<Class<?>, Object> out = new LinkedHashMap<>();
        SERVICES.forEach((api, impl) -> {
            try {
                Constructor<?> ctor = impl.getConstructor(IGrid.class);
                out.put(api, ctor.newInstance(grid));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create grid service " + impl, e);
            }
        });
        return out;
    }
}
