/*
 * Item for a pouch holding 18 foci, stored in the stack's CONTAINER data component. Using it on
 * the server opens FocusPouchMenu and passes the inventory slot holding the pouch, both to the
 * menu and in the opening buffer, so that both sides can find the same stack.
 * getFocusPouchContents always returns a fresh list of 18. setFocusPouchContents checks the whole
 * list first and writes only if every entry passes.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

import thaumcraft.api.wands.IFocusPouch;
import thaumcraft.common.menu.FocusPouchMenu;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class FocusPouchItem extends Item implements ICurioItem, IFocusPouch {
    public static final int SLOT_COUNT = 18;

    public FocusPouchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            // 40 is the offhand slot index in the player inventory
            int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : 40;
            serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, __) -> new FocusPouchMenu(id, inventory, slot),
                    Component.translatable("container.thaumcraft.focus_pouch")), buf -> buf.writeVarInt(slot));
        }
        // Success is returned on both sides, though only the server opens the menu.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public NonNullList<ItemStack> getFocusPouchContents(ItemStack stack) {
        var contents = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        // copyInto fills the fixed-size list from the stored contents; a stack with no component
        // yields 18 empty slots.
        stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(contents);
        return contents;
    }

    @Override
    public boolean setFocusPouchContents(ItemStack stack, List<ItemStack> contents) {
        // A list of the wrong length, such as 17 entries, is rejected and the stack is left
        // unchanged.
        if (contents.size() != SLOT_COUNT) {
            return false;
        }
        var normalized = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        for (int i = 0; i < contents.size(); i++) {
            var entry = contents.get(i);
            if (entry == null || entry.isEmpty()) {
                continue;
            }
            // One non-focus entry, or an entry with a count other than one, rejects the whole list
            // before anything is written, so partial writes never happen.
            if (!(entry.getItem() instanceof TCFunctionalItems.FocusItem) || entry.getCount() != 1) {
                return false;
            }
            // A copy is stored, so later changes to the caller's list do not alter the pouch.
            normalized.set(i, entry.copy());
        }
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(normalized));
        return true;
    }
}
