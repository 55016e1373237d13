/*
 * A curio necklace that, while switched on, clears one fire or harmful effect from the wearing
 * player about once per second and takes durability for it. Sneak-use flips the on/off flag in the
 * stack's custom data on the server, and isEnabled reads it through LegacyNbtMigration so older
 * stacks are also read. curioTick does the clearing and wear, the tooltip shows the flag, and
 * canEquip limits it to the necklace slot.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.registry.TCSounds;

import thaumic.tinkerer.common.migration.LegacyNbtMigration;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class CleansingTalismanItem extends Item implements ICurioItem {
	private static final String ENABLED = "tt_enabled";

	public CleansingTalismanItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (!player.isShiftKeyDown()) {
			return InteractionResultHolder.pass(stack);
		}
		// The new value is computed on both sides but only the server writes it, so the client
		// sees the change when the stack syncs.
		boolean enabled = !isEnabled(stack);
		if (!level.isClientSide) {
			setEnabled(stack, enabled);
			level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 0.1F);
		}
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	public static boolean isEnabled(ItemStack stack) {
		CompoundTag tag = LegacyNbtMigration.itemData(stack, data -> LegacyNbtMigration.copyBoolean(data, "enabled", ENABLED));
		return tag.getBoolean(ENABLED);
	}

	public static void setEnabled(ItemStack stack, boolean enabled) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(ENABLED, enabled));
	}

	@Override
	public void curioTick(SlotContext context, ItemStack stack) {
		// Only players on the server are handled, and only on ticks where tickCount is a multiple
		// of 20, so with 20 ticks per second this runs once a second.
		if (!isEnabled(stack) || !(context.entity() instanceof Player player) || !(player.level() instanceof ServerLevel level) || player.tickCount % 20 != 0) {
			return;
		}
		boolean removed = false;
		// Fire and ordinary harmful effects cost 1 durability; the listed Thaumcraft effects below
		// raise it to 10.
		int damage = 1;
		// Fire takes priority: a burning player is only extinguished that pass, and effects wait
		// for a later second.
		if (player.isOnFire()) {
			player.extinguishFire();
			removed = true;
		} else {
			// Iterates a copy because removeEffect changes the live effect collection during the
			// loop.
			for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) {
				// Warp ward is skipped even though it is harmful, and the break means at most one
				// effect is removed per pass.
				if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL && !effect.getEffect().is(TCMobEffects.WARP_WARD)) {
					damage = effect.getEffect().is(TCMobEffects.BLURRED_VISION)
							|| effect.getEffect().is(TCMobEffects.DEATH_GAZE)
							|| effect.getEffect().is(TCMobEffects.VIS_EXHAUSTION)
							|| effect.getEffect().is(TCMobEffects.SUN_SCORNED)
							|| effect.getEffect().is(TCMobEffects.UNNATURAL_HUNGER) ? 10 : 1;
					player.removeEffect(effect.getEffect());
					removed = true;
					break;
				}
			}
		}
		if (removed) {
			// The callback runs when the damage breaks the stack and broadcasts the curio break
			// event for that slot.
			stack.hurtAndBreak(damage, level, player, ignored -> CuriosApi.broadcastCurioBreakEvent(context));
			level.playSound(null, player.blockPosition(), TCSounds.event("wand"), SoundSource.PLAYERS, 0.3F, 0.1F);
		}
	}

	@Override
	public boolean canEquip(SlotContext context, ItemStack stack) {
		// Only a slot with the identifier "necklace" accepts the talisman.
		return "necklace".equals(context.identifier());
	}

	@Override
	public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
		// Right-clicking never equips it; that use is kept for the on/off toggle.
		return false;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable(isEnabled(stack) ? "tooltip.thaumic_tinkerer.active" : "tooltip.thaumic_tinkerer.inactive")
				.withStyle(isEnabled(stack) ? ChatFormatting.GREEN : ChatFormatting.RED));
		super.appendHoverText(stack, context, tooltip, flag);
	}
}
