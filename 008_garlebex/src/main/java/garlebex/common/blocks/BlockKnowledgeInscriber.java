/*
 * A plain block with no block entity. Using it opens the knowledge inscriber menu, which is built
 * from the player's inventory alone, so the menu is never tied to this block's position.
 */
package garlebex.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import garlebex.common.container.ContainerKnowledgeInscriber;
import garlebex.common.container.SimpleMenuProvider;
import garlebex.init.ModMenuTypes;

/**
 * Knowledge inscriber: a block without a tile, like a crafting table; its menu holds the
 * knowledge core while open.
 */
public class BlockKnowledgeInscriber extends Block {

    public BlockKnowledgeInscriber(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // Only the server opens the menu. sidedSuccess gives SUCCESS on the client and CONSUME on
        // the server, so the hand swings once and the use doesn't pass on to other handlers.
        if (!level.isClientSide()) {
            player.openMenu(new SimpleMenuProvider<>(this.getName(), ModMenuTypes.KNOWLEDGE_INSCRIBER.get(),
                    ContainerKnowledgeInscriber::new));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
