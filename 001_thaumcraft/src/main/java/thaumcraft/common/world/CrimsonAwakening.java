/*
 * Runs a server-side "crimson" power in three phases: a one-time awakening, a staged
 * transformation of TOTAL_TICKS, then a timed transformed state with two skills. Lasting flags,
 * cooldown end ticks, the transform end tick and the bound blade's hotbar slot are kept in each
 * player's persistent data and compared against level game time. In-progress sequences and pending
 * skill hits are kept in the static ACTIVE map and SCHEDULED_DAMAGE list, and these are not saved.
 * onServerTick drives all of it each tick, in this order: due hits, transformed timers,
 * bound-blade enforcement, a periodic client sync and the sequence stages. The bound blade is
 * marked by a custom-data flag, and event handlers stop it from being tossed or stacked.
 */
package thaumcraft.common.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCItems;

/**
 * Every member is static, so ACTIVE, SCHEDULED_DAMAGE and syncCounter are shared by all levels and
 * players on the server.
 */
@EventBusSubscriber(modid = "thaumcraft")
public final class CrimsonAwakening {
	/**
	 * Persistent-data keys. Several methods spell these strings out as literals instead of using
	 * the constants, so changing a key value means changing every matching literal too.
	 */
	public static final String AWAKENED_KEY = "ThaumcraftCrimsonPowerAwakened";
	public static final String TRANSFORMED_KEY = "ThaumcraftCrimsonPowerTransformed";
	/**
	 * The three cooldown keys hold the absolute game tick at which each cooldown ends. A value of
	 * 0 or any past tick means the action is ready.
	 */
	private static final String COOLDOWN_KEY = "ThaumcraftCrimsonAwakeningCooldown";
	private static final String RIFT_SKILL_COOLDOWN_KEY = "ThaumcraftCrimsonRiftStrikeCooldown";
	private static final String ULTIMATE_SKILL_COOLDOWN_KEY = "ThaumcraftCrimsonBladeJudgementCooldown";
	private static final String BOUND_BLADE_KEY = "ThaumcraftCrimsonBoundBlade";
	/**
	 * Holds a hotbar index from 0 to 8 while a blade is bound, and -1 otherwise.
	 */
	private static final String BOUND_BLADE_SLOT_KEY = "ThaumcraftCrimsonBoundBladeSlot";
	/**
	 * Holds the absolute game tick at which the transformed state ends. A value of 0 or less means
	 * it is unset, and tickTransformedPlayers then fills it in.
	 */
	private static final String TRANSFORM_END_TICK_KEY = "ThaumcraftCrimsonPowerEndTick";
	/**
	 * The staged sequence ends once its age reaches 230 ticks, which is 11.5 seconds at 20 ticks
	 * per second.
	 */
	private static final int TOTAL_TICKS = 230;
	/**
	 * 2400 ticks is 120 seconds of transformed state.
	 */
	private static final int TRANSFORM_DURATION_TICKS = 2400;
	/**
	 * At 20 ticks per second these cooldowns are 12 s, 3.5 s and 16 s.
	 */
	private static final int COOLDOWN_TICKS = 240;
	private static final int RIFT_SKILL_COOLDOWN_TICKS = 70;
	private static final int ULTIMATE_SKILL_COOLDOWN_TICKS = 320;
	/**
	 * Sequence ages at which each stage fires. A stage fires only on its exact age, once, and its
	 * flag on Transformation stops it from firing again.
	 */
	private static final int RIFT_TICK = 0;
	private static final int SWORD_TICK = 58;
	private static final int EQUIP_TICK = 98;
	private static final int ARMOR_TICK = 108;
	private static final int PLAYER_ULTIMATE_BLADE_COUNT = 10;
	/**
	 * How many blocks above the starting Y the player is raised by the end of the lift.
	 */
	private static final double LIFT_HEIGHT = 8.4;
	/**
	 * Radius in blocks for the client payloads sent near a player.
	 */
	private static final double RANGE = 72.0;
	/**
	 * Holds one entry per player UUID, but only while the staged sequence runs. An entry is
	 * removed when the sequence finishes, when the level or player can no longer be found, or on
	 * logout.
	 */
	private static final Map<UUID, Transformation> ACTIVE = new HashMap<>();
	private static final ArrayList<ScheduledDamage> SCHEDULED_DAMAGE = new ArrayList<>();
	/**
	 * Counts server ticks so that syncTransformedPlayers runs on every 40th tick.
	 */
	private static int syncCounter;

	private CrimsonAwakening() {
	}

