/*
 * castFromWand accepts a cast only when the wand holds this very focus and the level is a
 * ServerLevel. It then asks target for a landing block at a range scaled by the focus's Enlarge
 * level, and pays the vis cost. Only after that does it play the sound, teleport the caster, clear
 * fall damage and put the wand item on cooldown. Any failed step returns false before the caster
 * is moved.
 */
package com.jalmerio.forbiddenmagic.common.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;

/**
 * The blink focus: cast from a wand, it moves the caster at once to the spot in sight, up to 16
 * blocks away (8 more per Enlarge rank), where there is room to stand.
 */
public final class BlinkFocusItem extends TCFunctionalItems.FocusItem {
    /**
     * One shared list. visCost hands out copies, so a caller that changes its list cannot alter
     * the focus's cost.
     */
    private static final AspectList COST = new AspectList().add(Aspect.ENTROPY, 10).add(Aspect.AIR, 10);

    public BlinkFocusItem(Properties properties) {
        super(TCFunctionalItems.FocusEffect.PORTABLE_HOLE, properties);
    }

    @Override
    public AspectList visCost(ItemStack stack) {
        return COST.copy();
    }

    @Override
    public int focusColor(ItemStack stack, float animationTicks) {
        return 0x7020A0;
    }

    @Override
    public List<FocusUpgrade> possibleUpgrades(ItemStack stack, @Nullable Player player, int rank) {
        // Rank and player are ignored, so Frugal and Enlarge are offered at every rank.
        return List.of(FocusUpgrade.FRUGAL, FocusUpgrade.ENLARGE);
    }

    @Override
    public boolean castFromWand(Level level, Player player, ItemStack wandStack, TCFunctionalItems.WandCastingItem wand) {
        ItemStack focusStack = wand.getFocus(wandStack);
        // On the client this returns false; the whole cast happens on the server.
        if (focusStack.getItem() != this || !(level instanceof ServerLevel server)) return false;
        // Range grows by 8 per Enlarge level; for example, level 2 gives 16 + 8 * 2 = 32 blocks.
        BlockPos target = target(server, player, 16 + 8 * FocusUpgrade.level(focusStack, FocusUpgrade.ENLARGE));
        if (target == null) return false;
        AspectList cost = visCost(focusStack);
        // The cost is first checked with false, then charged with true. If either call fails, the
        // cast ends with nothing paid and no teleport.
        if (!wand.consumeVisCost(wandStack, player, cost, false) || !wand.consumeVisCost(wandStack, player, cost, true)) {
            return false;
        }
        // A null player sends the sound to everyone nearby, the caster included. It plays at the
        // departure point because it runs before the teleport.
        server.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Adding 0.5 centres the caster on the block horizontally, and Y is the block's bottom, so
        // the feet rest on the block beneath.
        player.teleportTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
        // Fall distance built up before the blink would otherwise be applied as damage on landing.
        player.resetFallDistance();
        // The cooldown lasts 20 ticks (one second) and applies to the wand item, so every stack of
        // that wand is blocked, not just this one.
        player.getCooldowns().addCooldown(wand, 20);
        return true;
    }

    /** Where the caster lands: in front of the block in sight, or at full range in the open; null without room. */
    @Nullable
    private static BlockPos target(Level level, Player player, double range) {
        Vec3 eye = player.getEyePosition();
        // The ray uses collision shapes and ignores fluids, so it passes through water and lava to
        // the next solid block.
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit, the candidate is the block beside the struck face, such as the space
        // above a hit floor or in front of a hit wall. On a miss, it is the block containing the
        // ray's end at full range.
        BlockPos feet = hit.getType() == HitResult.Type.BLOCK
                ? hit.getBlockPos().relative(hit.getDirection()) : BlockPos.containing(hit.getLocation());
        // A candidate hanging one block above a gap with solid ground under it drops one block.
        // For example, striking a wall one block above the floor lands the caster on that floor
        // instead of leaving a gap beneath.
        if (level.isEmptyBlock(feet.below()) && !level.isEmptyBlock(feet.below(2))) feet = feet.below();
        // A player needs two empty blocks, feet and head; without them the result is null and
        // castFromWand fails before paying.
        return level.isEmptyBlock(feet) && level.isEmptyBlock(feet.above()) ? feet : null;
    }
}
