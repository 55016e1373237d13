/*
 * A helmet whose warp and vis discount are fixed when it is constructed. It answers true to both
 * the Thaumcraft goggle popup check and the node-revealing check. It also repairs itself on the
 * server while it sits in any inventory slot.
 */
package com.telvatix.taintedmagic.common.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.IGoggles;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.IWarpingGear;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.nodes.IRevealer;

public final class RevealingGogglesItem extends ArmorItem
		implements IGoggles, IRevealer, IVisDiscountGear, IWarpingGear {
	/**
	 * Both values are returned unchanged for every player, and the discount is the same for every
	 * aspect.
	 */
	private final int warp, discount;

	public RevealingGogglesItem(Holder<ArmorMaterial> material, int warp, int discount, Item.Properties properties) {
		super(material, Type.HELMET, properties);
		this.warp = warp;
		this.discount = discount;
	}

	@Override
	public boolean showIngamePopups(ItemStack stack, LivingEntity wearer) {
		return true;
	}

	@Override
	public boolean showNodes(ItemStack stack, LivingEntity wearer) {
		return true;
	}

	@Override
	public int getVisDiscount(ItemStack stack, Player player, Aspect aspect) {
		return discount;
	}

	@Override
	public int getWarp(ItemStack stack, Player player) {
		return warp;
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		// Only on the server, this restores one durability point every 20 ticks of the holding
		// entity's age, whether the helmet is worn or just carried.
		if (!level.isClientSide && stack.isDamaged() && entity.tickCount % 20 == 0)
			stack.setDamageValue(stack.getDamageValue() - 1);
	}
}
