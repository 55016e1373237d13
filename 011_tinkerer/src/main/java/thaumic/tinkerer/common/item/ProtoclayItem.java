/*
 * Plain item with no behaviour beyond the base Item class.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.world.item.Item;

public final class ProtoclayItem extends Item {

    public ProtoclayItem(Properties properties) {
        super(properties);
    }
}
