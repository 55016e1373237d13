/*
 * Belt-slot curio with an on/off speed flag stored in the stack's custom data. Sneak-use flips the
 * flag on the server. On each curio tick, a flag that is on plus Voidwalker boots in the feet slot
 * give level V speed and jump. The boots' flight-speed helper reads the same flag through speed().
 * Also reports warp 2 and runic charge 20.
 */
package com.telvatix.taintedmagic.common.item;

import com.telvatix.taintedmagic.common.registry.TMItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumcraft.api.IRunicArmor;
import thaumcraft.api.IWarpingGear;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class VoidwalkerSashItem extends Item implements ICurioItem, IWarpingGear, IRunicArmor {
    /**
     * Custom-data key for the flag; when absent the flag reads as on.
     */
    private static final String SPEED = "tm_sash_speed";

    public VoidwalkerSashItem(Properties properties) {
        super(properties);
    }

    /**
     * Reads from a copied tag; a stack with no custom data or no key returns true.
     */
    public static boolean speed(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return !tag.contains(SPEED) || tag.getBoolean(SPEED);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking, the use passes so the stack gets no toggle.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide) {
            // A missing flag counts as enabled, so the first toggle turns it off
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    tag -> tag.putBoolean(SPEED, tag.contains(SPEED) && !tag.getBoolean(SPEED)));
        }
        // Both sides report success; only the server changed the flag.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void curioTick(SlotContext context, ItemStack stack) {
        if (!(context.entity() instanceof Player player)) {
            return;
        }
        // Amplifier 4 (level V) is stronger than the boots' own level III effects.
        boolean combined = speed(stack)
                && player.getItemBySlot(EquipmentSlot.FEET).is(TMItems.VOIDWALKER_BOOTS.get());
        if (combined) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 5, 4, true, false, false));
            player.addEffect(new MobEffectInstance(MobEffects.JUMP, 5, 4, true, false, false));
        }
    }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        // Only the curio slot identified as "belt" accepts the sash.
        return "belt".equals(context.identifier());
    }

    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        // Right-click equipping follows the same belt-only rule.
        return canEquip(context, stack);
    }

    @Override
    public int getWarp(ItemStack stack, Player player) {
        return 2;
    }

    @Override
    public int getRunicCharge(ItemStack stack) {
        return 20;
    }
}
