/*
 * Links essentia wireless receiver block entities to essentia provider block entities by keeping
 * one pending selection in the held stack's custom data between clicks. useOn does its work only
 * on the server. Shift-clicks select a block, bind a pair, unlink a receiver or clear the
 * selection; plain clicks print link details through showReceiverInfo or showProviderInfo. The
 * selection is a block position packed into a long under one of two keys. The receiver's
 * setLinkedProvider does the actual binding and returns null or an error text, and the selection
 * is dropped after every bind attempt.
 */
package garlebex.common.items;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import garlebex.common.tiles.TileEssentiaProvider;
import garlebex.common.tiles.TileEssentiaProviderConnection;

/**
 * 源质无线连接器
 *
 * 使用流程：
 * - shift+右键点击未绑定的"源质无线接收器" → 选中该接收器；若已选中供应器则直接绑定
 * - shift+右键点击"源质供应器" → 选中该供应器；若已选中接收器则将其绑定到该供应器
 * - shift+右键点击已绑定的接收器 → 断开其与供应器的绑定
 * - 已选中接收器时 shift+右键点击另一个接收器 → 提示接收器不能互相绑定
 * - 右键点击接收器或供应器 → 显示连接信息
 * - （shift+）右键点击其他方块 → 清除选中
 */
public class WirelessConnectorItem extends Item {

    /**
     * Each value is a BlockPos packed with asLong. The shown paths never store both keys at once:
     * a receiver is stored only when neither key is set, and a provider only when no receiver is
     * set.
     */
    private static final String KEY_SELECTED_RECEIVER = "SelectedReceiver";
    private static final String KEY_SELECTED_PROVIDER = "SelectedProvider";

    public WirelessConnectorItem(Properties properties) {
        super(properties);
    }

    // ==================== NBT 辅助 ====================

    private static net.minecraft.nbt.CompoundTag getSelectionTag(ItemStack stack) {
        // copyTag hands back a copy, so edits to the returned tag change nothing on the stack
        // until setSelectionTag writes it back.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag();
    }

    private static void setSelectionTag(ItemStack stack, net.minecraft.nbt.CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void clearSelection(ItemStack stack) {
        // Removes the whole custom data component, so anything else kept there is lost along with
        // the two selection keys.
        stack.remove(DataComponents.CUSTOM_DATA);
    }

    // ==================== 交互逻辑 ====================

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();

        // The client just reports success so the use goes through, and every selection or link
        // change happens on the server.
        if (level.isClientSide() || player == null) return InteractionResult.SUCCESS;

        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);

        boolean isShift = player.isShiftKeyDown();

