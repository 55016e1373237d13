// Stand-in for Botania's SpecialFlowerBlockItem: the item that places a special flower.
package vazkii.botania.common.item.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

public class SpecialFlowerBlockItem extends BlockItem {
    public SpecialFlowerBlockItem(Block block, Properties properties) {
        super(block, properties);
    }
}
