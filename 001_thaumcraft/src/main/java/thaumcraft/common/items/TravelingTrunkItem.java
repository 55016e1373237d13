/*
 * Places a traveling trunk entity against the clicked block face and carries the item's stored
 * data, its owner and its custom name into the trunk. The item's tooltip shows that stored data.
 * TravelingTrunkEntity both reads the item's portable data and maps a stored upgrade number back
 * to an item.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import thaumcraft.common.entities.TravelingTrunkEntity;
import thaumcraft.common.registry.TCEntityTypes;

public final class TravelingTrunkItem extends Item {
    public TravelingTrunkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // A use with no player passes, leaving the click to other handling.
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (context.getLevel() instanceof ServerLevel server) {
            // The trunk goes in the block beside the clicked face; for example, clicking the top
            // of a block at y 64 places it at y 65.
            BlockPos placement = context.getClickedPos().relative(context.getClickedFace());
            TravelingTrunkEntity trunk = (TravelingTrunkEntity) TCEntityTypes.TRAVELING_TRUNK.get().create(server);
            if (trunk == null) {
                return InteractionResult.FAIL;
            }
            // Centers the trunk in x and z on that block and turns it 180 degrees from the
            // player's facing, so it faces back toward the player.
            trunk.moveTo(placement.getX() + 0.5D, placement.getY(), placement.getZ() + 0.5D, player.getYRot() + 180.0F, 0.0F);
            // This check comes after moveTo, so the box tested is at the placement spot; a blocked
            // spot fails without using up the item.
            if (!server.noCollision(trunk, trunk.getBoundingBox())) {
                return InteractionResult.FAIL;
            }

            ItemStack stack = context.getItemInHand();
            trunk.setOwner(player);
            trunk.loadPortableData(stack);
            var customName = stack.get(DataComponents.CUSTOM_NAME);
            if (customName != null) {
                trunk.setCustomName(customName);
            }
            trunk.prepareForSummon();
            // Health is set after the data load and summon preparation, so it matches whatever max
            // health those steps leave.
            trunk.setHealth(trunk.getMaxHealth());
            server.addFreshEntity(trunk);
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // SUCCESS is also returned on the client, where nothing is spawned.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag data = TravelingTrunkEntity.portableData(stack);
        // The stored upgrade number is looked up as an item; a number with no matching item adds
        // no line.
        if (data.contains("Upgrade")) {
            Item upgrade = TravelingTrunkEntity.itemForUpgrade(data.getInt("Upgrade"));
            if (upgrade != null) {
                tooltip.add(Component.translatable(upgrade.getDescriptionId()).withStyle(ChatFormatting.BLUE));
            }
        }
        // Only the presence of the Inventory key is checked, not how many items it holds.
        if (data.contains("Inventory")) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.traveling_trunk_contains_items").withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("tooltip.thaumcraft.traveling_trunk_place").withStyle(ChatFormatting.GRAY));
    }
}
