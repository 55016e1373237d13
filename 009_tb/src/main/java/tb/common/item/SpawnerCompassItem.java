/*
 * Plain item with no behaviour beyond the base Item.
 */
package tb.common.item;

import net.minecraft.world.item.Item;

public final class SpawnerCompassItem extends Item {
    public SpawnerCompassItem(Item.Properties properties) {
        super(properties);
    }
}
