package com.telvatix.taintedmagic.common.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/// Thaumic Disassembler: a vis-charged mining, melee and tilling tool. Charge is stored on the
/// stack (up to [#MAX_CHARGE]) and refilled with Entropy vis from the player's inventory; mining,
/// hitting and tilling spend it. Without charge it mines at hand speed and hits weakly.
///
/// Shift-right-click cycles four modes; each sets the mining speed and the tilling radius, and
/// mode 3 turns mining drops and tilling off.
public final class ThaumicDisassemblerItem extends Item {

    /// Vis capacity.
    public static final int MAX_CHARGE = 50_000;

    /**
     * Stored values outside 0..3 are masked into range when read by mode().
     */
    private static final String MODE = "tm_disassembler_mode";    // 0..3
    private static final String CHARGE = "tm_disassembler_charge";

    /// Mining speed per mode; mode 3 has none.
    public static int efficiency(ItemStack stack) {
        return switch (mode(stack)) {
            case 0 -> 20;
            case 1 -> 8;
            // Mode 2 mines fastest but, at 5/8 of efficiency per block, spends 80 charge on each
            // block.
            case 2 -> 128;
            default -> 0;
        };
    }

    /// Bedrock, and any block while uncharged, mines at hand speed.
    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        if (state.is(Blocks.BEDROCK)) return 1.0f;
        // Speed 0 in mode 3 is returned only when charged; uncharged falls back to hand speed
        // first.
        return charge(stack) == 0 ? 1.0f : efficiency(stack);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        if (state.is(Blocks.BEDROCK)) return false;          // never
        // Blocks that need a tool drop nothing when charge is empty or in mode 3.
        return charge(stack) > 0 && mode(stack) != 3;        // mode 3 yields no drops
    }

    /// Mining a block that doesn't break instantly spends charge scaled by the mode's efficiency.
    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos,
                             LivingEntity entity) {
        // Blocks with destroy speed 0 cost nothing; the server alone spends charge so the client
        // never writes it.
        if (!level.isClientSide && state.getDestroySpeed(level, pos) != 0 && charge(stack) > 0) {
            int baseEfficiency = efficiency(stack);
            // Examples: mode 0 costs 12, mode 1 costs 5, mode 2 costs 80, and mode 3 costs the
            // floor of 1.
            consume(stack, Math.max(1, 5 * baseEfficiency / 8));
        }
        return true;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.level().isClientSide) {
            // The 20-damage hit needs 50 charge; with less, nothing is spent and the hit does 4.
            if (consume(stack, 50)) {
                // This is an extra hurt on top of the attack's own damage; the target's hurt
                // cooldown may absorb it.
                target.hurt(attacker.damageSources().mobAttack(attacker), 20); // supercharged blow
            } else {
                target.hurt(attacker.damageSources().mobAttack(attacker), 4);
            }
        }
        return true;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null || player.isShiftKeyDown() || mode(ctx.getItemInHand()) == 3) return InteractionResult.PASS;
        // till the clicked block and its neighbours within the mode's radius
        int r = mode(ctx.getItemInHand()) == 1 ? 0 : (mode(ctx.getItemInHand()) == 0 ? 1 : 2);
        boolean any = false;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                any |= till(ctx.getLevel(), ctx.getClickedPos().offset(x, 0, z), ctx.getClickedFace(), ctx.getItemInHand(), player);
            }
        }
        return any ? InteractionResult.sidedSuccess(ctx.getLevel().isClientSide) : InteractionResult.PASS;
    }

    private static boolean till(Level level, BlockPos pos, Direction face, ItemStack stack, Player player) {
        BlockState state = level.getBlockState(pos);
        // Tilling from below, or under a non-air block, is skipped, as for a vanilla hoe.
        if (face != Direction.DOWN && level.getBlockState(pos.above()).isAir()) {
            if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)) {
                // Creative players till for free; consume runs on both sides, so client and server
                // each deduct from their own copies.
                if (!player.getAbilities().instabuild && !consume(stack, 25)) return false;
                if (!level.isClientSide) level.setBlock(pos, Blocks.FARMLAND.defaultBlockState(), 3);
                return true;
            }
        }
        return false;
    }

    /// Every 20 ticks, tops the charge up by as much as 100 Entropy vis drawn from the player's
    /// inventory.
    @Override
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity,
                              int slot, boolean selected) {
        if (level.isClientSide || !(entity instanceof Player player)) return;
        if (player.tickCount % 20 != 0 || charge(stack) >= MAX_CHARGE) return;
        // The cast to int is a no-op; need is at most 100 and never more than the room left.
        int need = Math.min(100, MAX_CHARGE - charge(stack));
        var pull = new thaumcraft.api.aspects.AspectList().add(thaumcraft.api.aspects.Aspect.ENTROPY, need);
        // The charge only grows when the whole amount was drawn; a partial supply adds nothing.
        if (thaumcraft.api.ThaumcraftApiHelper.consumeVisFromInventory(player, pull)) {
            set(stack, CHARGE, charge(stack) + need);
        }
    }

    /// Charge bar.
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }
    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales onto the 13-pixel durability bar: 25 000 charge gives 7 pixels (6.5 rounded).
        return Math.round(13f * charge(stack) / (float) MAX_CHARGE);
    }
    @Override
    public int getBarColor(ItemStack stack) {
        return 0x5A167A;
    }

    // --- stack storage (custom-data component) ---

    /// Mode, 0..3.
    public static int mode(ItemStack stack) {
        // The & 3 keeps any stored value in 0..3 for the switches and lookups.
        return data(stack).getInt(MODE) & 3;
    }

    /// Vis charge, clamped to [MAX_CHARGE].
    public static int charge(ItemStack stack) {
        // Missing data reads as 0, so a new stack starts empty and in mode 0.
        return Math.max(0, Math.min(MAX_CHARGE, data(stack).getInt(CHARGE)));
    }

    private static net.minecraft.nbt.CompoundTag data(ItemStack stack) {
        // copyTag returns a copy; editing it does not change the stack, so writes must go through
        // set.
        return stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
    }

    private static void set(ItemStack stack, String key, int value) {
        net.minecraft.world.item.component.CustomData.update(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(key, value));
    }

    /// Spends charge if enough is stored; otherwise leaves it and returns false.
    private static boolean consume(ItemStack stack, int amount) {
        int c = charge(stack);
        // A shortfall leaves the stored charge as it is.
        if (c < amount) return false;
        set(stack, CHARGE, c - amount);
        return true;
    }

    /// Shift-right-click cycles to the next mode.
    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) return net.minecraft.world.InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            // Wraps 3 back to 0.
            int next = (mode(stack) + 1) & 3;
            set(stack, MODE, next);
            player.displayClientMessage(net.minecraft.network.chat.Component
                            .translatable("message.taintedmagic.disassembler.mode." + next)
                            .withStyle(next == 3 ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GREEN),
                    true);
        }
        return net.minecraft.world.InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        // Shown in hundreds: 50 000 charge reads as 500 of 500.
        int acquiredPotency = charge(stack) / 100;
        tooltip.add(net.minecraft.network.chat.Component
                .translatable("tooltip.taintedmagic.disassembler.charge",
                        acquiredPotency, MAX_CHARGE / 100).withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        tooltip.add(net.minecraft.network.chat.Component
                .translatable("message.taintedmagic.disassembler.mode." + mode(stack))
                .withStyle(mode(stack) == 3 ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GREEN));
        tooltip.add(net.minecraft.network.chat.Component
                .translatable("tooltip.taintedmagic.disassembler.efficiency", efficiency(stack))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
    }

    public ThaumicDisassemblerItem(Properties props) {
        super(props);
    }
}
