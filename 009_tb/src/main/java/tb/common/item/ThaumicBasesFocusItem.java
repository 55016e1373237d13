/*
 * Focus item with four behaviours chosen by its Kind: binding to a block and then using that block
 * from a distance (ACTIVATION); removing water or lava (DRAIN); turning blocks or creatures into
 * experience orbs (EXPERIENCE); clearing flux goo and gas (FLUX). castFromWand is the entry point
 * for every kind. ACTIVATION and EXPERIENCE run once per cast. DRAIN and FLUX are held casts, so
 * castFromWand starts them and later ticks run castContinuousFromWand or
 * castAcceleratedContinuousFromWand. After a successful cast the focus stack is written back into
 * the wand, because a cast can change that stack's custom data.
 */
package tb.common.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.warp.TCWarpEvents;

/**
 * Every piece of state a cast needs lives either in the focus stack's custom data (the bound block
 * and dimension) or in its applied upgrade levels, so a single item instance serves every stack of
 * the same kind.
 */
public final class ThaumicBasesFocusItem extends TCFunctionalItems.FocusItem {
	/**
	 * Custom-data key holding the bound block position as a packed long; boundPos prefers it over
	 * the separate blockX/blockY/blockZ ints.
	 */
	private static final String BOUND_POS = "tb_activation_pos";
	private static final String BOUND_DIMENSION = "tb_activation_dimension";
	/**
	 * Chosen at construction and never changed; every kind-dependent method switches on it.
	 */
	private final Kind kind;

	public ThaumicBasesFocusItem(Kind kind, Item.Properties properties) {
		// The PRIMAL effect is passed to the parent whatever the kind, and stacks are limited to
		// one.
		super(TCFunctionalItems.FocusEffect.PRIMAL, properties.stacksTo(1));
		this.kind = kind;
	}

	public Kind kind() {
		return kind;
	}

	@Override
	public int focusColor(ItemStack stack, float ticks) {
		return kind.color;
	}

	public TCFunctionalItems.FocusCastingAnimation castingAnimation(ItemStack stack) {
		// ACTIVATION is the only kind that plays the wave animation; the other three charge.
		return kind == Kind.ACTIVATION ? TCFunctionalItems.FocusCastingAnimation.WAVE
				: TCFunctionalItems.FocusCastingAnimation.CHARGE;
	}

	public boolean isVisCostPerTick(ItemStack stack) {
		// This follows requiresContinuousUse, so DRAIN and FLUX pay vis every tick.
		return requiresContinuousUse(stack);
	}

	/**
	 * The key is the kind prefix followed by each applied upgrade id in order, e.g. EXPERIENCE
	 * with upgrade ids 1 and 3 gives "XP13", so foci of the same kind sort together.
	 */
	public String focusSortingKey(ItemStack stack) {
		StringBuilder key = new StringBuilder(kind.sortingPrefix);
		for (int id : FocusUpgrade.applied(stack)) {
			key.append(id);
		}
		return key.toString();
	}

	/**
	 * Within this class visCost is charged only by the continuous paths (DRAIN and FLUX);
	 * ACTIVATION and EXPERIENCE charge their own amounts inside castActivation and castExperience.
	 */
	public AspectList visCost(ItemStack stack) {
		return switch (kind) {
			case ACTIVATION -> new AspectList().add(Aspect.ORDER, 5).add(Aspect.EARTH, 10);
			case EXPERIENCE -> new AspectList().add(Aspect.ORDER, 500).add(Aspect.ENTROPY, 500);
			case FLUX -> new AspectList().add(Aspect.ORDER, 5);
			case DRAIN -> new AspectList().add(Aspect.WATER, 5);
		};
	}

	@Override
	public boolean requiresContinuousUse(ItemStack stack) {
		return kind == Kind.DRAIN || kind == Kind.FLUX;
	}

