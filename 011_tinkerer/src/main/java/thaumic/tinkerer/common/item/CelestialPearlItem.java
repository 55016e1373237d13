/*
 * Stores a link from a pearl to a clicked warp gate block in the stack's custom data and reads it
 * back as a dimension and block position. Using the pearl on a warp gate binds an unattuned pearl
 * on the server, and sneak-using an attuned pearl clears it. bind writes both a current key set
 * (flag, packed long, dimension id string) and older per-axis ints plus a numeric dimension code,
 * so stacks in either format stay readable. target prefers the current keys and falls back to the
 * older ones, which feeds the tooltip.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import thaumic.tinkerer.common.registry.TTBlocks;

public final class CelestialPearlItem extends Item {
	private static final String ATTUNED = "ttAttuned";
	private static final String POSITION = "ttGatePosition";
	private static final String DIMENSION = "ttGateDimension";
	private static final String LEGACY_X = "x";
	private static final String LEGACY_Y = "y";
	private static final String LEGACY_Z = "z";
	private static final String LEGACY_DIMENSION = "dim";

	public CelestialPearlItem(Properties properties) {
		super(properties);
	}

	/**
	 * The explicit ATTUNED byte wins when present; otherwise an older stack counts as attuned when
	 * its y int exists and is not the -1 sentinel that clear writes.
	 */
	public static boolean isAttuned(ItemStack stack) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		if (tag.contains(ATTUNED, Tag.TAG_BYTE)) {
			return tag.getBoolean(ATTUNED);
		}
		return tag.contains(LEGACY_Y, Tag.TAG_INT) && tag.getInt(LEGACY_Y) != -1;
	}

	/**
	 * Writes both formats together so isAttuned and target agree whichever keys they find;
	 * dimensions with no numeric code are written as 0.
	 */
	public static void bind(ItemStack stack, ResourceKey<Level> dimension, BlockPos position) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			tag.putBoolean(ATTUNED, true);
			tag.putLong(POSITION, position.asLong());
			tag.putString(DIMENSION, dimension.location().toString());
			tag.putInt(LEGACY_X, position.getX());
			tag.putInt(LEGACY_Y, position.getY());
			tag.putInt(LEGACY_Z, position.getZ());
			tag.putInt(LEGACY_DIMENSION, legacyDimensionId(dimension));
		});
	}

	/**
	 * Leaves the stored position keys in place; the false flag and the y of -1 are what make
	 * isAttuned and target report nothing.
	 */
	public static void clear(ItemStack stack) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			tag.putBoolean(ATTUNED, false);
			tag.putInt(LEGACY_Y, -1);
		});
	}

	public static Target target(ItemStack stack) {
		if (!isAttuned(stack)) {
			return null;
		}
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		// A dimension string that tryParse rejects gives null here and drops through to the
		// per-axis ints, which bind always writes alongside.
		if (tag.contains(POSITION, Tag.TAG_LONG) && tag.contains(DIMENSION, Tag.TAG_STRING)) {
			ResourceLocation id = ResourceLocation.tryParse(tag.getString(DIMENSION));
			if (id != null) {
				return new Target(ResourceKey.create(Registries.DIMENSION, id), BlockPos.of(tag.getLong(POSITION)));
			}
		}
		if (tag.contains(LEGACY_X, Tag.TAG_INT) && tag.contains(LEGACY_Y, Tag.TAG_INT) && tag.contains(LEGACY_Z, Tag.TAG_INT)) {
			// A missing dimension int reads as 0 and so resolves to the overworld.
			return new Target(legacyDimension(tag.getInt(LEGACY_DIMENSION)), new BlockPos(tag.getInt(LEGACY_X), tag.getInt(LEGACY_Y), tag.getInt(LEGACY_Z)));
		}
		return null;
	}

	/**
	 * Inverse of legacyDimension for the four known keys; any other dimension returns 0, which
	 * reads back as the overworld.
	 */
	private static int legacyDimensionId(ResourceKey<Level> dimension) {
		if (dimension == Level.NETHER) {
			return -1;
		}
		if (dimension == Level.END) {
			return 1;
		}
		if (dimension == Level.OVERWORLD) {
			return 0;
		}
		if (dimension.location().equals(ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "bedrock"))) {
			return -19;
		}
		return 0;
	}

	private static ResourceKey<Level> legacyDimension(int dimension) {
		return switch (dimension) {
			case -1 -> Level.NETHER;
			case 0 -> Level.OVERWORLD;
			case 1 -> Level.END;
			case -19, 19 -> ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "bedrock"));
			// Unknown codes map to a generated id with "m" for negatives, so -7 becomes
			// legacy_dimension_m7 and 7 becomes legacy_dimension_7.
			default -> ResourceKey.create(Registries.DIMENSION,
					ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "legacy_dimension_" + (dimension < 0 ? "m" + -dimension : dimension)));
		};
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		ItemStack stack = context.getItemInHand();
		// Binding needs all three checks and runs only on the server; an attuned pearl is never
		// rebound here and has to be cleared first.
		if (context.getLevel().getBlockState(context.getClickedPos()).is(TTBlocks.WARP_GATE.get()) && !isAttuned(stack) && !context.getLevel().isClientSide) {
			bind(stack, context.getLevel().dimension(), context.getClickedPos());
			context.getLevel().playSound(null, context.getClickedPos(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 0.1F);
		}
		// Reports success on either side even when nothing was bound.
		return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Without sneaking, or when unattuned, the use passes so other handling can take it.
		if (player.isShiftKeyDown() && isAttuned(stack)) {
			if (!level.isClientSide) {
				clear(stack);
				level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 0.1F);
			}
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}
		return InteractionResultHolder.pass(stack);
	}

	@Override
	public boolean isFoil(ItemStack stack) {
		// Attuned pearls get the enchantment glint.
		return isAttuned(stack) || super.isFoil(stack);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// A null target covers both an unattuned stack and attuned data that neither format can
		// resolve.
		Target target = target(stack);
		if (target == null) {
			tooltip.add(Component.translatable("tooltip.thaumic_tinkerer.celestial_pearl.unattuned").withStyle(ChatFormatting.GRAY));
		} else {
			BlockPos pos = target.position();
			tooltip.add(Component.translatable("tooltip.thaumic_tinkerer.celestial_pearl.position", pos.getX(), pos.getY(), pos.getZ()).withStyle(ChatFormatting.AQUA));
			tooltip.add(Component.literal(target.dimension().location().toString()).withStyle(ChatFormatting.DARK_AQUA));
			tooltip.add(Component.translatable("tooltip.thaumic_tinkerer.celestial_pearl.clear").withStyle(ChatFormatting.DARK_GRAY));
		}
		super.appendHoverText(stack, context, tooltip, flag);
	}

	public record Target(ResourceKey<Level> dimension, BlockPos position) {
	}
}
