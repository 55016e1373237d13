/*
 * Two NeoForge event handlers link held items to player behaviour. One renames a player holding
 * the scythe item when the server config allows it. The other turns an empty bucket used on a
 * pyrofluid block into a lava bucket. The handlers are instance methods, so an instance of this
 * class must be registered on the event bus.
 */
package tb.common;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import tb.common.config.TBServerConfig;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;

public final class TBCommonEvents {
    @SubscribeEvent
    public void onNameFormat(PlayerEvent.NameFormat event) {
        if (TBServerConfig.allowHerobrinesScytheNicknameChange() && event.getEntity().getMainHandItem().is(TBItems.HEROBRINES_SCYTHE.get())) {
            event.setDisplayname(Component.literal("Herobrine"));
        }
    }

    // Scooping pyrofluid with an empty bucket yields a lava bucket.
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getItemStack().is(Items.BUCKET) || !event.getLevel().getBlockState(event.getPos()).is(TBBlocks.PYROFLUID.get())) {
            return;
        }
        // Only the server edits the hand. createFilledResult takes one bucket (none in creative
        // mode) and either returns the lava bucket for the hand or adds it to the inventory.
        if (!event.getLevel().isClientSide) {
            event.getEntity().setItemInHand(event.getHand(), ItemUtils.createFilledResult(event.getItemStack(), event.getEntity(), new ItemStack(Items.LAVA_BUCKET)));
        }
        // Cancelling on both sides stops normal item and block use from running too. The result is
        // SUCCESS on the client and CONSUME on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
    }
}
