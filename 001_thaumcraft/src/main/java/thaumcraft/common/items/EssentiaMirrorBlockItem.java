/*
 * Places essentia mirrors, and can also copy the link from an already placed mirror. Using an
 * unlinked item on a mirror block whose own link is not valid trades one item for a new mirror
 * item carrying that block's link data. Every other use places the block normally. The tooltip
 * shows the stored link coordinates and dimension.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import thaumcraft.common.blockentities.EssentiaMirrorBlockEntity;
import thaumcraft.common.blocks.EssentiaMirrorBlock;
import thaumcraft.common.registry.TCItems;

public class EssentiaMirrorBlockItem extends BlockItem {
    public EssentiaMirrorBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        // The link is copied only when all three hold: the held stack is unlinked, the clicked
        // block entity is a mirror, and that mirror's link is not valid. Any failed check falls
        // back to ordinary block placement.
        if (hasLink(stack) || !(level.getBlockEntity(pos) instanceof EssentiaMirrorBlockEntity mirror) || mirror.isLinkValid()) {
            return super.useOn(context);
        }
        if (!level.isClientSide) {
            ItemStack linked = new ItemStack(TCItems.ESSENTIA_MIRROR.get());
            // The new stack gets whatever createLinkData returns, merged into its empty custom
            // data.
            CustomData.update(DataComponents.CUSTOM_DATA, linked, tag -> tag.merge(mirror.createLinkData()));
            // With no player, or with a full inventory, the linked item pops out at the clicked
            // block.
            if (player == null || !player.getInventory().add(linked)) Block.popResource(level, pos, linked);
            // A null player also consumes the held item; only creative players keep it.
            if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
            EssentiaMirrorBlock.playJarSound(level, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (hasLink(tag)) {
            // A blank stored dimension name is shown as the overworld.
            String dimension = tag.getString("linkDimName");
            tooltip.add(Component.translatable(
                    "tooltip.thaumcraft.essentia_mirror_linked",
                    tag.getInt("linkX"),
                    tag.getInt("linkY"),
                    tag.getInt("linkZ"),
                    dimension.isBlank() ? "minecraft:overworld" : dimension).withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.translatable("tooltip.thaumcraft.essentia_mirror_unlinked")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    private static boolean hasLink(ItemStack stack) {
        return hasLink(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
    }

    private static boolean hasLink(CompoundTag tag) {
        // All three coordinates must be present. A stack with only some of them counts as unlinked
        // and can still copy a new link.
        return tag.contains("linkX") && tag.contains("linkY") && tag.contains("linkZ");
    }
}
