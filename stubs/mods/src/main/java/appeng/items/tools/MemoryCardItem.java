// Stand-in for AE2's MemoryCardItem: carries settings (here a P2P frequency) from one AE2 device to another; the
// devices read and write it when it is used on them.
package appeng.items.tools;

import net.minecraft.world.item.Item;

import appeng.api.implementations.items.IMemoryCard;

public class MemoryCardItem extends Item implements IMemoryCard {
    public MemoryCardItem(Item.Properties properties) {
        super(properties);
    }

    /** A sneaking player's card still reaches the block (a sneak-use copies settings). */
    @Override
    public boolean doesSneakBypassUse(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.LevelReader level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
        return true;
    }
}
