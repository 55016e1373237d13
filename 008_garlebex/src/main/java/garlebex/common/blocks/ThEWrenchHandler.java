/*
 * Handles shift-right-clicks on blocks in the "garlebex" namespace that have a block entity, made
 * while holding an item tagged as a wrench in the main hand. The server gives the player the
 * block's item and removes the block, while the client only plays a removal sound. register must
 * run once to add the static handler to the NeoForge bus.
 */
package garlebex.common.blocks;

import appeng.datagen.providers.tags.ConventionTags;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Shift-right-clicking a ThE block that has a block entity with an item tagged as a wrench removes
 * the block and puts its block item into the player's inventory.
 */
public final class ThEWrenchHandler {

    private ThEWrenchHandler() {}

    public static void register() {
        NeoForge.EVENT_BUS.register(ThEWrenchHandler.class);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event is handled, so one click acts once rather than once per hand.
        if (event.isCanceled() || event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        if (player.isSpectator()) return;

        ItemStack held = player.getItemInHand(event.getHand());
        if (!player.isShiftKeyDown() || !held.is(ConventionTags.WRENCH)) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        // Blocks from other namespaces fall through to their normal right-click handling.
        if (!"garlebex".equals(state.getBlock().builtInRegistryHolder().key().location().getNamespace())) {
            return;
        }

        BlockEntity be = level.getBlockEntity(pos);
        // Only blocks with a block entity are picked up this way.
        if (be == null) return;

        if (!level.isClientSide) {
            player.getInventory().placeItemBackInInventory(new ItemStack(be.getBlockState().getBlock()));
            level.removeBlock(pos, false);
        } else {
            level.playSound(player, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.7F, 1.0F);
        }

        event.setCanceled(true);
        // sidedSuccess yields SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }
}
