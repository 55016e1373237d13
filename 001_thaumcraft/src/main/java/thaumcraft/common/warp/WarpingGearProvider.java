package thaumcraft.common.warp;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.IWarpingGear;

/**
 * Base for warping gear. Items that always grant a fixed amount of warp can just
 * return a constant from {@link #getWarp}; items that vary override per call.
 *
 * <p>Returning 0 from {@link #getWarp} is valid - the item is still treated as
 * warping gear by code that checks {@code instanceof IWarpingGear}.
 */
public interface WarpingGearProvider extends IWarpingGear
{
    /**
     * Re-declared only to document the contract; a result of 0 is allowed and negative results are
     * clamped to 0 by WarpingGearHelper.
     */
    @Override
    int getWarp(ItemStack stack, @Nullable Player player);
}
