/*
 * Keeps up to SLOT_COUNT item stacks in the pouch's CONTAINER component and exposes them as a
 * focus pouch. Stacks are accepted only if canStore passes, which excludes empty stacks and other
 * pouches. saveContents silently drops or trims bad entries, while setFocusPouchContents rejects
 * the whole list. Using the item opens a menu on the server and sends the held pouch's inventory
 * slot both to the menu and through the buffer to the client.
 */
package thaumic.tinkerer.common.item;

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

import thaumic.tinkerer.common.menu.BottomlessPouchMenu;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class BottomlessPouchItem extends Item implements ICurioItem, IFocusPouch {
    /**
     * 9 * 13 = 117 slots.
     */
    public static final int SLOT_COUNT = 9 * 13;

    public BottomlessPouchItem(Properties properties) {
        super(properties);
    }

    public static boolean canStore(ItemStack stack) {
        return !stack.isEmpty() && !(stack.getItem() instanceof IFocusPouch);
    }

    /**
     * Always returns a full 117-entry list. Slots with nothing stored are EMPTY.
     */
    public static NonNullList<ItemStack> contents(ItemStack pouch) {
        NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        pouch.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        return items;
    }

    /**
     * Entries past 117 are ignored, missing ones stay empty and invalid ones are dropped. Counts
     * are capped at min(64, max stack size): 20 ender pearls become 16.
     */
    public static void saveContents(ItemStack pouch, List<ItemStack> source) {
        NonNullList<ItemStack> normalized = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        for (int slot = 0; slot < Math.min(SLOT_COUNT, source.size()); slot++) {
            ItemStack stack = source.get(slot);
            if (!canStore(stack)) continue;
            ItemStack copy = stack.copy();
            copy.setCount(Math.min(copy.getCount(), Math.min(64, copy.getMaxStackSize())));
            normalized.set(slot, copy);
        }
        pouch.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(normalized));
    }

    @Override
    public NonNullList<ItemStack> getFocusPouchContents(ItemStack pouch) {
        return contents(pouch);
    }

    @Override
    public boolean setFocusPouchContents(ItemStack pouch, List<ItemStack> source) {
        // All or nothing: a wrong size, a null entry, a pouch or an over-limit count returns false
        // and leaves the pouch unchanged.
        if (source.size() != SLOT_COUNT) return false;
        NonNullList<ItemStack> validated = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        for (int slot = 0; slot < source.size(); slot++) {
            ItemStack stack = source.get(slot);
            if (stack == null) return false;
            if (stack.isEmpty()) continue;
            int slotLimit = Math.min(64, stack.getMaxStackSize());
            if (!canStore(stack) || stack.getCount() > slotLimit) return false;
            validated.set(slot, stack.copy());
        }
        pouch.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(validated));
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack pouch = player.getItemInHand(hand);
        if (player instanceof ServerPlayer server) {
            // 40 is the offhand's index in the player inventory. The selected index covers the
            // main hand.
            int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : 40;
            server.openMenu(
                new SimpleMenuProvider(
                    (id, inventory, ignored) -> new BottomlessPouchMenu(id, inventory, slot),
                    Component.translatable("container.thaumic_tinkerer.bottomless_pouch")
                ),
                buffer -> buffer.writeVarInt(slot)
            );
        }
        return InteractionResultHolder.sidedSuccess(pouch, level.isClientSide);
    }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        // Equips only into the curio slot type "belt".
        return "belt".equals(context.identifier());
    }

    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        // Never equips on use, so using the pouch always opens its menu.
        return false;
    }
}