        if (isShift) {
            // ===== shift+右键 =====
            if (be instanceof TileEssentiaProviderConnection receiver) {
                // shift+右键点击接收器
                if (receiver.getLinkedProviderPos() != null) {
                    // 已绑定 → 断开连接
                    receiver.clearLink();
                    // Unlinking runs before any selection check, so a pending selection on the
                    // stack is left as it was.
                    player.sendSystemMessage(Component.literal("§e已断开该源质无线接收器的连接"));
                    return InteractionResult.SUCCESS;
                } else {
                    // 未绑定 → 检查是否已选中供应器
                    CompoundTag tag = getSelectionTag(stack);
                    if (tag.contains(KEY_SELECTED_PROVIDER)) {
                        // 有已选供应器 → 执行绑定
                        BlockPos providerPos = BlockPos.of(tag.getLong(KEY_SELECTED_PROVIDER));
                        // A success prints the fixed message, and a non-null return is shown to
                        // the player verbatim. For example, a provider selected at (10, 64, -3) is
                        // decoded back from its long and handed to this receiver.
                        String error = receiver.setLinkedProvider(providerPos);
                        if (error == null) {
                            player.sendSystemMessage(Component.literal("§a绑定成功！无线接收器已连接至源质供应器"));
                        } else {
                            player.sendSystemMessage(Component.literal(error));
                        }
                        // The selection is cleared whether binding succeeded or failed, so a
                        // failed bind needs a fresh selection.
                        clearSelection(stack);
                    } else if (tag.contains(KEY_SELECTED_RECEIVER)) {
                        // 已有选中的接收器 → 提示不能互相绑定
                        player.sendSystemMessage(Component.literal("§c接收器不能互相绑定，只能绑定到源质供应器"));
                    } else {
                        // 未选中 → 选中此接收器
                        tag.putLong(KEY_SELECTED_RECEIVER, pos.asLong());
                        // The tag is a copy, so it must be stored again for the new key to
                        // persist.
                        setSelectionTag(stack, tag);
                        player.sendSystemMessage(Component.literal("§a已选中源质无线接收器，请 shift+右键 源质供应器完成绑定"));
                    }
                    // Every shift-click on a receiver returns here or at the unlink branch, so it
                    // never reaches the provider or clear-selection checks below.
                    return InteractionResult.SUCCESS;
                }
            }

            if (be instanceof TileEssentiaProvider) {
                // shift+右键点击供应器
                CompoundTag tag = getSelectionTag(stack);
                if (tag.contains(KEY_SELECTED_RECEIVER)) {
                    // 有已选接收器 → 执行绑定
                    BlockPos receiverPos = BlockPos.of(tag.getLong(KEY_SELECTED_RECEIVER));
                    // 通过 level 获取接收器的 TileEntity
                    BlockEntity receiverBe = level.getBlockEntity(receiverPos);
                    // The receiver is looked up again from its stored position because it may have
                    // been broken or replaced since it was selected. If no receiver block entity
                    // is there, an error is shown instead.
                    if (receiverBe instanceof TileEssentiaProviderConnection receiver) {
                        String error = receiver.setLinkedProvider(pos);
                        if (error == null) {
                            player.sendSystemMessage(Component.literal("§a绑定成功！无线接收器已连接至源质供应器"));
                        } else {
                            player.sendSystemMessage(Component.literal(error));
                        }
                    } else {
                        player.sendSystemMessage(Component.literal("§c选中的源质无线接收器不存在或已被移除"));
                    }
                    // Cleared in both outcomes, including when the stored receiver is gone.
                    clearSelection(stack);
                } else {
                    // 未选中 → 选中此供应器
                    tag.putLong(KEY_SELECTED_PROVIDER, pos.asLong());
                    // Putting the same key again replaces an earlier provider selection, so the
                    // latest provider clicked wins.
                    setSelectionTag(stack, tag);
                    player.sendSystemMessage(Component.literal("§a已选中源质供应器，请 shift+右键 源质无线接收器完成绑定"));
                }
                return InteractionResult.SUCCESS;
            }

            // shift+右键点击其他方块 → 取消选择
            if (getSelectionTag(stack).contains(KEY_SELECTED_RECEIVER)
                    || getSelectionTag(stack).contains(KEY_SELECTED_PROVIDER)) {
                // Shift-clicking any other block drops the pending selection.
                clearSelection(stack);
                player.sendSystemMessage(Component.literal("§7已清除选中"));
                return InteractionResult.SUCCESS;
            }

            // With nothing selected the click is not consumed, so other handling of the block can
            // proceed.
            return InteractionResult.PASS;
        } else {
            // ===== 普通右键 → 查看信息 =====
            if (be instanceof TileEssentiaProviderConnection receiver) {
                // Viewing info leaves any pending selection untouched.
                showReceiverInfo(player, receiver);
                return InteractionResult.SUCCESS;
            }
            if (be instanceof TileEssentiaProvider provider) {
                showProviderInfo(player, provider);
                return InteractionResult.SUCCESS;
            }

            // 右键点击其他方块 → 取消选择
            if (getSelectionTag(stack).contains(KEY_SELECTED_RECEIVER)
                    || getSelectionTag(stack).contains(KEY_SELECTED_PROVIDER)) {
                // A plain click on any other block clears the selection in the same way as a
                // shift-click.
                clearSelection(stack);
                player.sendSystemMessage(Component.literal("§7已清除选中"));
                return InteractionResult.SUCCESS;
            }

            return InteractionResult.PASS;
        }
    }

    // ==================== 信息显示 ====================

    private static void showReceiverInfo(Player player, TileEssentiaProviderConnection receiver) {
        // A null position means the receiver is not linked.
        BlockPos lp = receiver.getLinkedProviderPos();
        if (lp != null) {
            player.sendSystemMessage(Component.literal(
                    "§7[源质无线接收器] 已连接供应器: §a[" + lp.getX() + ", " + lp.getY() + ", " + lp.getZ() + "]"));
        } else {
            player.sendSystemMessage(Component.literal("§7[源质无线接收器] 未连接任何供应器"));
        }
    }

    private static void showProviderInfo(Player player, TileEssentiaProvider provider) {
        List<BlockPos> list = provider.getLinkedReceivers();
        // The number after the slash is fixed text in this message, and only the list size varies.
        player.sendSystemMessage(Component.literal("§7[源质供应器] 已连接接收器 (" + list.size() + "/8):"));
        if (list.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7  （无）"));
        } else {
            // Prints one chat line per linked receiver, in the order the provider returns them.
            for (BlockPos rp : list) {
                player.sendSystemMessage(Component.literal(
                        "§a  [" + rp.getX() + ", " + rp.getY() + ", " + rp.getZ() + "]"));
            }
        }
    }
}
