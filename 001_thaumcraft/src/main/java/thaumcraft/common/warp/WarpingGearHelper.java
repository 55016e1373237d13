package thaumcraft.common.warp;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.IWarpingGear;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Totals warping gear held by a player, worn as armour or placed in a curios slot, so every caller
 * gets the same answer.
 */
public final class WarpingGearHelper
{
    private WarpingGearHelper() {}

    /** Warp contribution of a single stack. */
    public static int finalWarp(ItemStack stack, @Nullable Player player)
    {
        // Empty stacks short-circuit so an empty slot never contributes, even if its item type
        // implements IWarpingGear.
        if (stack.isEmpty()) return 0;
        int warp = 0;
        if (stack.getItem() instanceof IWarpingGear gear)
            warp += Math.max(0, gear.getWarp(stack, player));
        return warp;
    }

    /** Total from the player's main hand, armour and curios. */
    public static int equippedWarp(Player player)
    {
        int total = finalWarp(player.getMainHandItem(), player);
        // Every armour slot is visited; empty slots add nothing because finalWarp returns 0 for
        // them.
        for (ItemStack worn : player.getArmorSlots()) total += finalWarp(worn, player);

        // A one-element array lets the lambda below accumulate, since captured locals must be
        // effectively final.
        int[] curiosTotal = {0};
        // If the player has no curios inventory the optional is empty and curios add nothing to
        // the total.
        CuriosApi.getCuriosInventory(player).ifPresent(inv ->
            inv.findCurios(stack -> stack.getItem() instanceof IWarpingGear).forEach(result ->
                curiosTotal[0] += finalWarp(result.stack(), player)));

        return total + curiosTotal[0];
    }

    /** Append the warp line to a tooltip if the stack carries any. */
    public static void appendTooltip(ItemStack stack, @Nullable Player player, List<Component> tooltip)
    {
        int warp = finalWarp(stack, player);
        // Only a positive total adds a line, so gear reporting 0 shows no warp tooltip.
        if (warp > 0)
            tooltip.add(Component.translatable("item.warping")
                .append(" " + warp).withStyle(ChatFormatting.DARK_PURPLE));
    }
}
