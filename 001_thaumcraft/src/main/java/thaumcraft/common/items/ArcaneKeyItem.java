/*
 * Binds keys to arcane doors and pressure plates, then uses bound keys to add players to a lock's
 * access list. A click resolves the OwnedBlockEntity that holds the lock, which for doors is the
 * lower half, and then branches on the key's custom data. A blank key is swapped for a new bound
 * key that carries the lock's position string and type. A bound key whose position matches is
 * consumed to call grant on that block entity. The binding lives only in the stack's custom data,
 * which the glint and tooltip also read.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blockentities.OwnedBlockEntity;
import thaumcraft.common.blocks.ArcaneDoorBlock;
import thaumcraft.common.registry.TCBlocks;

/**
 * Arcane key: right-click an Arcane Door or pressure plate with a blank key to bind it to that lock;
 * using a bound key on its lock grants the user access to it.
 */
public final class ArcaneKeyItem extends Item {
    /**
     * Custom data keys written when binding. Every reader also accepts the PORT_ names below, and
     * these keys win when both are present.
     */
    public static final String TAG_LOCATION = "location";
    public static final String TAG_TYPE = "type";
    private static final String PORT_LOCATION = "tc_key_location";
    private static final String PORT_TYPE = "tc_key_type";

    /**
     * Passed to grant when a bound key is used. When true, only the lock's owner can bind a blank
     * key of this item.
     */
    private final boolean gold;

    public ArcaneKeyItem(boolean gold, Properties properties) {
        super(properties);
        this.gold = gold;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        // Without a player there is no one to bind for or grant to, so default handling takes
        // over.
        if (player == null) return InteractionResult.PASS;
        BlockPos clicked = context.getClickedPos();
        BlockState state = level.getBlockState(clicked);
        BlockPos ownedPos = clicked;
        int lockType;
        // Both door halves map to the lower half's position, so either half yields the same block
        // entity and the same location string. Plates use the clicked position as is. Type 0 marks
        // a door and 1 marks a plate.
        if (state.is(TCBlocks.ARCANE_DOOR.get())) {
            ownedPos = ArcaneDoorBlock.lowerPos(state, clicked);
            lockType = 0;
        } else if (state.is(TCBlocks.ARCANE_PRESSURE_PLATE.get())) {
            lockType = 1;
        } else {
            return InteractionResult.PASS;
        }
        // Locks without an OwnedBlockEntity fall through to default handling.
        if (!(level.getBlockEntity(ownedPos) instanceof OwnedBlockEntity owned)) return InteractionResult.PASS;
        ItemStack stack = context.getItemInHand();
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        String location = location(ownedPos);
        // The held blank stack is never edited. A fresh one-item stack gets the binding and the
        // held stack loses one, so a stack of blank keys binds one key per click.
        if (!hasLocation(data)) {
            if (!mayBindBlankKey(owned, player)) return InteractionResult.FAIL;
            // Only the server creates, hands out and consumes items; the client just reports
            // success.
            if (!level.isClientSide) {
                ItemStack bound = new ItemStack(this);
                CustomData.update(DataComponents.CUSTOM_DATA, bound, tag -> {
                    tag.putString(TAG_LOCATION, location);
                    tag.putInt(TAG_TYPE, lockType);
                });
                giveOrDrop(player, bound);
                // Creative players keep the blank key.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                player.displayClientMessage(Component.translatable(lockType == 0
                        ? "message.thaumcraft.arcane_key_bound_door"
                        : "message.thaumcraft.arcane_key_bound_plate"), true);
                level.playSound(null, ownedPos, SoundEvents.TRIPWIRE_CLICK_ON, SoundSource.BLOCKS, 1.0F, 0.9F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Matching is an exact string compare: a key bound at "10,64,-5" fails on a lock at any
        // other position, even one of the same kind.
        if (!location.equals(location(data))) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.thaumcraft.arcane_key_wrong_lock"), true);
            }
            return InteractionResult.FAIL;
        }
        // A player already on the list keeps the key instead of spending it.
        if (owned.isAuthorized(player)) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.thaumcraft.arcane_key_already_authorized"), true);
            }
            return InteractionResult.FAIL;
        }
        // grant runs only on the server. The key is consumed and the message is sent only when
        // grant returns true; the client skips this block and returns success.
        if (!level.isClientSide && owned.grant(player, gold)) {
            if (!player.getAbilities().instabuild) stack.shrink(1);
            player.displayClientMessage(Component.translatable(lockType == 0
                    ? "message.thaumcraft.arcane_key_granted_door"
                    : "message.thaumcraft.arcane_key_granted_plate"), true);
            level.playSound(null, ownedPos, SoundEvents.TRIPWIRE_CLICK_ON, SoundSource.BLOCKS, 1.0F, 1.1F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Owners may always bind. Anyone else may bind only a non-gold key, and only when their access
     * entry carries the gold prefix.
     */
    private boolean mayBindBlankKey(OwnedBlockEntity owned, Player player) {
        if (owned.isOwner(player)) return true;
        // Access list entries prefixed with "1" mark players authorized by a gold key.
        String goldAuthorization = "1" + player.getGameProfile().getName();
        return !gold && owned.accessList().contains(goldAuthorization);
    }

    private static void giveOrDrop(Player player, ItemStack stack) {
        // When the inventory has no room, the bound key is dropped at the player instead of being
        // discarded.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    /**
     * Builds "x,y,z", so position (10, 64, -5) becomes "10,64,-5". This string is both stored on
     * the key and compared on use.
     */
    private static String location(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static boolean hasLocation(CustomData data) {
        return data.contains(TAG_LOCATION) || data.contains(PORT_LOCATION);
    }

    /**
     * Reads from a copy of the tag and prefers TAG_LOCATION over PORT_LOCATION.
     */
    private static String location(CustomData data) {
        CompoundTag tag = data.copyTag();
        return tag.contains(TAG_LOCATION) ? tag.getString(TAG_LOCATION) : tag.getString(PORT_LOCATION);
    }

    private static int type(CustomData data) {
        CompoundTag tag = data.copyTag();
        // When neither key exists, getInt yields 0, so the tooltip shows the door line.
        return tag.contains(TAG_TYPE) ? tag.getInt(TAG_TYPE) : tag.getInt(PORT_TYPE);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Bound keys get the enchantment glint; blank keys do not.
        return hasLocation(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (hasLocation(data)) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.arcane_key_bound")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            // Any type other than 0 is shown as a plate.
            tooltip.add(Component.translatable(type(data) == 0
                    ? "tooltip.thaumcraft.arcane_key_door"
                    : "tooltip.thaumcraft.arcane_key_plate")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            tooltip.add(Component.literal(location(data)).withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
