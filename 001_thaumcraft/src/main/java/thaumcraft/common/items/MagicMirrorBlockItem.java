/*
 * Block item for the magic mirror that places the block as usual, but used on a placed mirror
 * whose link is not valid it instead produces a new item carrying that mirror's link data. The
 * link lives only in the stack's custom data. useOn writes it, and the tooltip and the public
 * hasLink read it back through the private tag overload, so a stack counts as linked once the
 * three coordinate keys are present.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import thaumcraft.common.blockentities.MagicMirrorBlockEntity;

public final class MagicMirrorBlockItem extends BlockItem {
    public MagicMirrorBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        // Only an unlinked stack used on a mirror without a valid link takes the linking path. Any
        // other use, including a linked stack on any block, falls through to super.useOn and
        // places the block.
        if (!hasLink(stack) && level.getBlockEntity(pos) instanceof MagicMirrorBlockEntity mirror && !mirror.isLinkValid()) {
            if (!level.isClientSide) {
                // A fresh one-item stack is built rather than split from the held one, so no other
                // component of the held stack carries over. It goes into the inventory, or is
                // dropped at the mirror if there is no player or no room.
                ItemStack linked = new ItemStack(this);
                CustomData.update(DataComponents.CUSTOM_DATA, linked, tag -> tag.merge(mirror.createLinkData()));
                if (player == null || !player.getInventory().add(linked)) {
                    Block.popResource(level, pos, linked);
                }
                // One item is spent unless the user is a creative player; with no player the item
                // is always spent.
                if (player == null || !player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.7F, 1.6F);
            }
            // The client also reports success, so it does not go on to try placing the block while
            // the server does the linking.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return super.useOn(context);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (hasLink(tag)) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.magic_mirror_linked", tag.getInt("linkX"), tag.getInt("linkY"),
                    tag.getInt("linkZ"), tag.getString("linkDimName")).withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            tooltip.add(Component.translatable("tooltip.thaumcraft.magic_mirror_unlinked").withStyle(ChatFormatting.GRAY));
        }
    }

    public static boolean hasLink(ItemStack stack) {
        return hasLink(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
    }

    /**
     * The dimension name is not checked, so a tag holding only the three coordinates counts as
     * linked.
     */
    private static boolean hasLink(CompoundTag tag) {
        return tag.contains("linkX") && tag.contains("linkY") && tag.contains("linkZ");
    }
}
