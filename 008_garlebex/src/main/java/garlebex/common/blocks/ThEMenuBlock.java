package garlebex.common.blocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A machine block whose use opens its menu; the block position is written into the menu's
 * opening buffer.
 */
public abstract class ThEMenuBlock extends ThEBlockBase {

    protected ThEMenuBlock(Properties properties, Supplier<? extends BlockEntityType<?>> tileType) {
        super(properties, tileType);
    }

    /** The menu for the tile at pos, or null when there is none to open. */
    protected abstract MenuProvider menuProvider(BlockEntity be, BlockPos pos);

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            MenuProvider provider = this.menuProvider(level.getBlockEntity(pos), pos);
            if (provider == null) {
                return InteractionResult.PASS;
            }
            player.openMenu(provider, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
