/*
 * A sword with fixed stats that a player holds up in a blocking pose, and whose sneak-use flips a
 * soul-harvesting flag in the stack's custom data. LEGACY_TIER supplies durability and
 * enchantability, and legacyAttributes supplies the main-hand damage, attack-speed and movement
 * modifiers. isHarvesting reads the flag through LegacyNbtMigration, passing the older "Activated"
 * key, so other code can check whether harvesting is on.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import thaumcraft.api.IRepairable;

import thaumic.tinkerer.common.migration.LegacyNbtMigration;

public final class CursedSpiritBladeItem extends SwordItem implements IRepairable {
	/**
	 * 950 uses and enchantability 22; speed and damage bonus are zero because legacyAttributes
	 * sets the combat stats, and the empty repair ingredient matches isValidRepairItem refusing
	 * all repairs.
	 */
	public static final Tier LEGACY_TIER = new Tier() {
		@Override
		public int getUses() {
			return 950;
		}

		@Override
		public float getSpeed() {
			return 0F;
		}

		@Override
		public float getAttackDamageBonus() {
			return 0F;
		}

		@Override
		public TagKey<Block> getIncorrectBlocksForDrops() {
			return BlockTags.INCORRECT_FOR_WOODEN_TOOL;
		}

		@Override
		public int getEnchantmentValue() {
			return 22;
		}

		@Override
		public Ingredient getRepairIngredient() {
			return Ingredient.EMPTY;
		}
	};

	private static final String ACTIVE = "ttSoulHarvesting";
	private static final ResourceLocation ATTACK_DAMAGE = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
			"cursed_spirit_blade_damage");
	private static final ResourceLocation ATTACK_SPEED = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
			"cursed_spirit_blade_attack_speed");
	private static final ResourceLocation MOVEMENT_SPEED = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer",
			"cursed_spirit_blade_movement_speed");

	public CursedSpiritBladeItem(Tier tier, Properties properties) {
		super(tier, properties);
	}

	/**
	 * Applies only in the main hand: +10 attack damage, -2.4 attack speed (a player's base of 4
	 * gives 1.6 swings a second), and movement raised by 25% of the base value, so a base of 0.1
	 * gains 0.025.
	 */
	public static ItemAttributeModifiers legacyAttributes() {
		return ItemAttributeModifiers.builder()
				.add(Attributes.ATTACK_DAMAGE,
						new AttributeModifier(ATTACK_DAMAGE, 10D, AttributeModifier.Operation.ADD_VALUE),
						EquipmentSlotGroup.MAINHAND)
				.add(Attributes.ATTACK_SPEED,
						new AttributeModifier(ATTACK_SPEED, -2.4D, AttributeModifier.Operation.ADD_VALUE),
						EquipmentSlotGroup.MAINHAND)
				.add(Attributes.MOVEMENT_SPEED,
						new AttributeModifier(MOVEMENT_SPEED, 0.25D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
						EquipmentSlotGroup.MAINHAND)
				.build();
	}

	public static boolean isHarvesting(ItemStack stack) {
		return LegacyNbtMigration.itemData(stack, tag -> LegacyNbtMigration.copyIntFlag(tag, "Activated", ACTIVE))
				.getBoolean(ACTIVE);
	}

	public static void setHarvesting(ItemStack stack, boolean active) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(ACTIVE, active));
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Use always starts, even when not sneaking, so the blade stays raised in the block pose
		// for up to 72000 ticks.
		player.startUsingItem(hand);
		if (player.isShiftKeyDown()) {
			// Only the server toggles the flag and sends the chat message, so a player sees one
			// message per toggle.
			if (!level.isClientSide) {
				boolean active = !isHarvesting(stack);
				setHarvesting(stack, active);
				player.displayClientMessage(Component.translatable(active
						? "message.thaumic_tinkerer.spirit_blade.enabled"
						: "message.thaumic_tinkerer.spirit_blade.disabled"), false);
			}
			return InteractionResultHolder.consume(stack);
		}
		return InteractionResultHolder.consume(stack);
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.BLOCK;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return 72000;
	}

	@Override
	public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
		return false;
	}
}
