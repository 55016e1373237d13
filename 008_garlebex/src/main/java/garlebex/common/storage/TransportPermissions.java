/*
 * Records which block entity classes may be pulled from or pushed into, each with a capacity, plus
 * per-item-class container settings. Tile registrations keep the first capacity given for a class,
 * while item registrations replace any earlier one.
 */
package garlebex.common.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalLong;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;

import garlebex.api.IThETransportPermissions;

public class TransportPermissions implements IThETransportPermissions {

    /**
     * Keyed by exact runtime class, so a subclass of a registered class does not match. This map
     * also backs getCapacityForTile, so a class registered only for injection reports no capacity.
     */
    private final Map<Class<? extends BlockEntity>, Integer> tileExtract = new HashMap<>();
    private final Map<Class<? extends BlockEntity>, Integer> tileInject = new HashMap<>();
    private final Map<Class<? extends Item>, ContainerItemInfo> itemPerms = new HashMap<>();

    @Override
    public <T extends BlockEntity> boolean addTileToBoth(Class<T> tileClass, int capacity) {
        // Both calls run before the results are combined, so each map is offered the class even
        // when the first already had it. True means at least one map gained it.
        boolean e = addTileToExtract(tileClass, capacity);
        boolean i = addTileToInject(tileClass, capacity);
        return e || i;
    }

    @Override
    public <T extends BlockEntity> boolean addTileToExtract(Class<T> tileClass, int capacity) {
        return tileExtract.putIfAbsent(tileClass, capacity) == null;
    }

    @Override
    public <T extends BlockEntity> boolean addTileToInject(Class<T> tileClass, int capacity) {
        return tileInject.putIfAbsent(tileClass, capacity) == null;
    }

    @Override
    public OptionalLong getCapacityForTile(Class<? extends BlockEntity> tileClass) {
        var c = tileExtract.get(tileClass);
        return c != null ? OptionalLong.of(c) : OptionalLong.empty();
    }

    @Override
    public boolean canExtract(BlockEntity tile) {
        return tile != null && tileExtract.containsKey(tile.getClass());
    }

    @Override
    public boolean canInject(BlockEntity tile) {
        return tile != null && tileInject.containsKey(tile.getClass());
    }

    @Override
    public void addContainerItem(Class<? extends Item> itemClass, int capacity, boolean partial) {
        itemPerms.put(itemClass, new ContainerItemInfo(capacity, partial));
    }

    public record ContainerItemInfo(int capacity, boolean canHoldPartial) {}
}
