/*
 * Using the collar on another player on the server puts a one-item copy into the target's first
 * empty Curios "necklace" slot. The copy is stamped with the user's UUID and name. One collar is
 * consumed unless the user is in creative mode, and both players get chat messages. The tooltip
 * shows the stamped owner name, if any, and a fixed capacity line.
 */
package com.jalmerio.forbiddenmagic.common.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class SubjugationCollarItem extends Item {
    /**
     * Custom-data keys written onto the worn copy; the tooltip reads OWNER_NAME.
     */
    private static final String OWNER = "FMOwner";
    private static final String OWNER_NAME = "FMOwnerName";

    public SubjugationCollarItem(Properties p) { super(p); }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player owner, LivingEntity target, InteractionHand hand) {
        // Non-player targets and the client side return PASS, so the server decides the outcome.
        if (!(target instanceof Player wearer) || owner.level().isClientSide) return InteractionResult.PASS;
        // The result is false when the wearer has no Curios inventory, has no necklace handler, or
        // has every necklace slot filled.
        boolean inserted = CuriosApi.getCuriosInventory(wearer)
                .flatMap(inv -> inv.getStacksHandler("necklace"))
                .map(handler -> {
                    IDynamicStackHandler slots = handler.getStacks();
                    for (int i = 0; i < slots.getSlots(); i++) {
                        if (slots.getStackInSlot(i).isEmpty()) {
                            // Only the inserted copy is stamped with the owner; the held stack
                            // stays unstamped.
                            ItemStack copy = stack.copyWithCount(1);
                            CustomData.update(DataComponents.CUSTOM_DATA, copy, t -> {
                                t.putUUID(OWNER, owner.getUUID());
                                t.putString(OWNER_NAME, owner.getGameProfile().getName());
                            });
                            slots.setStackInSlot(i, copy);
                            // Stops at the first empty slot, so exactly one collar is inserted.
                            return true;
                        }
                    }
                    return false;
                }).orElse(false);
        if (!inserted) {
            // Passing true shows this text on the action bar instead of in chat.
            owner.displayClientMessage(Component.translatable(
                    "message.forbiddenmagic.collar_occupied", wearer.getDisplayName()), true);
            return InteractionResult.FAIL;
        }
        // Creative users keep the held collar.
        if (!owner.getAbilities().instabuild) stack.shrink(1);
        wearer.displayClientMessage(Component.translatable(
                "message.forbiddenmagic.collar_worn", owner.getDisplayName()), false);
        owner.displayClientMessage(Component.translatable(
                "message.forbiddenmagic.collar_placed", wearer.getDisplayName()), false);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // getString returns an empty string when the key is absent, so unstamped collars show no
        // owner line.
        String owner = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(OWNER_NAME);
        if (!owner.isBlank()) tooltip.add(Component.translatable("tooltip.forbiddenmagic.collar_owner", owner));
        // The capacity is the constant 250 and is not read from the stack.
        tooltip.add(Component.translatable("tooltip.forbiddenmagic.collar_capacity", 250));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
