/*
 * Declares a registry of block entity classes and item classes, each added with an int limit, plus
 * per-tile queries for extract and inject permission and for a capacity.
 */
package garlebex.api;

import java.util.OptionalLong;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface IThETransportPermissions {
    <T extends BlockEntity> boolean addTileToBoth(Class<T> tile, int limit);

    <T extends BlockEntity> boolean addTileToExtract(Class<T> tile, int limit);

    <T extends BlockEntity> boolean addTileToInject(Class<T> tile, int limit);

    /**
     * An OptionalLong lets a tile class have no capacity at all rather than a sentinel number.
     */
    OptionalLong getCapacityForTile(Class<? extends BlockEntity> valueType);

    boolean canExtract(BlockEntity tile);

    boolean canInject(BlockEntity tile);

    void addContainerItem(Class<? extends Item> item, int limit, boolean checkLpItem);
}
