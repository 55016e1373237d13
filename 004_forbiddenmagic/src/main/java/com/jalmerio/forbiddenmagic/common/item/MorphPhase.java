/*
 * Shared sneak-use logic for the morph tools: each stack has three phases, and each phase keeps
 * its own enchantment set. use saves the current enchantments under FMPhaseEnchantments plus the
 * phase number. It then loads the next phase's set, or none, and stores the new phase index in
 * custom data. The switch costs 5 durability. phase reads the index with the same normalisation.
 */
package com.jalmerio.forbiddenmagic.common.item;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public final class MorphPhase {
    private static final String PHASE = "FMPhase";
    private static final String ENCHANTMENTS = "FMPhaseEnchantments";

    public static InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        // Needs more than 5 durability left, so the 5-point cost below leaves at least one. For
        // example, a max of 1800 and damage of 1795 leave 5, and the use fails.
        if (stack.getMaxDamage() - stack.getDamageValue() <= 5) return InteractionResultHolder.fail(stack);

        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing key reads as 0, and floorMod maps any stored int into 0..2 (for example, -1
        // becomes 2).
        int phase = Math.floorMod(data.getInt(PHASE), 3);
        // Registry-aware ops are needed because enchantments encode as registry references.
        DynamicOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, level.registryAccess());
        ItemEnchantments current = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // The current set is saved before it is replaced. If encoding fails, the save is skipped
        // silently.
        ItemEnchantments.CODEC.encodeStart(ops, current)
                .result().ifPresent(tag -> data.put(ENCHANTMENTS + phase, tag));
        int next = (phase + 1) % 3;
        // A phase visited for the first time, or with an unparsable save, starts with no
        // enchantments.
        ItemEnchantments replacement = data.contains(ENCHANTMENTS + next)
                ? ItemEnchantments.CODEC.parse(ops, data.get(ENCHANTMENTS + next)).result().orElse(ItemEnchantments.EMPTY)
                : ItemEnchantments.EMPTY;
        data.putInt(PHASE, next);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        stack.set(DataComponents.ENCHANTMENTS, replacement);

        // Creative players switch phases without durability cost.
        if (!player.getAbilities().instabuild)
            stack.hurtAndBreak(5, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND
                    : EquipmentSlot.OFFHAND);
        player.swing(hand, true);
        level.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 0.25F, 0.55F + level.random.nextFloat() * 0.15F);
        if (!level.isClientSide)
            player.displayClientMessage(Component.translatable("message.forbiddenmagic.morph_phase", next + 1), true);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    public static int phase(ItemStack stack) {
        return Math.floorMod(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getInt(PHASE), 3);
    }
    private MorphPhase() {}
}
