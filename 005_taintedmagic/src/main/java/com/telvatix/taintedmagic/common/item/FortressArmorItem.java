/*
 * Armour piece that answers Thaumcraft gear queries. Vis discount and runic charge are fixed
 * values, and warp is set per piece. Only helmets flagged with goggles in FortressArmorData reveal
 * popups and nodes. While worn, inventoryTick repairs the piece slowly, then calls the armorTick
 * hook, which subclasses can fill in.
 */
package com.telvatix.taintedmagic.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import thaumcraft.api.IGoggles;
import thaumcraft.api.IRunicArmor;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.IWarpingGear;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.nodes.IRevealer;
import thaumcraft.common.items.FortressArmorData;

/** Fortress armour piece with vis discount, warp, self-repair and, for helmets with goggles, revealing. */
public class FortressArmorItem extends ArmorItem implements IVisDiscountGear, IWarpingGear, IGoggles, IRevealer, IRunicArmor {
    /**
     * Warp for this piece, set at construction.
     */
    private final int warp;

    public FortressArmorItem(Holder<ArmorMaterial> material, Type type, int warp, Properties properties) {
        super(material, type, properties);
        this.warp = warp;
    }

    @Override
    public int getVisDiscount(ItemStack stack, Player player, Aspect aspect) {
        // A flat 5 for any stack, player and aspect; the tooltip passes nulls, which this ignores.
        return 5;
    }

    @Override
    public int getWarp(ItemStack stack, Player player) {
        return warp;
    }

    @Override
    public int getRunicCharge(ItemStack stack) {
        return 0;
    }

    @Override
    public boolean showIngamePopups(ItemStack stack, LivingEntity entity) {
        // Only a helmet can reveal; other armour types return false whatever their data says.
        return getType() == Type.HELMET && FortressArmorData.hasGoggles(stack);
    }

    @Override
    public boolean showNodes(ItemStack stack, LivingEntity entity) {
        // Nodes follow the same helmet-and-goggles rule as popups.
        return showIngamePopups(stack, entity);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.thaumcraft.vis_discount", getVisDiscount(stack, null, null))
                .withStyle(ChatFormatting.DARK_PURPLE));
        if (getType() != Type.HELMET) {
            return;
        }
        if (FortressArmorData.hasGoggles(stack)) {
            tooltip.add(Component.translatable("item.thaumcraft.goggles_revealing").withStyle(ChatFormatting.DARK_PURPLE));
        }
        int mask = FortressArmorData.mask(stack);
        // Only masks 0 to 2 have tooltip keys; any other value, such as -1, adds no line.
        if (mask >= 0 && mask <= 2) {
            tooltip.add(Component.translatable("item.thaumcraft.thaumium_fortress_helm.mask." + mask)
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // inventoryTick fires for every inventory slot, so this identity check restricts repair to
        // the stack actually worn in its own equipment slot.
        if (!(entity instanceof Player player) || player.getItemBySlot(getEquipmentSlot()) != stack) {
            return;
        }
        // On the server, one point of damage is repaired every 20 ticks; a piece with 100 damage
        // is fully mended after 100 seconds.
        if (!level.isClientSide && stack.isDamaged() && player.tickCount % 20 == 0) {
            stack.setDamageValue(stack.getDamageValue() - 1);
        }
        armorTick(stack, level, player);
    }

    /**
     * Empty hook run every tick while worn, after the repair step, on both client and server.
     */
    protected void armorTick(ItemStack stack, Level level, Player player) {
    }
}