	/**
	 * At rank 3 DRAIN adds AQUATIC and NETHERIC; at every other rank it offers only FRUGAL.
	 */
	public List<FocusUpgrade> possibleUpgrades(ItemStack stack, @Nullable Player player, int rank) {
		return switch (kind) {
			case ACTIVATION -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
			case EXPERIENCE -> experienceUpgrades(stack, rank);
			case FLUX -> fluxUpgrades(stack, rank);
			case DRAIN -> rank == 3
					? List.of(FocusUpgrade.FRUGAL, TBFocusUpgrades.AQUATIC, TBFocusUpgrades.NETHERIC)
					: List.of(FocusUpgrade.FRUGAL);
		};
	}

	public boolean castFromWand(Level level, Player player, ItemStack wandStack, TCFunctionalItems.WandCastingItem wand) {
		ItemStack stack = wand.getFocus(wandStack);
		if (stack.getItem() != this) {
			return false;
		}
		// For a held cast, if the player is already using this wand the ticks are handled by the
		// continuous methods, so this returns true without casting again; otherwise the first tick
		// runs straight away, with the remaining duration one below the full use duration.
		if (requiresContinuousUse(stack)) {
			if (player.isUsingItem() && player.getUseItem().getItem() == wand) {
				return true;
			}
			return castContinuousFromWand(level, player, wandStack, wand,
					wand.getUseDuration(wandStack, player) - 1);
		}
		// One-shot casts run only on the server; the client side returns false.
		if (!(level instanceof ServerLevel serverLevel)) {
			return false;
		}
		boolean activated = kind == Kind.ACTIVATION
				? castActivation(serverLevel, player, wandStack, wand, stack)
				: castExperience(serverLevel, player, wandStack, wand, stack);
		if (activated) {
			wand.setFocus(wandStack, stack);
		}
		return activated;
	}

	/**
	 * Runs one tick of a held DRAIN or FLUX cast. The per-tick vis cost is paid before the effect,
	 * and running out releases the use, which ends the hold.
	 */
	public boolean castContinuousFromWand(Level level, Player player, ItemStack wandStack,
			TCFunctionalItems.WandCastingItem wand, int remainingUseDuration) {
		ItemStack stack = wand.getFocus(wandStack);
		if (!(level instanceof ServerLevel serverLevel) || stack.getItem() != this || !requiresContinuousUse(stack)) {
			return false;
		}
		if (!ThaumcraftApiHelper.consumeVisFromInventory(player, visCost(stack))) {
			player.releaseUsingItem();
			return false;
		}
		boolean active = kind == Kind.DRAIN
				? tickDrain(serverLevel, player, stack)
				: tickFlux(serverLevel, player, stack);
		wand.setFocus(wandStack, stack);
		return active;
	}

	@Override
	public boolean castAcceleratedContinuousFromWand(Level level, Player player, ItemStack wandStack,
			TCFunctionalItems.WandCastingItem wand, int remainingUseDuration, int repetitions, int cooldownDivisor) {
		ItemStack stack = wand.getFocus(wandStack);
		if (!(level instanceof ServerLevel serverLevel) || stack.getItem() != this || !requiresContinuousUse(stack)) {
			player.releaseUsingItem();
			return false;
		}
		if (!ThaumcraftApiHelper.consumeVisFromInventory(player, visCost(stack))) {
			player.releaseUsingItem();
			return false;
		}
		boolean active = false;
		// Vis is paid once per call however many repetitions run; Math.max means a repetitions
		// value of zero or below still runs one tick.
		for (int i = 0; i < Math.max(1, repetitions); i++) {
			active |= kind == Kind.DRAIN
					? tickDrain(serverLevel, player, stack)
					: tickFlux(serverLevel, player, stack);
		}
		wand.setFocus(wandStack, stack);
		return active;
	}

