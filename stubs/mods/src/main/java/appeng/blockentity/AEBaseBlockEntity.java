// Stand-in for AE2's AEBaseBlockEntity: an AE2 block entity, with the item each type drops and wrench disassembly.
package appeng.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class AEBaseBlockEntity extends BlockEntity {
    private static final Map<BlockEntityType<?>, Item> ITEMS = new HashMap<>();

    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static synchronized void registerBlockEntityItem(BlockEntityType<?> type, Item item) {
        ITEMS.put(type, item);
    }

    /** The item this block entity's type drops, or null. */
    public static Item getItemFromBlockEntity(BlockEntityType<?> type) {
        return ITEMS.get(type);
    }

    /** Removes the block and gives its item to the player. */
    public InteractionResult disassembleWithWrench(Player player, Level level, BlockHitResult hitResult,
            ItemStack wrench) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        Item item = ITEMS.getOrDefault(getType(), getBlockState().getBlock().asItem());
        level.removeBlock(getBlockPos(), false);
        ItemStack drop = new ItemStack(item);
        if (!player.getInventory().add(drop)) {
            player.drop(drop, false);
        }
        return InteractionResult.CONSUME;
    }
}