	/**
	 * Acts only on the first call for a player. It sets the awakened flag, clears the transformed
	 * flag and bound slot, zeroes all three cooldowns, plays the effects, and tells clients the
	 * player is not transformed.
	 */
	public static void awaken(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (data.getBoolean("ThaumcraftCrimsonPowerAwakened")) {
			return;
		}

		data.putBoolean("ThaumcraftCrimsonPowerAwakened", true);
		data.putBoolean("ThaumcraftCrimsonPowerTransformed", false);
		data.putInt("ThaumcraftCrimsonBoundBladeSlot", -1);
		data.putLong("ThaumcraftCrimsonAwakeningCooldown", 0L);
		data.putLong("ThaumcraftCrimsonRiftStrikeCooldown", 0L);
		data.putLong("ThaumcraftCrimsonBladeJudgementCooldown", 0L);
		player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.awakened").withStyle(ChatFormatting.DARK_RED), false);
		player.serverLevel().sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + player.getBbHeight() * 0.65, player.getZ(), 2, 0.35, 0.45, 0.35, 0.0);
		player.serverLevel().sendParticles(ParticleTypes.CRIMSON_SPORE, player.getX(), player.getY() + player.getBbHeight() * 0.55, player.getZ(), 48, 0.55, 0.65, 0.55, 0.08);
		(player.level()).playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.55F, 1.55F);
		syncTransformation(player, false);
	}

	/**
	 * Carries the awakening and the three cooldown end ticks over to the new player object. Keys
	 * missing from the old data are left untouched on the new one. Because cooldowns are absolute
	 * ticks, they keep running across the copy. The transformed state, end tick and bound slot are
	 * always reset, so the new player never starts transformed.
	 */
	public static void copyPersistentData(Player original, Player clone) {
		CompoundTag oldData = original.getPersistentData();
		CompoundTag newData = clone.getPersistentData();
		copyBoolean(oldData, newData, "ThaumcraftCrimsonPowerAwakened");
		copyLong(oldData, newData, "ThaumcraftCrimsonAwakeningCooldown");
		copyLong(oldData, newData, "ThaumcraftCrimsonRiftStrikeCooldown");
		copyLong(oldData, newData, "ThaumcraftCrimsonBladeJudgementCooldown");
		newData.putBoolean("ThaumcraftCrimsonPowerTransformed", false);
		newData.putLong("ThaumcraftCrimsonPowerEndTick", 0L);
		newData.putInt("ThaumcraftCrimsonBoundBladeSlot", -1);
	}

	/**
	 * Empties only the in-memory state; per-player persistent flags and cooldowns are unaffected.
	 */
	public static void clearTransientServerState() {
		ACTIVE.clear();
		SCHEDULED_DAMAGE.clear();
		syncCounter = 0;
	}

	/**
	 * Reads only the persistent flag, so this is false for the whole staged sequence and becomes
	 * true only in finishTransformation.
	 */
	public static boolean isTransformed(ServerPlayer player) {
		return player.getPersistentData().getBoolean("ThaumcraftCrimsonPowerTransformed");
	}

	/**
	 * Either item type counts as bound if it carries the flag, and the same item without the flag
	 * does not.
	 */
	public static boolean isBoundBlade(ItemStack stack) {
		if (stack.isEmpty() || (!stack.is(TCItems.HIEROPHANT_SACRED_SWORD.get()) && !stack.is(TCItems.CRIMSON_BLADE.get()))) {
			return false;
		}
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean("ThaumcraftCrimsonBoundBlade");
	}

	/**
	 * Returns amount unchanged unless the player is transformed, is not hitting themselves, and
	 * holds a bound blade in the main hand. Otherwise it adds 4 and heals the player 0.8. For
	 * example, a 7-damage hit becomes 11.
	 */
	public static float empowerMelee(ServerPlayer player, LivingEntity target, float amount) {
		if (!isTransformed(player) || target == player || !isBoundBlade(player.getMainHandItem())) {
			return amount;
		}
		if (player.level() instanceof ServerLevel level) {
			Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
			level.sendParticles(ParticleTypes.SWEEP_ATTACK, center.x, center.y, center.z, 2, 0.08, 0.08, 0.08, 0.0);
			level.sendParticles(ParticleTypes.CRIMSON_SPORE, center.x, center.y, center.z, 10, 0.32, 0.25, 0.32, 0.04);
			level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.75F, 0.58F);
		}
		player.heal(0.8F);
		return amount + 4.0F;
	}

	/**
	 * Returns false only when the player is not awakened. Every other outcome, including cooldown
	 * and refusal messages, returns true. Once the player is transformed, the same trigger casts a
	 * skill instead of starting a sequence.
	 */
	public static boolean tryStart(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		if (!data.getBoolean("ThaumcraftCrimsonPowerAwakened")) {
			return false;
		}
		if (data.getBoolean("ThaumcraftCrimsonPowerTransformed")) {
			return useBossSkill(player);
		}

		long now = player.serverLevel().getGameTime();
		long cooldownUntil = data.getLong("ThaumcraftCrimsonAwakeningCooldown");
		// ACTIVE already blocks a restart during the 230-tick sequence, so this 240-tick cooldown
		// matters when an entry is dropped early. For example, if the player dies at age 50, a new
		// sequence cannot start until 190 ticks later.
		if (cooldownUntil > now) {
			sendCooldown(player, "message.thaumcraft.crimson.action.power", cooldownUntil - now);
			return true;
		}

		if (ACTIVE.containsKey(player.getUUID())) {
			return true;
		}

		// Refuses before any cooldown is spent when the inventory could not take the held item and
		// the worn armor moved aside later in the sequence.
		if (!hasTransformationStorage(player)) {
			player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.inventory_full_transform").withStyle(ChatFormatting.RED), true);
			return true;
		}

		data.putLong("ThaumcraftCrimsonAwakeningCooldown", now + 240L);
		// The player's current Y becomes groundY, the base that applyLift raises the player from.
		ACTIVE.put(player.getUUID(), new Transformation(player.level().dimension(), player.getUUID(), now, player.getY()));
		startSequence(player);
		return true;
	}

	/**
	 * Skills are ignored while a sequence runs. Sneaking picks Blade Judgement, and otherwise Rift
	 * Strike is cast.
	 */
	private static boolean useBossSkill(ServerPlayer player) {
		if (ACTIVE.containsKey(player.getUUID())) {
			return true;
		}

		return player.isShiftKeyDown() ? castBladeJudgement(player) : castRiftStrike(player);
	}

	private static boolean castRiftStrike(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		long now = level.getGameTime();
		CompoundTag data = player.getPersistentData();
		long cooldownUntil = data.getLong("ThaumcraftCrimsonRiftStrikeCooldown");
		if (cooldownUntil > now) {
			sendCooldown(player, "message.thaumcraft.crimson.action.void_thrust", cooldownUntil - now);
			return true;
		}
		// The cooldown is spent before the target search, so a Rift Strike with no target still
		// goes on cooldown as a blink. Blade Judgement differs, charging only after it finds a
		// target.
		data.putLong("ThaumcraftCrimsonRiftStrikeCooldown", now + 70L);

		Vec3 look = safeLook(player);
		// The entry rift is drawn 1.45 blocks ahead of the eyes, facing back toward the player.
		Vec3 entry = player.getEyePosition().add(look.scale(1.45));
		VoidRiftServerEffects.triggerVisual(level, entry, look.reverse());
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, player.getX(), player.getY() + 0.7, player.getZ(), 26, 0.35, 0.35, 0.35, 0.08);
		level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.85F, 0.68F);

		// Looks for a target within 38 blocks that the look ray passes near, or that lies inside a
		// cone with cosine 0.68.
		LivingEntity target = findLookTarget(player, 38.0, 0.68);
		if (target == null) {
			// With no target, the player blinks up to 13 blocks along the look direction and keeps
			// a little momentum.
			Vec3 destination = findBlinkDestination(player, look, 13.0);
			VoidRiftServerEffects.triggerVisual(level, destination.add(0.0, 0.9, 0.0), look);
			player.teleportTo(destination.x, destination.y, destination.z);
			player.resetFallDistance();
			player.setDeltaMovement(look.scale(0.46));
			level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.75F, 1.18F);
			return true;
		}

		Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
		// The approach direction is horizontal only. When the target is straight above or below,
		// the look direction stands in, and it is flattened again just below.
		Vec3 approach = target.position().subtract(player.position());
		Vec3 flat = new Vec3(approach.x, 0.0, approach.z);
		if (flat.lengthSqr() < 0.0001) {
			flat = look;
		}
		flat = new Vec3(flat.x, 0.0, flat.z).normalize();
		// Flat points from the player toward the target, so the exit point is 2.25 blocks short of
		// the target on the player's side. It is raised by the target's height plus 1.35, capped
		// at 2.8. For example, a 0.9-high target gives 2.25 and a 1.95-high target gives 2.8.
		Vec3 exit = target.position()
				.subtract(flat.scale(2.25))
				.add(0.0, Math.min(2.8, target.getBbHeight() + 1.35), 0.0);
		VoidRiftServerEffects.triggerVisual(level, exit, targetCenter.subtract(exit));

		player.teleportTo(exit.x, exit.y, exit.z);
		player.resetFallDistance();
		Vec3 dash = targetCenter.subtract(exit);
		if (dash.lengthSqr() < 0.0001) {
			dash = flat;
		}
		// Launches the player at the target's center at speed 1.32. Setting hurtMarked has the
		// server send this velocity to the player's client.
		player.setDeltaMovement(dash.normalize().scale(1.32));
		player.hurtMarked = true;

		level.sendParticles(ParticleTypes.CRIT, exit.x, exit.y, exit.z, 18, 0.24, 0.24, 0.24, 0.08);
		level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 0.72F);
		// The hit itself lands 5 ticks later through tickScheduledDamage: 17 damage and 1.55
		// knockback.
		SCHEDULED_DAMAGE.add(new ScheduledDamage(level.dimension(), player.getUUID(), target.getId(), now + 5L, 17.0F, 1.55, false));
		return true;
	}

	private static boolean castBladeJudgement(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		long now = level.getGameTime();
		CompoundTag data = player.getPersistentData();
		long cooldownUntil = data.getLong("ThaumcraftCrimsonBladeJudgementCooldown");
		if (cooldownUntil > now) {
			sendCooldown(player, "message.thaumcraft.crimson.action.blade_judgment", cooldownUntil - now);
			return true;
		}

		// Blade Judgement searches farther, up to 54 blocks, and uses a wider cone (0.55) than
		// Rift Strike. A miss costs no cooldown.
		LivingEntity target = findLookTarget(player, 54.0, 0.55);
		if (target == null) {
			player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.no_target").withStyle(ChatFormatting.RED), true);
			return true;
		}

		data.putLong("ThaumcraftCrimsonBladeJudgementCooldown", now + 320L);
		// Grants Resistance III for 90 ticks and Slow Falling for 120 ticks, both ambient and
		// without particles.
		player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 90, 2, true, false));
		player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 120, 0, true, false));

		Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.58, 0.0);
		Vec3 forward = targetCenter.subtract(player.position());
		forward = new Vec3(forward.x, 0.0, forward.z);
		if (forward.lengthSqr() < 0.0001) {
			forward = safeLook(player);
		}
		forward = new Vec3(forward.x, 0.0, forward.z).normalize();
		// A horizontal vector at right angles to forward, used to spread the blades sideways.
		Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
		Vec3 center = player.position().add(0.0, player.getBbHeight() * 0.85 + 0.35, 0.0);
		// Each blade starts at a random point behind the player: up to 4.1 blocks to either side,
		// from 0.45 below to 3.25 above the center height, and 2.7 to 6.8 blocks back.
		for (int i = 0; i < PLAYER_ULTIMATE_BLADE_COUNT; ++i) {
			double lateral = (level.random.nextDouble() - 0.5) * 8.2;
			double vertical = -0.45 + level.random.nextDouble() * 3.7;
			double depth = 2.7 + level.random.nextDouble() * 4.1;
			Vec3 start = center.add(right.scale(lateral)).subtract(forward.scale(depth)).add(0.0, vertical, 0.0);
			VoidRiftServerEffects.triggerVisual(level, start, targetCenter.subtract(start));
			VoidRiftServerEffects.launchAttackSword(level, start, target.getId());
			level.sendParticles(ParticleTypes.ELECTRIC_SPARK, start.x, start.y, start.z, 8, 0.16, 0.16, 0.16, 0.05);
			// Dividing i / 2 as whole numbers gives delays 12,12,13,13,…,16,16, so the ten hits
			// land two per tick. Only the last is the big finish. If all land, they deal 48 damage
			// before reductions and heal 9 × 0.35 + 2 = 5.15.
			SCHEDULED_DAMAGE.add(new ScheduledDamage(level.dimension(), player.getUUID(), target.getId(), now + 12L + i / 2L, 4.8F, 0.22, i == PLAYER_ULTIMATE_BLADE_COUNT - 1));
		}

		level.sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + player.getBbHeight() * 0.76, player.getZ(), 2, 0.35, 0.45, 0.35, 0.0);
		level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.6F, 0.72F);
		level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.9F, 0.62F);
		level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.2F, 1.1F);
		return true;
	}

	/**
	 * Puts the player into the floating state. Resistance V lasts 270 ticks, 40 past the sequence,
	 * and the animation payload includes the player, since no one is excluded.
	 */
	private static void startSequence(ServerPlayer player) {
		player.setNoGravity(true);
		player.fallDistance = 0.0F;
		player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, TOTAL_TICKS + 40, 4, true, false));
		player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 120, 1, true, false));
		player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.summoned").withStyle(ChatFormatting.DARK_RED), true);
		// Sends false because the transformed flag is only set when the sequence finishes.
		syncTransformation(player, false);
		PacketDistributor.sendToPlayersNear(player.serverLevel(), null, player.getX(), player.getY(), player.getZ(), RANGE, new TCNetwork.CrimsonAwakeningPayload(player.getId()));
		(player.level()).playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_STARE, SoundSource.PLAYERS, 1.15F, 0.58F);
	}

	/**
	 * The order matters. Hits run first, then the transformed timers and blade rules, and the
	 * sequence last. A player finished here becomes transformed after this tick's blade
	 * enforcement, so the next tick enforces the blade.
	 */
	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		++syncCounter;
		tickScheduledDamage(event);
		tickTransformedPlayers(event);
		enforceBoundBladeRules(event);
		if (syncCounter % 40 == 0) {
			syncTransformedPlayers(event);
		}
		if (ACTIVE.isEmpty()) {
			return;
		}

		Iterator<Transformation> iterator = ACTIVE.values().iterator();
		while (iterator.hasNext()) {
			Transformation transformation = iterator.next();
			ServerLevel level = event.getServer().getLevel(transformation.level);
			if (level == null) {
				iterator.remove();
				continue;
			}

			// getPlayerByUUID searches only this level's players, so a player who changed
			// dimension or died is dropped without finishing the sequence.
			if (!(level.getPlayerByUUID(transformation.playerId) instanceof ServerPlayer player) || !player.isAlive()) {
				iterator.remove();
				continue;
			}

			// Age is measured from the start tick recorded in tryStart, against the game time of
			// the sequence's own level.
			int age = (int)(level.getGameTime() - transformation.startTick);
			tickTransformation(level, player, transformation, age);
			// The final tick still runs tickTransformation before finishing, and the entry is then
			// removed through the iterator to avoid concurrent modification.
			if (age >= TOTAL_TICKS) {
				finishTransformation(level, player);
				iterator.remove();
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		// Only a player caught mid-sequence needs gravity restored. The persistent transformed
		// flag and end tick are left as they are, to be checked against game time when the player
		// returns.
		if (ACTIVE.remove(event.getEntity().getUUID()) != null) {
			event.getEntity().setNoGravity(false);
		}
	}

	@SubscribeEvent
	public static void onBoundBladeToss(ItemTossEvent event) {
		if (!isBoundBlade(event.getEntity().getItem())) {
			return;
		}

		// The toss is cancelled and the dropped entity discarded, so a bound blade never lands in
		// the world. While transformed or mid-sequence, a fresh blade is put back in the hand.
		event.setCanceled(true);
		event.getEntity().discard();
		if (event.getPlayer() instanceof ServerPlayer player && (isTransformed(player) || ACTIVE.containsKey(player.getUUID()))) {
			ensureBoundBladeInMainHand(player);
		}
	}

	@SubscribeEvent
	public static void onBoundBladeStacked(ItemStackedOnOtherEvent event) {
		// Blocks stacking or swapping in a container if either stack is a bound blade.
		if (isBoundBlade(event.getCarriedItem()) || isBoundBlade(event.getStackedOnItem())) {
			event.setCanceled(true);
		}
	}

	/**
	 * Re-applies no-gravity, zero fall distance and no sprinting every tick, because other game
	 * logic could change them between ticks.
	 */
	private static void tickTransformation(ServerLevel level, ServerPlayer player, Transformation transformation, int age) {
		player.setNoGravity(true);
		player.fallDistance = 0.0F;
		player.setSprinting(false);
		if (age == RIFT_TICK && !transformation.riftOpened) {
			transformation.riftOpened = true;
			Vec3 look = safeLook(player);
			// The rift center is 5 blocks ahead of the eyes and 0.55 up. It is saved so the sword
			// stage can drop the sword above it.
			Vec3 riftCenter = player.getEyePosition().add(look.scale(5.0)).add(0.0, 0.55, 0.0);
			transformation.riftCenter = riftCenter;
			VoidRiftServerEffects.triggerVisual(level, riftCenter, look.reverse());
			level.playSound(null, player.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 0.52F);
			level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.9F, 0.72F);
		}

		if (age == SWORD_TICK && !transformation.swordLaunched) {
			transformation.swordLaunched = true;
			// If the rift stage never ran, riftCenter is still null, and a point 5 blocks ahead of
			// the eyes stands in.
			Vec3 center = transformation.riftCenter == null ? player.getEyePosition().add(safeLook(player).scale(5.0)) : transformation.riftCenter;
			// The sword starts 6.8 blocks above the rift and points straight down.
			Vec3 swordStart = center.add(0.0, 6.8, 0.0);
			VoidRiftServerEffects.triggerVisual(level, swordStart, new Vec3(0.0, -1.0, 0.0));
			PacketDistributor.sendToPlayersNear(level, null, swordStart.x, swordStart.y, swordStart.z, RANGE, new TCNetwork.VoidSwordSummonPayload(swordStart.x, swordStart.y, swordStart.z, player.getId()));
			level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 1.1F, 0.68F);
		}

		if (age == EQUIP_TICK && !transformation.bladeEquipped) {
			transformation.bladeEquipped = true;
			equipBlade(player);
			level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 1.2F, 1.28F);
			level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + player.getBbHeight() * 0.58, player.getZ(), 22, 0.28, 0.32, 0.28, 0.04);
		}

		if (age == ARMOR_TICK && !transformation.armorStarted) {
			transformation.armorStarted = true;
			unequipArmor(player);
			level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.55F, 1.55F);
			level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8F, 0.72F);
		}

		// Lift and particles run on every tick of the sequence, not only on stage ticks.
		applyLift(player, transformation, age);
		emitTransformationParticles(level, player, age);
	}

	private static void applyLift(ServerPlayer player, Transformation transformation, int age) {
		// Progress stays at 0 until age 72 and then eases to 1 over 70 ticks, reaching it at age
		// 142. For example, at age 107 (107 − 72) / 70 = 0.5, smooth gives 0.5, and the player is
		// aimed 4.2 blocks up.
		double liftProgress = smooth(Math.min(1.0, Math.max(0.0, (age - 72.0) / 70.0)));
		// Adds a bob of ±0.08 blocks, phased by entity id so nearby players bob out of step.
		double hover = Math.sin((age + player.getId()) * 0.16) * 0.08;
		double targetY = transformation.groundY + LIFT_HEIGHT * liftProgress + hover;
		double dy = targetY - player.getY();
		// Horizontal motion is damped to 35% each tick. Vertical speed is 22% of the gap, clamped
		// to [−0.18, 0.42]. For example, a 4.2-block gap gives 0.924, which is clamped to 0.42.
		player.setDeltaMovement(player.getDeltaMovement().multiply(0.35, 0.0, 0.35).add(0.0, Math.max(-0.18, Math.min(0.42, dy * 0.22)), 0.0));
		player.hasImpulse = true;
	}

	private static void emitTransformationParticles(ServerLevel level, ServerPlayer player, int age) {
		// Emits on every 5th tick. From ARMOR_TICK on, every 15th tick also flashes and plays a
		// clank, first at age 120, the first multiple of 15 at or after 108.
		if (age % 5 != 0) {
			return;
		}
		double y = player.getY() + player.getBbHeight() * 0.56;
		level.sendParticles(ParticleTypes.CRIMSON_SPORE, player.getX(), y, player.getZ(), 10, 0.42, 0.55, 0.42, 0.05);
		level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), y + 0.1, player.getZ(), 6, 0.34, 0.45, 0.34, 0.08);
		if (age >= ARMOR_TICK && age % 15 == 0) {
			level.sendParticles(ParticleTypes.FLASH, player.getX(), y, player.getZ(), 1, 0.18, 0.22, 0.18, 0.0);
			level.playSound(null, player.blockPosition(), SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.PLAYERS, 0.65F, 0.88F + level.random.nextFloat() * 0.28F);
		}
	}

	private static void equipBlade(ServerPlayer player) {
		// Clears any leftover bound blades so that only the one created here remains.
		removeBoundBlades(player, false);
		int bladeSlot = player.getInventory().selected;
		// Records the selected hotbar slot. From now on, enforceBoundBladeRules and
		// getBoundBladeSlot pin the selection to this slot.
		player.getPersistentData().putInt(BOUND_BLADE_SLOT_KEY, bladeSlot);
		ItemStack current = player.getMainHandItem();
		// The blade takes the hand before the held item is stored, so that item can neither merge
		// into the hand slot nor land back in it.
		player.setItemInHand(InteractionHand.MAIN_HAND, createBoundBlade());
		if (!current.isEmpty()) {
			ItemStack previous = current.copy();
			// If the held item cannot be stored, what is left of it goes back to the hand and the
			// blade is not equipped. The slot is already recorded, so enforceBoundBladeRules will
			// force the blade in on the next tick.
			if (!player.getInventory().add(previous)) {
				player.setItemInHand(InteractionHand.MAIN_HAND, previous);
				player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.inventory_full_recall").withStyle(ChatFormatting.RED), true);
				return;
			}
		}

		player.containerMenu.broadcastChanges();
	}

	/**
	 * Moves each worn armor piece into the inventory. At the first piece that does not fit, it
	 * puts that piece back, warns the player and stops. That piece and any later ones stay worn,
	 * while pieces already moved stay in the inventory.
	 */
	private static void unequipArmor(ServerPlayer player) {
		for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
			ItemStack current = player.getItemBySlot(slot);
			if (current.isEmpty()) {
				continue;
			}
			ItemStack previous = current.copy();
			player.setItemSlot(slot, ItemStack.EMPTY);
			if (!player.getInventory().add(previous)) {
				player.setItemSlot(slot, previous);
				player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.inventory_full_equipment").withStyle(ChatFormatting.RED), true);
				return;
			}
		}
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Needs one empty slot for the held item, unless it is already a bound blade, plus one for
	 * each worn armor piece. Partial stacks are not counted. For example, a held sword with a
	 * helmet and chestplate worn needs 3 empty slots.
	 */
	private static boolean hasTransformationStorage(ServerPlayer player) {
		int requiredSlots = 0;
		ItemStack mainHand = player.getMainHandItem();
		if (!mainHand.isEmpty() && !isBoundBlade(mainHand)) {
			requiredSlots++;
		}
		for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
			ItemStack equipped = player.getItemBySlot(slot);
			if (!equipped.isEmpty()) {
				requiredSlots++;
			}
		}
		return freeInventorySlots(player) >= requiredSlots;
	}

	/**
	 * Counts only the main inventory list, not the armor or offhand lists.
	 */
	private static int freeInventorySlots(ServerPlayer player) {
		int freeSlots = 0;
		for (ItemStack stack : player.getInventory().items) {
			if (stack.isEmpty()) {
				freeSlots++;
			}
		}
		return freeSlots;
	}

	/**
	 * Always creates the sacred sword, even where a flagged crimson blade was accepted as bound.
	 */
	private static ItemStack createBoundBlade() {
		ItemStack blade = new ItemStack(TCItems.HIEROPHANT_SACRED_SWORD.get());
		CustomData.update(DataComponents.CUSTOM_DATA, blade, tag -> tag.putBoolean("ThaumcraftCrimsonBoundBlade", true));
		return blade;
	}

	/**
	 * Runs for every online player every tick. A transformed player is forced to hold the blade. A
	 * player mid-sequence is forced to hold it once equipBlade has recorded a slot, and before
	 * that only extra copies are purged, keeping one already in the hand. Any other player has
	 * every bound blade removed.
	 */
	private static void enforceBoundBladeRules(ServerTickEvent.Post event) {
		for (ServerLevel level : event.getServer().getAllLevels()) {
			for (ServerPlayer player : level.players()) {
				boolean active = ACTIVE.containsKey(player.getUUID());
				if (isTransformed(player)) {
					ensureBoundBladeInMainHand(player);
				} else if (active) {
					int bladeSlot = player.getPersistentData().getInt(BOUND_BLADE_SLOT_KEY);
					if (bladeSlot >= 0 && bladeSlot < 9) {
						ensureBoundBladeInMainHand(player);
					} else {
						removeBoundBlades(player, isBoundBlade(player.getMainHandItem()));
					}
				} else {
					removeBoundBlades(player, false);
				}
			}
		}
	}

	/**
	 * Sets the end tick lazily if it is missing, and ends the transformation when time runs out or
	 * the player is dead. The countdown appears only on whole seconds, and only at multiples of 30
	 * or the last 10. For example, 600 remaining ticks shows 30, 580 shows nothing, and 200 shows
	 * 10 in red.
	 */
	private static void tickTransformedPlayers(ServerTickEvent.Post event) {
		for (ServerLevel level : event.getServer().getAllLevels()) {
			long now = level.getGameTime();
			for (ServerPlayer player : level.players()) {
				if (!isTransformed(player)) {
					continue;
				}

				long endTick = player.getPersistentData().getLong(TRANSFORM_END_TICK_KEY);
				if (endTick <= 0L) {
					endTick = now + TRANSFORM_DURATION_TICKS;
					player.getPersistentData().putLong(TRANSFORM_END_TICK_KEY, endTick);
				}
				long remaining = endTick - now;
				if (remaining <= 0L || !player.isAlive()) {
					endTransformation(level, player);
					continue;
				}
				if (remaining % 20L == 0L) {
					long seconds = Math.max(1L, remaining / 20L);
					if (seconds > 10L && seconds % 30L != 0L) {
						continue;
					}
					player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.remaining", seconds)
							.withStyle(seconds <= 10L ? ChatFormatting.RED : ChatFormatting.DARK_RED), true);
				}
			}
		}
	}

	/**
	 * Pins the hotbar selection first so that the main hand is the bound slot. A flagged blade of
	 * the other item type is replaced by the sacred sword, and copies elsewhere are removed.
	 * Otherwise every copy is removed, a fresh blade goes into the hand, and the displaced item
	 * goes to the inventory or is dropped if that is full.
	 */
	private static void ensureBoundBladeInMainHand(ServerPlayer player) {
		int bladeSlot = getBoundBladeSlot(player);
		lockSelectedHotbarSlot(player, bladeSlot);
		if (isBoundBlade(player.getMainHandItem())) {
			if (!player.getMainHandItem().is(TCItems.HIEROPHANT_SACRED_SWORD.get())) {
				player.setItemInHand(InteractionHand.MAIN_HAND, createBoundBlade());
			}
			removeBoundBlades(player, true);
			return;
		}

		removeBoundBlades(player, false);
		ItemStack current = player.getMainHandItem();
		// As in equipBlade, the blade takes the hand first, so the displaced item stays out of it.
		player.setItemInHand(InteractionHand.MAIN_HAND, createBoundBlade());
		if (!current.isEmpty()) {
			ItemStack previous = current.copy();
			if (!player.getInventory().add(previous)) {
				player.drop(previous, false);
			}
		}
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Resolves the bound slot in three steps: the stored slot if it is 0 to 8, then the first
	 * hotbar slot already holding a bound blade, then the current selection clamped to 0 to 8. The
	 * result is written back, so later calls return it directly.
	 */
	private static int getBoundBladeSlot(ServerPlayer player) {
		CompoundTag data = player.getPersistentData();
		int slot = data.contains(BOUND_BLADE_SLOT_KEY) ? data.getInt(BOUND_BLADE_SLOT_KEY) : -1;
		if (slot >= 0 && slot < 9) {
			return slot;
		}
		for (int i = 0; i < 9 && i < player.getInventory().items.size(); ++i) {
			if (isBoundBlade(player.getInventory().items.get(i))) {
				data.putInt(BOUND_BLADE_SLOT_KEY, i);
				return i;
			}
		}
		slot = Math.max(0, Math.min(8, player.getInventory().selected));
		data.putInt(BOUND_BLADE_SLOT_KEY, slot);
		return slot;
	}

	/**
	 * Changing selected on the server alone would leave the client's hotbar out of step, so the
	 * carried-item packet tells the client which slot to select.
	 */
	private static void lockSelectedHotbarSlot(ServerPlayer player, int slot) {
		if (player.getInventory().selected == slot) {
			return;
		}
		player.getInventory().selected = slot;
		player.connection.send(new ClientboundSetCarriedItemPacket(slot));
		player.containerMenu.broadcastChanges();
	}

	/**
	 * With keepMainHand, both the hand check and the selected slot of the items list are skipped,
	 * since those are the same stack. The armor and offhand lists are also scanned, because a
	 * blade could have been moved there. Clients are updated only if something was removed.
	 */
	private static void removeBoundBlades(ServerPlayer player, boolean keepMainHand) {
		boolean changed = false;
		if (!keepMainHand && isBoundBlade(player.getMainHandItem())) {
			player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
			changed = true;
		}
		if (isBoundBlade(player.getOffhandItem())) {
			player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
			changed = true;
		}
		int selectedSlot = player.getInventory().selected;
		for (int i = 0; i < player.getInventory().items.size(); ++i) {
			if (keepMainHand && i == selectedSlot) {
				continue;
			}
			if (isBoundBlade(player.getInventory().items.get(i))) {
				player.getInventory().items.set(i, ItemStack.EMPTY);
				changed = true;
			}
		}
		for (int i = 0; i < player.getInventory().armor.size(); ++i) {
			if (isBoundBlade(player.getInventory().armor.get(i))) {
				player.getInventory().armor.set(i, ItemStack.EMPTY);
				changed = true;
			}
		}
		for (int i = 0; i < player.getInventory().offhand.size(); ++i) {
			if (isBoundBlade(player.getInventory().offhand.get(i))) {
				player.getInventory().offhand.set(i, ItemStack.EMPTY);
				changed = true;
			}
		}
		if (changed) {
			player.containerMenu.broadcastChanges();
		}
	}

	/**
	 * Ends the sequence and starts the transformed state. It forces the blade into the hand, sets
	 * the flag, and sets the end tick to now plus 2400. Gravity returns with horizontal motion cut
	 * to 40%, Slow Falling lasts 180 ticks, and Absorption III lasts 260 ticks.
	 */
	private static void finishTransformation(ServerLevel level, ServerPlayer player) {
		ensureBoundBladeInMainHand(player);
		player.getPersistentData().putBoolean(TRANSFORMED_KEY, true);
		player.getPersistentData().putLong(TRANSFORM_END_TICK_KEY, level.getGameTime() + TRANSFORM_DURATION_TICKS);
		player.setNoGravity(false);
		player.fallDistance = 0.0F;
		player.setDeltaMovement(player.getDeltaMovement().multiply(0.4, 0.0, 0.4));
		player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 180, 0, true, false));
		player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 260, 2, true, false));
		player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.armor_formed").withStyle(ChatFormatting.DARK_RED), false);
		level.sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + player.getBbHeight() * 0.65, player.getZ(), 3, 0.4, 0.55, 0.4, 0.0);
		level.playSound(null, player.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, 0.45F, 1.75F);
		syncTransformation(player, true);
	}

	/**
	 * Undoes the transformed state when time runs out or the player dies. It clears the flag, end
	 * tick and slot, then removes every bound blade, including the one in hand.
	 */
	private static void endTransformation(ServerLevel level, ServerPlayer player) {
		player.getPersistentData().putBoolean(TRANSFORMED_KEY, false);
		player.getPersistentData().putLong(TRANSFORM_END_TICK_KEY, 0L);
		player.getPersistentData().putInt(BOUND_BLADE_SLOT_KEY, -1);
		removeBoundBlades(player, false);
		player.setNoGravity(false);
		player.fallDistance = 0.0F;
		player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.dormant").withStyle(ChatFormatting.DARK_RED), true);
		level.sendParticles(ParticleTypes.CRIMSON_SPORE, player.getX(), player.getY() + player.getBbHeight() * 0.55, player.getZ(), 42, 0.45, 0.55, 0.45, 0.06);
		level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + player.getBbHeight() * 0.5, player.getZ(), 22, 0.32, 0.42, 0.32, 0.04);
		level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.PLAYERS, 0.85F, 0.78F);
		syncTransformation(player, false);
	}

	/**
	 * Hits not yet due, or in a level that cannot be found, stay queued. A due hit is removed
	 * before its player and target are checked, so a hit whose player or target is gone is dropped
	 * rather than retried.
	 */
	private static void tickScheduledDamage(ServerTickEvent.Post event) {
		if (SCHEDULED_DAMAGE.isEmpty()) {
			return;
		}

		Iterator<ScheduledDamage> iterator = SCHEDULED_DAMAGE.iterator();
		while (iterator.hasNext()) {
			ScheduledDamage hit = iterator.next();
			ServerLevel level = event.getServer().getLevel(hit.level);
			if (level == null || level.getGameTime() < hit.executeTick) {
				continue;
			}

			iterator.remove();
			if (!(level.getPlayerByUUID(hit.playerId) instanceof ServerPlayer player) || !player.isAlive()) {
				continue;
			}

			Entity entity = level.getEntity(hit.targetId);
			if (!(entity instanceof LivingEntity target) || !target.isAlive()) {
				continue;
			}

			target.hurt(player.damageSources().playerAttack(player), hit.damage);
			// The direction passed is from the target toward the player, which knockback turns
			// into a push away from the player.
			target.knockback(hit.knockback, player.getX() - target.getX(), player.getZ() - target.getZ());
			Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
			level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, center.x, center.y, center.z, hit.bigFinish ? 12 : 5, 0.4, 0.3, 0.4, 0.07);
			level.sendParticles(ParticleTypes.CRIMSON_SPORE, center.x, center.y, center.z, hit.bigFinish ? 30 : 12, 0.45, 0.36, 0.45, 0.08);
			if (hit.bigFinish) {
				level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0.22, 0.22, 0.22, 0.0);
				level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.75F, 1.38F);
			} else {
				level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 0.85F, 0.78F);
			}
			// Rift Strike and ordinary blades heal 0.35 and the big finish heals 2.0, but only
			// when the hit actually lands.
			player.heal(hit.bigFinish ? 2.0F : 0.35F);
		}
	}

	/**
	 * Searches a box swept along the look direction and widened by 5 blocks. It skips the player,
	 * dead entities and allies, and anything whose box center is beyond range. A candidate counts
	 * if the look ray hits its box widened by 0.65, or if it lies within the minDot cone.
	 */
	private static LivingEntity findLookTarget(ServerPlayer player, double range, double minDot) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = safeLook(player);
		Vec3 end = eye.add(look.scale(range));
		AABB search = player.getBoundingBox().expandTowards(look.scale(range)).inflate(5.0);
		LivingEntity best = null;
		double bestScore = -1.0;

		for (LivingEntity candidate : player.serverLevel().getEntitiesOfClass(LivingEntity.class, search, entity -> entity != player && entity.isAlive() && !entity.isAlliedTo(player))) {
			Vec3 center = candidate.getBoundingBox().getCenter();
			Vec3 to = center.subtract(eye);
			double distance = to.length();
			if (distance < 0.001 || distance > range) {
				continue;
			}

			double dot = to.normalize().dot(look);
			boolean intersects = candidate.getBoundingBox().inflate(0.65).clip(eye, end).isPresent();
			if (!intersects && dot < minDot) {
				continue;
			}

			// A ray hit scores 1.25, above any cone score, and each block of distance costs 0.006.
			// For example, a ray hit at 20 blocks scores 1.13, which beats a cone-only candidate
			// with dot 0.95 at 5 blocks (0.92).
			double score = (intersects ? 1.25 : dot) - distance * 0.006;
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	/**
	 * Tries 13, 12, … 3 blocks along the full 3D look direction and returns the farthest spot
	 * where the moved bounding box collides with nothing. If none is clear, it returns the 3-block
	 * point regardless.
	 */
	private static Vec3 findBlinkDestination(ServerPlayer player, Vec3 look, double maxDistance) {
		Vec3 start = player.position();
		for (double distance = maxDistance; distance >= 3.0; distance -= 1.0) {
			Vec3 candidate = start.add(look.scale(distance));
			if (player.serverLevel().noCollision(player, player.getBoundingBox().move(candidate.subtract(start)))) {
				return candidate;
			}
		}
		return start.add(look.scale(3.0));
	}

	/**
	 * Falls back to the rotation angles, then to +Z, so the result always has unit length.
	 */
	private static Vec3 safeLook(ServerPlayer player) {
		Vec3 look = player.getLookAngle();
		if (look.lengthSqr() < 1.0E-5) {
			look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
		}
		if (look.lengthSqr() < 1.0E-5) {
			look = new Vec3(0.0, 0.0, 1.0);
		}
		return look.normalize();
	}

	private static void sendCooldown(ServerPlayer player, String actionKey, long remainingTicks) {
		// Rounds up to whole seconds with a minimum of 1. For example, 21 ticks shows 2, 20 shows
		// 1 and 1 shows 1.
		long seconds = Math.max(1L, (remainingTicks + 19L) / 20L);
		player.displayClientMessage(Component.translatable("message.thaumcraft.crimson.cooldown", Component.translatable(actionKey), seconds).withStyle(ChatFormatting.RED), true);
	}

	/**
	 * Resends the transformed state every 40 ticks, so that clients coming into range later also
	 * receive it.
	 */
	private static void syncTransformedPlayers(ServerTickEvent.Post event) {
		for (ServerLevel level : event.getServer().getAllLevels()) {
			for (ServerPlayer player : level.players()) {
				if (isTransformed(player)) {
					syncTransformation(player, true);
				}
			}
		}
	}

	/**
	 * The nearby broadcast excludes the player, who already got the payload directly, so the
	 * player is not sent it twice.
	 */
	private static void syncTransformation(ServerPlayer player, boolean transformed) {
		TCNetwork.CrimsonTransformationPayload payload = new TCNetwork.CrimsonTransformationPayload(player.getId(), transformed);
		PacketDistributor.sendToPlayer(player, payload);
		PacketDistributor.sendToPlayersNear(player.serverLevel(), player, player.getX(), player.getY(), player.getZ(), RANGE, payload);
	}

	/**
	 * Leaves the new tag unchanged when the key is absent, rather than writing a default.
	 */
	private static void copyBoolean(CompoundTag oldData, CompoundTag newData, String key) {
		if (oldData.contains(key)) {
			newData.putBoolean(key, oldData.getBoolean(key));
		}
	}

	private static void copyLong(CompoundTag oldData, CompoundTag newData, String key) {
		if (oldData.contains(key)) {
			newData.putLong(key, oldData.getLong(key));
		}
	}

	/**
	 * Smoothstep curve over a clamped input: 0 gives 0, 0.25 gives 0.15625, 0.5 gives 0.5 and 1
	 * gives 1.
	 */
	private static double smooth(double value) {
		double t = Math.max(0.0, Math.min(1.0, value));
		return t * t * (3.0 - 2.0 * t);
	}

	/**
	 * A pending hit. executeTick is an absolute game tick in the given level, and targetId is the
	 * entity's numeric id in that level.
	 */
	private record ScheduledDamage(ResourceKey<Level> level, UUID playerId, int targetId, long executeTick, float damage, double knockback, boolean bigFinish) {
	}

	/**
	 * Per-sequence state for one player. The flags let each stage fire once, and riftCenter passes
	 * the rift stage's point to the sword stage.
	 */
	private static final class Transformation {
		private final ResourceKey<Level> level;
		private final UUID playerId;
		private final long startTick;
		private final double groundY;
		private Vec3 riftCenter;
		private boolean riftOpened;
		private boolean swordLaunched;
		private boolean bladeEquipped;
		private boolean armorStarted;

		private Transformation(ResourceKey<Level> level, UUID playerId, long startTick, double groundY) {
			this.level = level;
			this.playerId = playerId;
			this.startTick = startTick;
			this.groundY = groundY;
		}
	}
}