	public boolean castFromAllay(ServerLevel level, Allay allay, ServerPlayer owner, LivingEntity target,
			ItemStack wandStack, TCFunctionalItems.WandCastingItem wand) {
		return false;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltip, flag);
		// Only ACTIVATION foci show their binding, and the tooltip reads only the packed-position
		// key, so a stack that has only the blockX/blockY/blockZ keys shows no coordinates.
		if (kind != Kind.ACTIVATION) {
			return;
		}
		CompoundTag tag = data(stack);
		if (tag.contains(BOUND_POS)) {
			BlockPos pos = BlockPos.of(tag.getLong(BOUND_POS));
			tooltip.add(Component.literal("X: " + pos.getX()).withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("Y: " + pos.getY()).withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("Z: " + pos.getZ()).withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("Dim: " + tag.getString(BOUND_DIMENSION)).withStyle(ChatFormatting.GRAY));
		}
	}

	/**
	 * Sneaking binds the focus to the targeted block; a normal cast uses the bound block as the
	 * player would with an empty hand.
	 */
	private boolean castActivation(ServerLevel level, Player player, ItemStack wandStack,
			TCFunctionalItems.WandCastingItem wand, ItemStack stack) {
		BlockHitResult hit = rayTrace(player, level, player.blockInteractionRange(), ClipContext.Fluid.NONE);
		if (player.isShiftKeyDown()) {
			if (hit.getType() != HitResult.Type.BLOCK) {
				return false;
			}
			// The position and dimension are written in two formats at once, so boundPos and
			// boundDimension can read either one.
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
				tag.putLong(BOUND_POS, hit.getBlockPos().asLong());
				tag.putString(BOUND_DIMENSION, level.dimension().location().toString());
				tag.putInt("blockX", hit.getBlockPos().getX());
				tag.putInt("blockY", hit.getBlockPos().getY());
				tag.putInt("blockZ", hit.getBlockPos().getZ());
				tag.putString("dim", level.dimension().location().toString());
			});
			wand.setFocus(wandStack, stack);
			player.swing(player.getOffhandItem() == wandStack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
			ThaumcraftApiHelper.consumeVisFromInventory(player, new AspectList().add(Aspect.ORDER, 100));
			return true;
		}
		CompoundTag tag = data(stack);
		BlockPos pos = boundPos(tag);
		if (pos == null) {
			return false;
		}
		// The 10 EARTH + 5 ORDER are charged before the range and dimension checks. A too-far or
		// wrong-dimension cast therefore still spends the vis and still returns true.
		if (!ThaumcraftApiHelper.consumeVisFromInventory(player, new AspectList().add(Aspect.EARTH, 10).add(Aspect.ORDER, 5))) {
			return false;
		}
		// Range grows by 32 blocks for each POTENCY level, e.g. level 2 gives 96 blocks, compared
		// as a squared distance of 9216 against distanceToSqr.
		int range = 32 * (FocusUpgrade.level(stack, FocusUpgrade.POTENCY) + 1);
		if (player.distanceToSqr(Vec3.atCenterOf(pos)) > (double) range * range) {
			player.displayClientMessage(Component.translatable("tb.txt.tooFar"), false);
			return true;
		}
		if (!level.dimension().location().toString().equals(boundDimension(tag))) {
			player.displayClientMessage(Component.translatable("tb.txt.wrongDimension"), false);
			return true;
		}
		// An unloaded target chunk is skipped quietly instead of being loaded.
		if (!level.hasChunkAt(pos)) {
			return true;
		}
		BlockState state = level.getBlockState(pos);
		if (!state.isAir()) {
			// The synthetic hit is on the block centre from below, so the block reacts as if it
			// were clicked with no item in hand.
			state.useWithoutItem(level, player,
					new BlockHitResult(Vec3.atCenterOf(pos), Direction.DOWN, pos, false));
		}
		return true;
	}

	/**
	 * Always returns true, so a miss or a non-fluid target keeps the hold going instead of ending
	 * it.
	 */
	private boolean tickDrain(ServerLevel level, Player player, ItemStack stack) {
		// Fluid.ANY lets the ray stop on fluid surfaces instead of passing through them to the
		// block behind.
		BlockHitResult hit = rayTrace(player, level, player.blockInteractionRange(), ClipContext.Fluid.ANY);
		if (hit.getType() != HitResult.Type.BLOCK) {
			return true;
		}
		BlockPos pos = hit.getBlockPos();
		BlockState state = level.getBlockState(pos);
		boolean water = state.getFluidState().is(FluidTags.WATER);
		// Lava counts only with the NETHERIC upgrade; without it lava is treated like any other
		// block.
		boolean lava = state.getFluidState().is(FluidTags.LAVA)
				&& FocusUpgrade.level(stack, TBFocusUpgrades.NETHERIC) > 0;
		if (!water && !lava) {
			return true;
		}
		sendBeam(level, player, hit.getLocation(), water ? 0x5555FF : 0xFF5555, 1);
		boolean aquatic = FocusUpgrade.level(stack, TBFocusUpgrades.AQUATIC) > 0;
		// With AQUATIC water is removed every tick. Without it, removal happens only when the
		// player's tickCount is a multiple of 5, i.e. once every five ticks.
		if (water && (aquatic || player.tickCount % 5 == 0)) {
			breakWithoutDrops(level, pos, state);
			// 40% of removals drop a crystal; a tenth of those are POISON, so overall 4% POISON
			// and 36% WATER.
			if (aquatic && level.random.nextDouble() < 0.4) {
				dropCrystal(level, Vec3.atCenterOf(pos),
						level.random.nextDouble() < 0.1 ? Aspect.POISON : Aspect.WATER, 1);
			}
		} else if (lava && player.tickCount % 5 == 0
				&& ThaumcraftApiHelper.consumeVisFromInventory(player, new AspectList().add(Aspect.FIRE, 3))) {
			breakWithoutDrops(level, pos, state);
		}
		return true;
	}

	private boolean castExperience(ServerLevel level, Player player, ItemStack wandStack,
			TCFunctionalItems.WandCastingItem wand, ItemStack stack) {
		// With DECOMPOSING the cast first tries a creature directly ahead and falls back to mining
		// a block only when no creature is taken.
		int decomposing = FocusUpgrade.level(stack, TBFocusUpgrades.DECOMPOSING);
		if (decomposing > 0) {
			Vec3 center = player.getEyePosition().add(player.getLookAngle());
			// The box is a 0.6-block cube centred one block in front of the eyes; the caster is
			// excluded, and one entity inside is picked at random.
			List<Entity> entities = level.getEntities(player,
					new AABB(center.subtract(0.3, 0.3, 0.3), center.add(0.3, 0.3, 0.3)));
			if (!entities.isEmpty()) {
				Entity entity = entities.get(level.random.nextInt(entities.size()));
				if (entity instanceof Player
						|| entity instanceof LivingEntity living && living.getType().is(Tags.EntityTypes.BOSSES)) {
					return true;
				}
				if (entity instanceof LivingEntity target) {
					float health = target.getHealth();
					if (ThaumcraftApiHelper.consumeVisFromInventory(player,
							primals((int) Math.floor(health * 100.0 / decomposing)))) {
						target.hurt(level.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
						// The orb is worth health × 3, e.g. 20 health gives 60.
						level.addFreshEntity(new ExperienceOrb(level, target.getX(), target.getY(), target.getZ(),
								(int) Math.floor(health * 3.0)));
						return true;
					}
				}
			}
		}
		BlockHitResult hit = rayTrace(player, level, player.blockInteractionRange(), ClipContext.Fluid.NONE);
		if (hit.getType() != HitResult.Type.BLOCK) {
			return false;
		}
		BlockPos pos = hit.getBlockPos();
		BlockState state = level.getBlockState(pos);
		float hardness = state.getDestroySpeed(level, pos);
		// Hardness 0 (instant-break) and negative hardness (unbreakable) are both rejected, and so
		// are blocks the player may not edit.
		if (state.isAir() || hardness <= 0.0F || !canModify(level, player, wandStack, pos, hit.getDirection())) {
			return false;
		}
		// Cost is hardness × 100 of every primal, e.g. hardness 1.5 costs 150 of each.
		if (!ThaumcraftApiHelper.consumeVisFromInventory(player, primals((int) Math.floor(hardness * 100.0)))) {
			return false;
		}
		int potency = FocusUpgrade.level(stack, FocusUpgrade.POTENCY);
		// A diamond pickaxe that only exists for this call, given Fortune equal to POTENCY, sets
		// the experience the block would drop when mined.
		ItemStack miningTool = new ItemStack(Items.DIAMOND_PICKAXE);
		if (potency > 0) {
			miningTool.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FORTUNE), potency);
		}
		int xp = state.getBlock().getExpDrop(state, level, pos, level.getBlockEntity(pos), player, miningTool);
		// Blocks that drop no experience still give POTENCY + 1, and the orb then holds twice
		// that.
		if (xp <= 0) {
			xp = potency + 1;
		}
		int vaporizing = FocusUpgrade.level(stack, TBFocusUpgrades.VAPORIZING);
		// VAPORIZING level 1 drops crystals half the time; level 2 and above always does. One
		// crystal is dropped per aspect of the block's pick item, each holding that aspect's
		// amount.
		if (vaporizing > 0 && (vaporizing > 1 || level.random.nextBoolean())) {
			ItemStack cloneStack = state.getBlock().getCloneItemStack(level, pos, state);
			if (!cloneStack.isEmpty()) {
				AspectList aspects = ItemAspectRegistry.getObjectTags(cloneStack);
				for (Aspect aspect : aspects.aspects()) {
					dropCrystal(level, Vec3.atCenterOf(pos), aspect, aspects.amount(aspect));
				}
			}
		}
		breakWithoutDrops(level, pos, state);
		level.addFreshEntity(new ExperienceOrb(level, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, xp * 2));
		player.swing(player.getOffhandItem() == wandStack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
		return true;
	}

	private boolean tickFlux(ServerLevel level, Player player, ItemStack stack) {
		Vec3 look = player.getLookAngle();
		Vec3 eye = player.getEyePosition();
		sendBeam(level, player, eye.add(look.scale(2.0D)), 0xFF00FF, 6);
		int potency = FocusUpgrade.level(stack, FocusUpgrade.POTENCY);
		// Higher potency shortens the interval between cleanses; at potency 5 every tick cleanses.
		if (potency != 5 && player.tickCount % (10 - potency * 2) != 0) {
			return true;
		}
		// Samples one point per block along the look ray, starting at the eye itself (i = 0), up
		// to the rounded-up interaction range.
		int reach = Math.max(1, (int) Math.ceil(player.blockInteractionRange()));
		for (int i = 0; i < reach; i++) {
			BlockPos pos = BlockPos.containing(eye.add(look.scale(i)));
			BlockState state = level.getBlockState(pos);
			if (!state.is(TCBlocks.FLUX_GOO.get()) && !state.is(TCBlocks.FLUX_GAS.get())) {
				continue;
			}
			breakWithoutDrops(level, pos, state);
			// CALMING takes priority over WARPING. Calming removes one temporary warp and has a
			// 40% chance to remove a sticky one; warping adds one temporary warp and has a 10%
			// chance to add a sticky one.
			if (FocusUpgrade.level(stack, TBFocusUpgrades.CALMING) > 0) {
				TCWarpEvents.addTemporaryWarp(player, -1);
				if (level.random.nextDouble() <= 0.4) {
					TCWarpEvents.addStickyWarp(player, -1);
				}
			} else if (FocusUpgrade.level(stack, TBFocusUpgrades.WARPING) > 0) {
				TCWarpEvents.addTemporaryWarp(player, 1);
				if (level.random.nextDouble() <= 0.1) {
					TCWarpEvents.addStickyWarp(player, 1);
				}
			}
			int crystalization = FocusUpgrade.level(stack, TBFocusUpgrades.CRYSTALIZATION);
			if (crystalization == 1) {
				dropCrystal(level, Vec3.atCenterOf(pos), Aspect.ENERGY, 1);
			} else if (crystalization >= 2) {
				List<Aspect> aspects = Aspect.ordered();
				dropCrystal(level, Vec3.atCenterOf(pos), aspects.get(level.random.nextInt(aspects.size())), 1);
			}
			// Only the first goo or gas block on the ray is cleared per cleanse.
			return true;
		}
		return true;
	}

	/**
	 * Rank 3 opens the VAPORIZING and DECOMPOSING branches. At rank 5, whichever one is already
	 * applied (DECOMPOSING checked first) is the only one offered again. Other ranks offer FRUGAL
	 * and POTENCY only.
	 */
	private static List<FocusUpgrade> experienceUpgrades(ItemStack stack, int rank) {
		if (rank == 3) {
			return List.of(FocusUpgrade.POTENCY, FocusUpgrade.FRUGAL,
					TBFocusUpgrades.VAPORIZING, TBFocusUpgrades.DECOMPOSING);
		}
		if (rank == 5) {
			if (FocusUpgrade.level(stack, TBFocusUpgrades.DECOMPOSING) > 0) {
				return List.of(FocusUpgrade.POTENCY, FocusUpgrade.FRUGAL, TBFocusUpgrades.DECOMPOSING);
			}
			if (FocusUpgrade.level(stack, TBFocusUpgrades.VAPORIZING) > 0) {
				return List.of(FocusUpgrade.POTENCY, FocusUpgrade.FRUGAL, TBFocusUpgrades.VAPORIZING);
			}
			return List.of(FocusUpgrade.POTENCY, FocusUpgrade.FRUGAL,
					TBFocusUpgrades.VAPORIZING, TBFocusUpgrades.DECOMPOSING);
		}
		return List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
	}

	/**
	 * Same branching as experienceUpgrades, except that a focus with WARPING is offered CALMING at
	 * rank 5 instead of more WARPING.
	 */
	private static List<FocusUpgrade> fluxUpgrades(ItemStack stack, int rank) {
		if (rank == 3) {
			return List.of(FocusUpgrade.POTENCY, FocusUpgrade.FRUGAL,
					TBFocusUpgrades.WARPING, TBFocusUpgrades.CRYSTALIZATION);
		}
		if (rank == 5) {
			if (FocusUpgrade.level(stack, TBFocusUpgrades.WARPING) > 0) {
				return List.of(FocusUpgrade.POTENCY, FocusUpgrade.FRUGAL, TBFocusUpgrades.CALMING);
			}
			if (FocusUpgrade.level(stack, TBFocusUpgrades.CRYSTALIZATION) > 0) {
				return List.of(FocusUpgrade.POTENCY, FocusUpgrade.FRUGAL, TBFocusUpgrades.CRYSTALIZATION);
			}
			return List.of(FocusUpgrade.POTENCY, FocusUpgrade.FRUGAL,
					TBFocusUpgrades.WARPING, TBFocusUpgrades.CRYSTALIZATION);
		}
		return List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
	}

	private static BlockHitResult rayTrace(Player player, Level level, double reach, ClipContext.Fluid fluid) {
		Vec3 eye = player.getEyePosition();
		Vec3 end = eye.add(player.getLookAngle().scale(reach));
		// OUTLINE uses block outline shapes; the fluid mode is chosen by the caller.
		return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
	}

	private static boolean canModify(ServerLevel level, Player player, ItemStack wandStack, BlockPos pos, Direction side) {
		// All three checks must pass: the player's build ability, the level's interaction
		// permission at pos, and the player's item-use permission on that face.
		return player.getAbilities().mayBuild && level.mayInteract(player, pos)
				&& player.mayUseItemAt(pos, side, wandStack);
	}

	private static void breakWithoutDrops(ServerLevel level, BlockPos pos, BlockState state) {
		// The client-update flag alone sends the change to clients without notifying neighbours,
		// and nothing is dropped; the break sound and particles are then sent by hand.
		level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.playSound(null, pos, state.getSoundType(level, pos, null).getBreakSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
		level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
	}

	private static void dropCrystal(ServerLevel level, Vec3 pos, Aspect aspect, int amount) {
		// A null aspect or a non-positive amount drops nothing.
		if (aspect == null || amount <= 0) {
			return;
		}
		ItemStack stack = new ItemStack(TCItems.CRYSTALLIZED_ESSENCE.get());
		((AspectEssenceItem) stack.getItem()).setAspects(stack, new AspectList().add(aspect, amount));
		level.addFreshEntity(new ItemEntity(level, pos.x, pos.y, pos.z, stack));
	}

	private static void sendBeam(ServerLevel level, Player player, Vec3 target, int color, int type) {
		// Sent to every player within 64 blocks of the beam end. The payload carries the caster's
		// entity id, so clients draw the beam from that entity.
		PacketDistributor.sendToPlayersNear(level, null, target.x, target.y, target.z, 64.0,
				new TCNetwork.FocusColoredBeamPayload(player.getId(), target.x, target.y, target.z, color, type));
	}

	/**
	 * Puts the same amount on each primal aspect; negative amounts are clamped to 0.
	 */
	private static AspectList primals(int amount) {
		AspectList aspects = new AspectList();
		for (Aspect primal : Aspect.primals()) {
			aspects.add(primal, Math.max(0, amount));
		}
		return aspects;
	}

	private static CompoundTag data(ItemStack stack) {
		// copyTag gives a detached copy, so reading it never changes the stack; writes go through
		// CustomData.update in castActivation.
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}

	private static BlockPos boundPos(CompoundTag tag) {
		if (tag.contains(BOUND_POS)) {
			return BlockPos.of(tag.getLong(BOUND_POS));
		}
		if (tag.contains("blockX")) {
			return new BlockPos(tag.getInt("blockX"), tag.getInt("blockY"), tag.getInt("blockZ"));
		}
		return null;
	}

	private static String boundDimension(CompoundTag tag) {
		if (tag.contains(BOUND_DIMENSION)) {
			return tag.getString(BOUND_DIMENSION);
		}
		if (!tag.contains("dim")) {
			// An empty result never matches the level's dimension string, so castActivation
			// reports the wrong-dimension message.
			return "";
		}
		// Numeric dimension ids: -1 is the nether, 1 the end, anything else the overworld.
		return tag.get("dim") instanceof NumericTag numeric
				? switch (numeric.getAsInt()) {
				case -1 -> Level.NETHER.location().toString();
				case 1 -> Level.END.location().toString();
				default -> Level.OVERWORLD.location().toString();
			}
				: tag.getString("dim");
	}

	/**
	 * Each kind carries an id, the prefix used by focusSortingKey and the colour returned by
	 * focusColor.
	 */
	public enum Kind {
		ACTIVATION("activation", "AC", 0xAAAAAA),
		DRAIN("drain", "DR", 0x191770),
		EXPERIENCE("experience", "XP", 0xF8FFDC),
		FLUX("flux", "FX", 0x64379D);

		private final String id;
		private final String sortingPrefix;
		private final int color;

		Kind(String id, String sortingPrefix, int color) {
			this.id = id;
			this.sortingPrefix = sortingPrefix;
			this.color = color;
		}

		public String id() {
			return id;
		}
	}
}
