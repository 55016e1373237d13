/*
 * Reads a copy of the stack's custom data on each call to pick a color-specific name and an aspect
 * tooltip line. Stacks without those keys get the default name and no aspect line.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

import thaumcraft.api.aspects.Aspect;

/**
 * Block item for banners. Display name and tooltip come from the banner's stored color and aspect.
 */
public final class BannerBlockItem extends BlockItem {
    public BannerBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("color")) {
            // Masking with 15 keeps the index in 0..15; a stored byte of 18 gives
            // "block.thaumcraft.banner.2".
            return Component.translatable("block.thaumcraft.banner." + (tag.getByte("color") & 15));
        }
        return super.getName(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing key or an unknown aspect name adds no line.
        Aspect aspect = tag.contains("aspect") ? Aspect.get(tag.getString("aspect")) : null;
        if (aspect != null) {
            tooltip.add(aspect.displayName().copy().withStyle(ChatFormatting.DARK_PURPLE));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
