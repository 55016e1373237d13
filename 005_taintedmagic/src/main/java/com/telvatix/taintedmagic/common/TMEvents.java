/*
 * Adds bonus melee damage when a player strikes with a wand or staff holding the mage mace focus,
 * after paying that focus's vis cost. It runs on the game bus for every incoming damage event and
 * returns early unless the attacker is a player with that exact setup.
 */
package com.telvatix.taintedmagic.common;

import com.telvatix.taintedmagic.TaintedMagic;
import com.telvatix.taintedmagic.common.item.TaintedFocusItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.TCFunctionalItems;

@EventBusSubscriber(modid = TaintedMagic.MODID)
public final class TMEvents {
	private TMEvents() {}

	@SubscribeEvent
	public static void mageMaceAttack(LivingIncomingDamageEvent event) {
		if (!(event.getSource().getEntity() instanceof Player player)) return;
		ItemStack stack = player.getMainHandItem();
		if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) return;
		ItemStack focus = wand.getFocus(stack);
		if (!(focus.getItem() instanceof TaintedFocusItem item) || item.kind() != TaintedFocusItem.Kind.MAGE_MACE) return;
		AspectList cost = item.visCost(focus);
		// The first call passes false and the second true; when the first returns false the event
		// is cancelled, so a player who can't cover the cost deals no damage at all.
		if (!wand.consumeVisCost(stack, player, cost, false)) {
			event.setCanceled(true);
			return;
		}
		wand.consumeVisCost(stack, player, cost, true);
		// Example: potency 2 on a staff gives 8 + 2 + 5 = 15 extra damage, while the same focus on
		// a wand gives 10.
		float bonus = 8f + wand.getFocusPotency(stack) + (wand.isStaff(stack) ? 5f : 0f);
		event.setAmount(event.getAmount() + bonus);
	}
}
