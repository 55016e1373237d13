/*
 * Lights the block above a carrier's feet. On each server inventory tick, the item places a nitor
 * light block at the carrier's position raised by one block. placeLight writes the light only into
 * air, cave air, void air or an existing light, and sets its HIGH_POWER flag. isCarriedBy checks
 * the main inventory and the offhand for the item.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import thaumic.tinkerer.common.block.NitorLightBlock;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

public final class BrightNitorItem extends Item {
    public BrightNitorItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        if (!level.isClientSide) maintainCarrierLight(level, entity);
        super.inventoryTick(stack, level, entity, slotId, selected);
    }

    public static void maintainCarrierLight(Level level, Entity entity) {
        // The light goes at the carrier's position plus 1.0 in Y, so it follows the body rather
        // than the feet.
        placeLight(level, BlockPos.containing(entity.getX(), entity.getY() + 1.0D, entity.getZ()), false);
    }

    public static boolean isCarriedBy(Player player) {
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(TTItems.BRIGHT_NITOR.get())) return true;
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(TTItems.BRIGHT_NITOR.get())) return true;
        }
        return false;
    }

    /**
     * Any other block, water included, is left as it is, so no light appears there. An existing
     * light is rewritten, which lets HIGH_POWER be changed.
     */
    public static void placeLight(Level level, BlockPos pos, boolean highPower) {
        BlockState oldState = level.getBlockState(pos);
        if (oldState.is(Blocks.AIR) || oldState.is(Blocks.CAVE_AIR) || oldState.is(Blocks.VOID_AIR)
            || oldState.is(TTBlocks.BRIGHT_NITOR_LIGHT.get())) {
            level.setBlock(
                pos,
                TTBlocks.BRIGHT_NITOR_LIGHT.get().defaultBlockState().setValue(NitorLightBlock.HIGH_POWER, highPower),
                Block.UPDATE_ALL
            );
        }
    }
}
