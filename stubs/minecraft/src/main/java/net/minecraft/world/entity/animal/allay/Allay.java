// Stand-in for Minecraft's Allay: a flying mob with a one-slot inventory that remembers the player it likes.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob {
    private final SimpleContainer inventory = new SimpleContainer(1);

    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    /** An empty-handed allay takes one of the item a player offers; holding one, it hands it back to an empty hand. */
    @Override
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack offered = player.getItemInHand(hand);
        net.minecraft.world.item.ItemStack held = getItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND);
        if (held.isEmpty() && !offered.isEmpty()) {
            setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, offered.copyWithCount(1));
            if (!player.getAbilities().instabuild) {
                offered.shrink(1);
            }
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        if (!held.isEmpty() && offered.isEmpty() && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
            player.setItemInHand(hand, held);
            setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }
}
