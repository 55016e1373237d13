package thaumic.tinkerer.common.item;

import net.minecraft.world.item.Item;

/**
 * The worldshaper's looking glass (research PLACEMENT_MIRROR). The tree names its phantom
 * preview only through the server config; no caller says more of what it does, so it is a plain
 * item for now.
 */
public final class WorldshapersLookingGlassItem extends Item {

    public WorldshapersLookingGlassItem(Item.Properties properties) {
        super(properties);
    }
}
