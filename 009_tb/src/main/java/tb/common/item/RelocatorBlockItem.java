/*
 * Block item with a fixed attracting flag; when the flag is set, its description key becomes the
 * attracting relocator key, otherwise the block's own key is used.
 */
package tb.common.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class RelocatorBlockItem extends BlockItem {
    private final boolean attracting;

    public RelocatorBlockItem(Block block, boolean attracting, Item.Properties properties) {
        super(block, properties);
        this.attracting = attracting;
    }

    public boolean attracting() {
        return this.attracting;
    }

    @Override
    public String getDescriptionId() {
        return this.attracting ? "item.thaumicbases.attracting_relocator" : super.getDescriptionId();
    }
}
