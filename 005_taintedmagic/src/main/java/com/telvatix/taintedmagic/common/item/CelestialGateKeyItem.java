/*
 * Binds a key to the space above a clicked block and later teleports the holder back there. On the
 * server, useOn writes the bound flag, packed position, dimension id and a random number into the
 * stack's custom data. After that, use starts a two-second hold, and finishUsingItem reads the
 * same data back to teleport. Reads go through data(), which returns a copy of the tag, and the
 * one write goes through CustomData.update.
 */
package com.telvatix.taintedmagic.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import thaumcraft.api.IWarpingGear;

/**
 * Celestial Gate Key. Using it on a block binds it to the position above that block; holding use afterwards
 * teleports the player back there when the spot is clear and in the same dimension. It is warp-flagged.
 */
public final class CelestialGateKeyItem extends Item implements IWarpingGear {
    /**
     * Flag key that marks a key as bound; useOn, use and finishUsingItem all test it first.
     */
    private static final String BOUND = "Bound";

    public CelestialGateKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getWarp(ItemStack itemstack, Player player) {
        return 3;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 40 ticks, two seconds at 20 ticks per second: the hold needed before finishUsingItem
        // runs.
        return 20 * 2;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        // A bound key ignores block clicks, so its first binding is never overwritten here; PASS
        // lets the click go on to use.
        if (data(stack).getBoolean(BOUND))
            return InteractionResult.PASS;
        // Only the server writes the data; the client still plays the sound and reports success.
        if (!context.getLevel().isClientSide()) {
            // Clicking a block at y=64 stores y=65, the cell the player's feet will later stand
            // in.
            BlockPos bindPos = context.getClickedPos().above();
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                tag.putBoolean(BOUND, true);
                tag.putLong("Pos", bindPos.asLong());
                tag.putString("Dimension", context.getLevel().dimension().location().toString());
                // Gives a value from 1 to 360; nothing in this class reads it.
                tag.putInt("Colour", context.getLevel().random.nextInt(360) + 1);
            });
        }
        context.getLevel().playSound(context.getPlayer(), context.getClickedPos(), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 0.7F, 1.0F);
        // SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An unbound key does nothing when used in the air.
        if (!data(stack).getBoolean(BOUND))
            return InteractionResultHolder.pass(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity living) {
        // Only a server player is moved; on the client the stack comes back unchanged.
        if (!(living instanceof ServerPlayer player))
            return stack;
        CompoundTag tag = data(stack);
        // The stored id string must equal the current dimension's, so a key bound elsewhere does
        // nothing here.
        if (!tag.getBoolean(BOUND) || !level.dimension().location().toString().equals(tag.getString("Dimension"))) {
            return stack;
        }
        // Unpacks the long written by asLong in useOn.
        BlockPos pos = BlockPos.of(tag.getLong("Pos"));
        // Both the feet cell and the head cell above it must be air; otherwise the hold finishes
        // with no effect.
        if (level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()) {
            // Adding 0.5 centres the player on the block, and the y value puts the feet on the
            // block's floor.
            player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            // Nausea for 160 ticks, eight seconds, at level I.
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 160, 0));
            // A null source plays the sound for every nearby player, the user included.
            level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 5.0F, 1.0F);
        }
        // The key is not used up.
        return stack;
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A missing component gives an empty tag, whose getBoolean is false, so the key counts as
        // unbound.
        return data == null ? new CompoundTag() : data.copyTag();
    }
}
