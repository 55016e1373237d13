/*
 * Runs a family of hostile mobs whose stats, goals, gear, sounds and special attacks all come from
 * one LegacyThaumcraftMobKind fixed at construction. Attribute base values are rewritten from the
 * kind on construction, spawn finalization, summoning and load, so the kind's numbers override
 * both createAttributes and any stored values. The public try and tick methods hold each kind's
 * attack and movement logic for outside callers; they check rangedCooldown and specialCooldown,
 * which customServerAiStep lowers by one each server AI step. The cultist portal kind runs a
 * staged ritual that places banners, summons waves of cultists and then a leader, and keeps its
 * progress in save data. Boss kinds also drive a boss bar shown to players who track the entity.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blocks.BannerBlock;
import thaumcraft.common.entities.ai.CultistLeaderAuraGoal;
import thaumcraft.common.entities.ai.CultistPortalRitualGoal;
import thaumcraft.common.entities.ai.EldritchCrabLeapGoal;
import thaumcraft.common.entities.ai.EldritchGolemSlamGoal;
import thaumcraft.common.entities.ai.LegacyFlyingPursuitGoal;
import thaumcraft.common.entities.ai.LegacyRangedAttackGoal;
import thaumcraft.common.entities.ai.LegacyStationaryGoal;
import thaumcraft.common.entities.ai.TaintacleAttackGoal;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;

/**
 * Every behaviour branch keys on kind; subclasses can add attribute changes through
 * applySpecializedAttributes, and EldritchGuardianEntity instances take over the ranged attack.
 */
public class LegacyThaumcraftMobEntity extends Monster {
	/**
	 * Chooses stats, goals, gear, sounds and attacks; it is still unset while the superclass
	 * constructor runs.
	 */
	private final LegacyThaumcraftMobKind kind;
	/**
	 * Non-null only for kinds accepted by isBossKind; it starts with the translated title
	 * entity.thaumcraft.<kind id>, which is replaced by the display name on each AI step.
	 */
	@Nullable
	private final ServerBossEvent bossEvent;
	/**
	 * Steps left before the next ranged shot for kinds that are not interval driven; it counts
	 * down in customServerAiStep and is saved as RangedCooldown.
	 */
	private int rangedCooldown;
	/**
	 * One countdown shared by taintacle strikes, golem slams and crab leaps, saved as
	 * SpecialCooldown.
	 */
	private int specialCooldown;
	/**
	 * Ritual pulses a cultist portal has already fired: stages 0 to 11 summon cultists, stage 12
	 * summons the leader, and later stages keep summoning cultists at a health cost.
	 */
	protected int portalStage;
	/**
	 * Steps until the next ritual pulse; starting at 200 leaves room for the banner step at 160
	 * and the marker pulses before the first wave, and 200 is also restored when a save lacks the
	 * value.
	 */
	protected int portalStageCounter = 200;
	/**
	 * Set on the first real registration, so the constructor call and any later registerGoals call
	 * never add the goals twice.
	 */
	private boolean legacyGoalsRegistered;

	public LegacyThaumcraftMobEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level, LegacyThaumcraftMobKind kind) {
		super(type, level);
		this.kind = kind;
		this.bossEvent = isBossKind(kind)
				? new ServerBossEvent(Component.translatable("entity.thaumcraft." + kind.id()), bossColor(kind), BossEvent.BossBarOverlay.PROGRESS)
				: null;
		this.xpReward = kind.legacyExperience();
		// Runs after kind is assigned and before goals are built; current health is not adjusted
		// here, only by finalizeSpawn or a prepare method.
		applyKindAttributes();
		// Flying kinds and the portal hover; the flag is set again on every AI step and after
		// loading.
		if (kind.flying() || kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			setNoGravity(true);
		}
		// The superclass constructor already called registerGoals while kind was null, so this
		// call is the one that adds the goals.
		registerLegacyGoals();
	}

	/**
	 * Every base value listed here is overwritten by applyKindAttributes; an attribute missing
	 * from an entity's supplier is skipped without error by setAttribute.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 40.0)
				.add(Attributes.ARMOR, 2.0)
				.add(Attributes.ATTACK_DAMAGE, 5.0)
				.add(Attributes.MOVEMENT_SPEED, 0.26)
				.add(Attributes.FOLLOW_RANGE, 32.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.2);
	}

	@Override
	protected void registerGoals() {
		registerLegacyGoals();
	}

	// Called from both the constructor and registerGoals (which runs before kind is assigned), so it guards itself.
	private void registerLegacyGoals() {
		if (legacyGoalsRegistered || kind == null) {
			return;
		}
		legacyGoalsRegistered = true;
		// Lower numbers win when goals compete for the same controls; floating comes first so
		// every kind swims up in water.
		goalSelector.addGoal(0, new FloatGoal(this));
		// Taintacles and the portal get a hold-position goal, and further down they get neither
		// melee nor wandering.
		if (isStationary()) {
			goalSelector.addGoal(1, new LegacyStationaryGoal(this));
		}
		if (kind.flying()) {
			goalSelector.addGoal(1, new LegacyFlyingPursuitGoal(this));
		}
		if (kind.ranged()) {
			goalSelector.addGoal(3, new LegacyRangedAttackGoal(this));
		}
		if (isTaintacle()) {
			goalSelector.addGoal(3, new TaintacleAttackGoal(this));
		}
		if (kind == LegacyThaumcraftMobKind.ELDRITCH_GOLEM) {
			goalSelector.addGoal(3, new EldritchGolemSlamGoal(this));
		}
		if (kind == LegacyThaumcraftMobKind.ELDRITCH_CRAB) {
			goalSelector.addGoal(3, new EldritchCrabLeapGoal(this));
		}
		if (kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			goalSelector.addGoal(2, new CultistPortalRitualGoal(this));
		}
		if (kind == LegacyThaumcraftMobKind.CULTIST_LEADER) {
			goalSelector.addGoal(4, new CultistLeaderAuraGoal(this));
		}
		// The watcher, wisp and spore swarmer get no melee goal at all; the crab charges at 1.28
		// times its speed and every other kind at 1.08.
		if (!isStationary()) {
			if (kind != LegacyThaumcraftMobKind.WATCHER && kind != LegacyThaumcraftMobKind.WISP && kind != LegacyThaumcraftMobKind.TAINT_SPORE_SWARMER) {
				goalSelector.addGoal(2, new MeleeAttackGoal(this, kind == LegacyThaumcraftMobKind.ELDRITCH_CRAB ? 1.28 : 1.08, true));
			}
			// Flying kinds never get the ground stroll, and the trunk wanders slower at 0.55.
			if (!kind.flying()) {
				goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, kind == LegacyThaumcraftMobKind.TRAVELING_TRUNK ? 0.55 : 0.7));
			}
		}
		goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
		goalSelector.addGoal(9, new RandomLookAroundGoal(this));
		// The trunk and portal never retaliate when hit, and they never seek out players either;
		// the pech does not seek players but still fights back when hurt.
		if (kind != LegacyThaumcraftMobKind.TRAVELING_TRUNK && kind != LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			targetSelector.addGoal(1, new HurtByTargetGoal(this));
		}
		if (kind != LegacyThaumcraftMobKind.PECH && kind != LegacyThaumcraftMobKind.TRAVELING_TRUNK && kind != LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
		}
	}

	@Override
	@Nullable
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
		// Superclass spawn setup runs first, then the kind's stats override anything it set.
		SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
		applyKindAttributes();
		equipForKind();
		// Kinds in the usesNaturalDespawn list may despawn like ordinary monsters; every other
		// kind is kept.
		if (!usesNaturalDespawn(kind)) {
			setPersistenceRequired();
		}
		// Max health has just changed to the kind's value, so current health is set to it rather
		// than keeping the value set before the new maximum.
		setHealth(getMaxHealth());
		return data;
	}

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();
		// Set again every step with fall distance cleared, so hovering kinds never build up fall
		// damage.
		if (kind.flying() || kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			setNoGravity(true);
			fallDistance = 0;
		}
		// Cooldowns count server AI steps, so a cooldown of 20 set by a taintacle strike lasts 20
		// of these calls.
		if (rangedCooldown > 0) {
			rangedCooldown--;
		}
		if (specialCooldown > 0) {
			specialCooldown--;
		}
		LivingEntity target = getTarget();
		// The portal never turns to face its target.
		if (target != null && target.isAlive() && kind != LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			getLookControl().setLookAt(target, 30.0F, 30.0F);
		}
		// Kinds with dedicated effects are skipped; the rest emit every 4 ticks if flying and
		// every 12 otherwise, so tickCount 24 fires for both while 28 fires only for flyers.
		if (level() instanceof ServerLevel serverLevel
				&& !usesDedicatedEldritchEffects()
				&& tickCount % (kind.flying() ? 4 : 12) == 0) {
			emitAmbientParticles(serverLevel);
		}
		if (bossEvent != null) {
			// The fraction is never below 0; at 30 of 60 health the bar shows 0.5.
			bossEvent.setProgress(Math.max(0.0F, getHealth() / getMaxHealth()));
			// The title follows the current display name, so a custom name replaces the translated
			// kind name.
			bossEvent.setName(getDisplayName());
		}
	}

	@Override
	public boolean doHurtTarget(Entity target) {
		boolean hurt = super.doHurtTarget(target);
		// These extras apply only when the base attack landed on a living target.
		if (hurt && target instanceof LivingEntity living) {
			if (kind == LegacyThaumcraftMobKind.FIRE_BAT) {
				living.igniteForSeconds(4.0F);
			}
			// A taint spore's successful hit ends it with a strength 0.8 blast that uses
			// ExplosionInteraction.NONE, so no blocks break, and then it is removed with discard
			// rather than dying.
			if (kind == LegacyThaumcraftMobKind.TAINT_SPORE) {
				level().explode(this, getX(), getY() + getBbHeight() * 0.5, getZ(), 0.8F, Level.ExplosionInteraction.NONE);
				discard();
			}
		}
		return hurt;
	}

	/**
	 * Cultist-aligned kinds, meaning the four cultist kinds and the portal, never attack one
	 * another; any other pairing falls through to the normal rules.
	 */
	@Override
	public boolean canAttack(LivingEntity target) {
		if (target instanceof LegacyThaumcraftMobEntity other && isCultistAligned() && other.isCultistAligned()) {
			return false;
		}
		return super.canAttack(target);
	}

	/**
	 * Uses the same alignment test as canAttack, so cultists and the portal report each other as
	 * allies.
	 */
	@Override
	public boolean isAlliedTo(Entity entity) {
		if (entity instanceof LegacyThaumcraftMobEntity other && isCultistAligned() && other.isCultistAligned()) {
			return true;
		}
		return super.isAlliedTo(entity);
	}

	/**
	 * The cultist leader, eldritch golem and eldritch warden skip the base call, so blocks that
	 * would trap or slow them, such as cobwebs, leave their motion unchanged.
	 */
	@Override
	public void makeStuckInBlock(BlockState state, Vec3 motionMultiplier) {
		if (isLegacyCommonBoss()) {
			return;
		}
		super.makeStuckInBlock(state, motionMultiplier);
	}

	private boolean isLegacyCommonBoss() {
		return kind == LegacyThaumcraftMobKind.CULTIST_LEADER || kind == LegacyThaumcraftMobKind.ELDRITCH_GOLEM || kind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN;
	}

	/**
	 * The portal shocks a player touching it within about 1.73 blocks (squared distance under 3)
	 * for 8 indirect magic damage, and the zap sound plays only if that damage was accepted.
	 */
	@Override
	public void playerTouch(Player player) {
		super.playerTouch(player);
		if (kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			if (distanceToSqr(player) < 3.0D && player.hurt(damageSources().indirectMagic(this, this), 8.0F)) {
				playSound(tcSound("zap"), 1.0F, (random.nextFloat() - random.nextFloat()) * 0.1F + 1.0F);
			}
		}
	}

	/**
	 * The portal cannot receive any mob effect.
	 */
	@Override
	public boolean canBeAffected(MobEffectInstance effectInstance) {
		return kind != LegacyThaumcraftMobKind.CULTIST_PORTAL && super.canBeAffected(effectInstance);
	}

	/**
	 * On the server a dying portal first bursts in a strength 2 explosion that breaks no blocks,
	 * then dies normally.
	 */
	@Override
	public void die(DamageSource damageSource) {
		if (kind == LegacyThaumcraftMobKind.CULTIST_PORTAL && !level().isClientSide) {
			level().explode(this, getX(), getY(), getZ(), 2.0F, Level.ExplosionInteraction.NONE);
		}
		super.die(damageSource);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// The portal fields are written for every kind; for other kinds they simply keep their
		// defaults.
		tag.putInt("RangedCooldown", rangedCooldown);
		tag.putInt("SpecialCooldown", specialCooldown);
		tag.putInt("PortalStage", portalStage);
		tag.putInt("PortalStageCounter", portalStageCounter);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		rangedCooldown = tag.getInt("RangedCooldown");
		specialCooldown = tag.getInt("SpecialCooldown");
		portalStage = tag.getInt("PortalStage");
		// A missing counter falls back to the field's start of 200, while the other three values
		// read as 0 when absent.
		portalStageCounter = tag.contains("PortalStageCounter") ? tag.getInt("PortalStageCounter") : 200;
		// Reapplied after the superclass has loaded the stored attributes, so the kind's values
		// win over what the save held.
		applyKindAttributes();
		// Plain cultists and clerics loaded with a blaze rod in the main hand have it cleared,
		// matching the empty hand that equipForKind gives them.
		if ((kind == LegacyThaumcraftMobKind.CULTIST_CLERIC || kind == LegacyThaumcraftMobKind.CULTIST) && getMainHandItem().is(Items.BLAZE_ROD)) {
			setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
		}
		if (kind.flying() || kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			setNoGravity(true);
		}
	}

	public LegacyThaumcraftMobKind getLegacyKind() {
		return kind;
	}

	/**
	 * Same as a transient spawn, except the mob is kept from despawning; the portal's summons go
	 * through this path.
	 */
	public void prepareForSummon() {
		prepareForTransientSpawn();
		setPersistenceRequired();
	}

	/**
	 * Sets stats, gear and full health without calling finalizeSpawn, so persistence is left
	 * unchanged.
	 */
	public void prepareForTransientSpawn() {
		applyKindAttributes();
		equipForKind();
		setHealth(getMaxHealth());
	}

	/**
	 * Only base values change, so modifiers from effects or gear still stack on top. For
	 * knockback, a stationary kind gets 1.0, a mobile kind with 90 health gets 0.65 and one with
	 * 30 health gets 0.2.
	 */
	private void applyKindAttributes() {
		setAttribute(Attributes.MAX_HEALTH, kind.health());
		setAttribute(Attributes.ATTACK_DAMAGE, kind.damage());
		setAttribute(Attributes.MOVEMENT_SPEED, isStationary() ? 0.0 : kind.speed());
		// Ranged kinds notice targets from 42 blocks and every other kind from 32.
		setAttribute(Attributes.FOLLOW_RANGE, kind.ranged() ? 42.0 : 32.0);
		setAttribute(Attributes.ARMOR, armorForKind());
		setAttribute(Attributes.KNOCKBACK_RESISTANCE, isStationary() ? 1.0 : kind.health() >= 80.0 ? 0.65 : 0.2);
		// Runs last, so a subclass can overwrite any value set above.
		applySpecializedAttributes();
	}

	/**
	 * Empty hook for subclasses; it also runs from this class's constructor, before any subclass
	 * field initializers or constructor body have run.
	 */
	protected void applySpecializedAttributes() {
	}

	/**
	 * Returning true lets the mob despawn; any kind not listed, including every cultist, eldritch
	 * and boss kind, is made persistent by finalizeSpawn.
	 */
	private static boolean usesNaturalDespawn(LegacyThaumcraftMobKind kind) {
		return switch (kind) {
			case BRAINY_ZOMBIE,
					GIANT_BRAINY_ZOMBIE,
					INHABITED_ZOMBIE,
					PECH,
					TAINTACLE,
					TAINTACLE_SMALL,
					TAINT_COW,
					TAINT_SPIDER,
					TAINT_SPORE,
					TAINT_SPORE_SWARMER,
					TAINT_SWARM,
					THAUMIC_SLIME -> true;
			default -> false;
		};
	}

	/**
	 * Kinds not listed get no armour.
	 */
	private double armorForKind() {
		return switch (kind) {
			case BRAINY_ZOMBIE, GIANT_BRAINY_ZOMBIE -> 5.0;
			case INHABITED_ZOMBIE, PECH, TAINT_PIG, TAINT_CHICKEN -> 2.0;
			case TAINT_SHEEP -> 1.0;
			case ELDRITCH_WARDEN -> 8.0;
			case ELDRITCH_GOLEM -> 6.0;
			case ELDRITCH_GUARDIAN -> 4.0;
			default -> 0.0;
		};
	}

	/**
	 * Sets the base value only when the entity has the attribute; a missing attribute is ignored
	 * without error.
	 */
	private void setAttribute(Holder<Attribute> attribute, double value) {
		AttributeInstance instance = getAttribute(attribute);
		if (instance != null) {
			instance.setBaseValue(value);
		}
	}

	/**
	 * Loot pickup is turned off, so the mob does not pick up items.
	 */
	private void equipForKind() {
		setCanPickUpLoot(false);
		// Knights and leaders get a crimson blade and iron armour, and the leader gets a gold
		// helmet and chestplate instead of iron; clerics and plain cultists get an empty main
		// hand.
		if (kind == LegacyThaumcraftMobKind.CULTIST_KNIGHT || kind == LegacyThaumcraftMobKind.CULTIST_LEADER) {
			setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(TCItems.CRIMSON_BLADE.get()));
			setItemSlot(EquipmentSlot.HEAD, new ItemStack(kind == LegacyThaumcraftMobKind.CULTIST_LEADER ? Items.GOLDEN_HELMET : Items.IRON_HELMET));
			setItemSlot(EquipmentSlot.CHEST, new ItemStack(kind == LegacyThaumcraftMobKind.CULTIST_LEADER ? Items.GOLDEN_CHESTPLATE : Items.IRON_CHESTPLATE));
			setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
			setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
		} else if (kind == LegacyThaumcraftMobKind.CULTIST_CLERIC || kind == LegacyThaumcraftMobKind.CULTIST) {
			setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
		}
		// The drop chance is set to zero in every slot, including slots left empty.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			setDropChance(slot, 0.0F);
		}
	}

	/**
	 * With a live target it steers on every call; otherwise it adds a small random push every 20
	 * ticks, whose vertical part (r − 0.35) × 0.08 spans −0.028 to 0.052, so idle flyers drift up
	 * more often than down.
	 */
	public void tickLegacyFlight() {
		LivingEntity target = getTarget();
		if (target != null && target.isAlive()) {
			flyToward(target);
		} else if (tickCount % 20 == 0) {
			setDeltaMovement(getDeltaMovement().add((random.nextDouble() - 0.5) * 0.08, (random.nextDouble() - 0.35) * 0.08, (random.nextDouble() - 0.5) * 0.08));
		}
	}

	/**
	 * Aims 0.35 above the target's eyes. Within 2 blocks (squared 4) it only brakes by 25% per
	 * call; farther out, velocity becomes 0.7 × old plus a unit step of 0.18 for fire bats or 0.13
	 * for others, which settles near 0.6 or about 0.43 per tick before the engine's own drag.
	 */
	private void flyToward(LivingEntity target) {
		Vec3 targetPos = target.getEyePosition().add(0.0, 0.35, 0.0);
		Vec3 delta = targetPos.subtract(position());
		if (delta.lengthSqr() < 4.0) {
			setDeltaMovement(getDeltaMovement().scale(0.75));
			return;
		}
		Vec3 motion = delta.normalize().scale(kind == LegacyThaumcraftMobKind.FIRE_BAT ? 0.18 : 0.13);
		setDeltaMovement(getDeltaMovement().scale(0.7).add(motion));
	}

	/**
	 * Stops pathing on each call. The portal is frozen outright, while other kinds lose horizontal
	 * motion but keep falling until they are on the ground.
	 */
	public void holdLegacyPosition() {
		getNavigation().stop();
		if (kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			setDeltaMovement(Vec3.ZERO);
		} else {
			Vec3 motion = getDeltaMovement();
			setDeltaMovement(0.0, onGround() ? 0.0 : motion.y, 0.0);
		}
	}

	/**
	 * Does nothing without a living target.
	 */
	public void tryTaintacleStrike() {
		LivingEntity target = getTarget();
		if (target == null || !target.isAlive()) {
			return;
		}
		taintacleStrike(target);
	}

	private void taintacleStrike(LivingEntity target) {
		// Reach equals the entity's height and is compared in squared form, so a taintacle 3
		// blocks tall hits within 3 blocks (squared 9).
		double reach = getBbHeight() * getBbHeight();
		// The strike also needs line of sight and vertical overlap between the two bounding boxes,
		// so a target wholly above or below the tentacle is ignored.
		if (specialCooldown > 0
				|| distanceToSqr(target) > reach
				|| !hasLineOfSight(target)
				|| target.getBoundingBox().maxY <= getBoundingBox().minY
				|| target.getBoundingBox().minY >= getBoundingBox().maxY) {
			return;
		}
		if (doHurtTarget(target)) {
			playSound(tcSound("tentacle"), getSoundVolume(), getVoicePitch());
		}
		// The cooldown starts whenever the checks pass, even if the hit did not land, so a miss
		// also waits 20 steps.
		specialCooldown = 20;
	}

	public void tryEldritchGolemSlam() {
		LivingEntity target = getTarget();
		if (target == null || !target.isAlive()) {
			return;
		}
		eldritchGolemSlam(target);
	}

	private void eldritchGolemSlam(LivingEntity target) {
		// The slam needs the target within 4 blocks, and the 64-step cooldown is set before any
		// effect runs.
		if (specialCooldown > 0 || distanceToSqr(target) > 16.0) {
			return;
		}
		specialCooldown = 64;
		if (level() instanceof ServerLevel serverLevel) {
			serverLevel.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.8F, 0.55F);
			serverLevel.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 0.25, getZ(), 55, 1.6, 0.2, 1.6, 0.08);
		}
		// Hits every living entity within 3 blocks of the golem's box except itself and any other
		// mob of this class, so cultists and other such mobs are spared; damage is the kind's
		// attack plus 4.
		for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.0), entity -> entity != this && entity.isAlive())) {
			if (living instanceof LegacyThaumcraftMobEntity) {
				continue;
			}
			living.hurt(damageSources().mobAttack(this), (float) (kind.damage() + 4.0));
			Vec3 shove = living.position().subtract(position());
			// An entity almost exactly at the golem's position takes the damage but no push, since
			// its offset cannot be normalised; all others are pushed 1.25 sideways and 0.35 up.
			if (shove.lengthSqr() > 0.0001) {
				shove = shove.normalize().scale(1.25);
				living.push(shove.x, 0.35, shove.z);
			}
		}
	}

	public void tryEldritchCrabLeap() {
		LivingEntity target = getTarget();
		if (target == null || !target.isAlive()) {
			return;
		}
		eldritchCrabLeap(target);
	}

	private void eldritchCrabLeap(LivingEntity target) {
		// Leaps only from the ground, at targets between 2 and 6 blocks away (squared 4 to 36).
		if (specialCooldown > 0 || distanceToSqr(target) < 4.0 || distanceToSqr(target) > 36.0 || !onGround()) {
			return;
		}
		Vec3 dir = target.position().subtract(position());
		if (dir.lengthSqr() > 0.0001) {
			dir = dir.normalize();
			// Moves 0.42 toward the target horizontally and 0.28 upward; the 38-step cooldown is
			// set only when a leap actually happens.
			setDeltaMovement(dir.x * 0.42, 0.28, dir.z * 0.42);
			if (level() instanceof ServerLevel serverLevel) {
				serverLevel.playSound(null, blockPosition(), SoundEvents.SPIDER_AMBIENT, SoundSource.HOSTILE, 0.7F, 1.4F);
				serverLevel.sendParticles(ParticleTypes.PORTAL, getX(), getY() + 0.2, getZ(), 12, 0.25, 0.1, 0.25, 0.03);
			}
			specialCooldown = 38;
		}
	}

	public void tryLegacyRangedAttack() {
		LivingEntity target = getTarget();
		// These four kinds ignore rangedCooldown and the minimum distance here and never get a
		// cooldown set, so how often they fire depends entirely on the caller.
		boolean intervalDriven = kind == LegacyThaumcraftMobKind.CULTIST_CLERIC
				|| kind == LegacyThaumcraftMobKind.CULTIST_LEADER
				|| kind == LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN
				|| kind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN;
		// Every other kind fires only once its cooldown is spent and the target is farther than
		// rangedMinDistanceSqr; a fire bat, for example, holds fire within 3 blocks.
		if (target == null || !target.isAlive() || (!intervalDriven && rangedCooldown > 0) || (!intervalDriven && distanceToSqr(target) <= rangedMinDistanceSqr())) {
			return;
		}
		// The order of checks matters: the cultist kinds come first, then any
		// EldritchGuardianEntity instance, then the generic orb.
		if (kind == LegacyThaumcraftMobKind.CULTIST || kind == LegacyThaumcraftMobKind.CULTIST_CLERIC) {
			shootCultistClericSpell(target);
		} else if (kind == LegacyThaumcraftMobKind.CULTIST_LEADER) {
			shootCultistLeaderSpell(target);
		} else if (this instanceof EldritchGuardianEntity guardian) {
			guardian.performEldritchRangedAttack(target);
		} else {
			shootEnergyOrb(target);
		}
		// A new cooldown is drawn after every attempt, even when the shot method returned early on
		// the client side or because the aim had zero length.
		if (!intervalDriven) {
			rangedCooldown = rangedCooldownForKind();
		}
	}

	/**
	 * Server only. The orb starts 0.35 blocks ahead of the eyes along the look direction and aims
	 * at the target's eyes, and nothing is fired if the two points coincide; the last constructor
	 * argument is 0.62 for the portal and 0.75 for every other kind.
	 */
	private void shootEnergyOrb(LivingEntity target) {
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}
		Vec3 start = getEyePosition().add(getLookAngle().scale(0.35));
		Vec3 aim = target.getEyePosition().subtract(start);
		if (aim.lengthSqr() < 0.0001) {
			return;
		}
		CrimsonEnergyOrbEntity orb = new CrimsonEnergyOrbEntity(level(), this, start, aim.normalize(),
				kind == LegacyThaumcraftMobKind.CULTIST_PORTAL ? 0.62F : 0.75F);
		orb.setNoGravity(true);
		level().addFreshEntity(orb);
		// Particles and sound vary by kind; any kind whose enum name starts with ELDRITCH gets the
		// portal effects, and every unmatched kind gets crimson spores.
		if (kind == LegacyThaumcraftMobKind.FIRE_BAT) {
			serverLevel.sendParticles(ParticleTypes.FLAME, start.x, start.y, start.z, 14, 0.16, 0.16, 0.16, 0.04);
			level().playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.7F, 1.2F);
		} else if (kind == LegacyThaumcraftMobKind.WATCHER || kind == LegacyThaumcraftMobKind.WISP) {
			serverLevel.sendParticles(ParticleTypes.END_ROD, start.x, start.y, start.z, 12, 0.12, 0.12, 0.12, 0.03);
			level().playSound(null, blockPosition(), SoundEvents.ENDERMAN_STARE, SoundSource.HOSTILE, 0.55F, 1.35F);
		} else if (kind == LegacyThaumcraftMobKind.CULTIST_PORTAL || kind.name().startsWith("ELDRITCH")) {
			serverLevel.sendParticles(ParticleTypes.PORTAL, start.x, start.y, start.z, 18, 0.2, 0.2, 0.2, 0.08);
			level().playSound(null, blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.55F, 0.72F);
		} else {
			serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, start.x, start.y, start.z, 10, 0.16, 0.16, 0.16, 0.04);
			level().playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.65F, 0.72F);
		}
	}

	private void shootCultistClericSpell(LivingEntity target) {
		if (!(level() instanceof ServerLevel serverLevel)) {
			return;
		}
		getLookControl().setLookAt(target, 30.0F, 30.0F);
		Vec3 start = getEyePosition().add(getLookAngle().scale(0.35));
		Vec3 aim = target.getEyePosition().subtract(start);
		if (aim.lengthSqr() < 0.0001) {
			return;
		}
		swing(InteractionHand.MAIN_HAND);
		// About one cast in three (nextFloat above 0.66) launches a GolemOrbEntity at 0.66 per
		// tick toward the target; the rest fire three small fireballs.
		if (random.nextFloat() > 0.66F) {
			GolemOrbEntity orb = new GolemOrbEntity(level(), this, target, true);
			orb.setPos(start.x, start.y, start.z);
			orb.setDeltaMovement(aim.normalize().scale(0.66));
			level().addFreshEntity(orb);
			serverLevel.sendParticles(ParticleTypes.ENCHANT, start.x, start.y, start.z, 18, 0.22, 0.22, 0.22, 0.05);
			level().playSound(null, blockPosition(), tcSound("egattack"), SoundSource.HOSTILE, 1.0F, 1.0F + random.nextFloat() * 0.1F);
		} else {
			level().playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 0.8F, 0.72F + random.nextFloat() * 0.12F);
			for (int i = 0; i < 3; i++) {
				// The jitter is added to the raw aim vector before it is normalised, so the same
				// ±0.275 sideways and 0.2 to 0.45 upward offset bends a shot less at a distant
				// target than at a near one.
				Vec3 spread = aim.add((random.nextDouble() - 0.5) * 0.55, 0.2 + random.nextDouble() * 0.25, (random.nextDouble() - 0.5) * 0.55).normalize();
				SmallFireball fireball = new SmallFireball(level(), this, spread);
				// Each fireball starts slightly farther out along its own direction, at 0.25, 0.33
				// and then 0.41 blocks, so the three are staggered.
				Vec3 origin = start.add(spread.scale(0.25 + i * 0.08));
				fireball.setPos(origin.x, origin.y, origin.z);
				level().addFreshEntity(fireball);
			}
			serverLevel.sendParticles(ParticleTypes.FLAME, start.x, start.y, start.z, 24, 0.2, 0.2, 0.2, 0.07);
		}
	}

	private void shootCultistLeaderSpell(LivingEntity target) {
		// Unlike the cleric, the leader needs line of sight and always casts the orb, starting
		// 0.45 ahead instead of 0.35.
		if (!(level() instanceof ServerLevel serverLevel) || !hasLineOfSight(target)) {
			return;
		}
		getLookControl().setLookAt(target, 30.0F, 30.0F);
		Vec3 start = getEyePosition().add(getLookAngle().scale(0.45));
		Vec3 aim = target.getEyePosition().subtract(start);
		if (aim.lengthSqr() < 0.0001) {
			return;
		}
		swing(InteractionHand.MAIN_HAND);
		GolemOrbEntity orb = new GolemOrbEntity(level(), this, target, true);
		orb.setPos(start.x, start.y, start.z);
		orb.setDeltaMovement(aim.normalize().scale(0.66));
		level().addFreshEntity(orb);
		serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, start.x, start.y, start.z, 18, 0.24, 0.24, 0.24, 0.05);
		serverLevel.sendParticles(ParticleTypes.ENCHANT, start.x, start.y, start.z, 10, 0.32, 0.22, 0.32, 0.04);
		level().playSound(null, blockPosition(), tcSound("egattack"), SoundSource.HOSTILE, 1.0F, 1.0F + random.nextFloat() * 0.1F);
	}

	public void tickCultistLeaderAura() {
		// The aura pulses once every 20 ticks of the leader's age.
		if (tickCount % 20 == 0) {
			applyCultistLeaderAura();
		}
	}

	private void applyCultistLeaderAura() {
		// Cultist-family mobs within 8 blocks of the leader's box get Regeneration II for 60
		// ticks; the leader itself and the portal are excluded.
		for (LegacyThaumcraftMobEntity cultist : level().getEntitiesOfClass(LegacyThaumcraftMobEntity.class, getBoundingBox().inflate(8.0), mob ->
				mob != this && mob.isAlive() && mob.isCultistFamily())) {
			// Existing regeneration is left alone rather than refreshed, so a mob is buffed again
			// only after its effect has run out.
			if (!cultist.hasEffect(MobEffects.REGENERATION)) {
				cultist.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 1));
			}
		}
	}

	/**
	 * Every timing below counts calls of this method.
	 */
	public void tickCultistPortalRitual(ServerLevel serverLevel) {
		tickCultistPortal(serverLevel);
	}

	private void tickCultistPortal(ServerLevel serverLevel) {
		// When the counter reaches 0, a pulse fires only if a player is within 48 blocks;
		// otherwise it retries after 30 to 59 calls without advancing the stage.
		if (portalStageCounter <= 0) {
			Player player = level().getNearestPlayer(this, 48.0);
			if (player != null) {
				pulseCultistPortal(serverLevel, position().add(0.0, getBbHeight() * 0.52, 0.0));
				// Stage 12 summons the leader, and the next wait is 50 + 2 × timing + 0 to 49;
				// with two cultists nearby (timing 40) it falls between 130 and 179.
				if (portalStage == 12) {
					int timing = cultistPortalTiming();
					portalStageCounter = 50 + timing * 2 + random.nextInt(50);
					spawnCultistPortalBoss(serverLevel);
				} else {
					// Early waves come faster as the stage rises: stage 0 waits 15 to 24, stage 2
					// waits 13 to 20 and stage 4 waits 11 to 16. From stage 5 on the wait grows
					// with nearby cultists: with three (timing 60) it is 60 to 84, and with none
					// it is 0 to 5, raised to the floor of 8.
					int timing = portalStage <= 4
							? 15 + random.nextInt(Math.max(1, 10 - portalStage)) - portalStage
							: cultistPortalTiming() + random.nextInt(5 + Math.max(1, cultistPortalTiming() / 3));
					portalStageCounter = Math.max(8, timing);
					spawnCultistPortalMinion(serverLevel);
				}
				// The stage advances after the spawn, so waves summoned while the stage reads 13
				// or more already cost the portal health.
				portalStage++;
			} else {
				portalStageCounter = 30 + random.nextInt(30);
			}
		} else {
			portalStageCounter--;
			// When the stage-0 countdown passes 160, four wall banners are set 6 blocks away in
			// each cardinal direction, with rotations 8, 0, 4 and 12 for north, south, west and
			// east; whatever block stood there is replaced.
			if (portalStage == 0 && portalStageCounter == 160) {
				Direction[] directions = new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
				for (Direction direction : directions) {
					BlockPos bannerPos = blockPosition().relative(direction, 6);
					int rotation = switch (direction) {
						case NORTH -> 8;
						case WEST -> 4;
						case EAST -> 12;
						default -> 0;
					};
					serverLevel.setBlock(bannerPos, TCBlocks.BANNER.get().defaultBlockState()
							.setValue(BannerBlock.WALL, true)
							.setValue(BannerBlock.ROTATION, rotation), Block.UPDATE_ALL);
					pulseCultistPortal(serverLevel, Vec3.atCenterOf(bannerPos));
				}
			}
			// While the stage is 0 and the counter is between 21 and 149, each multiple of 13
			// (143, 130 and so on down to 26) pulses at a random spot up to 4 blocks away
			// horizontally.
			if (portalStage == 0 && portalStageCounter > 20 && portalStageCounter < 150 && portalStageCounter % 13 == 0) {
				Vec3 marker = position().add(random.nextInt(5) - random.nextInt(5), 0.35, random.nextInt(5) - random.nextInt(5));
				pulseCultistPortal(serverLevel, marker);
			}
		}
		// Heals 1 health per call until the leader stage; from stage 12 on, healing stops and
		// minion waves drain health instead.
		if (portalStage < 12 && getHealth() < getMaxHealth()) {
			heal(1.0F);
		}
	}

	/**
	 * Counts 20 steps for each living cultist-family mob within 32 blocks of the portal's box, not
	 * counting the portal itself, so three cultists give 60.
	 */
	private int cultistPortalTiming() {
		int nearbyCultists = level().getEntitiesOfClass(LegacyThaumcraftMobEntity.class, getBoundingBox().inflate(32.0), mob ->
				mob != this && mob.isAlive() && mob.isCultistFamily()).size();
		return nearbyCultists * 20;
	}

	private void spawnCultistPortalMinion(ServerLevel serverLevel) {
		// About two thirds of the summons are knights (nextFloat above 0.33) and the rest are
		// clerics.
		LegacyThaumcraftMobKind summonedKind = random.nextFloat() > 0.33F
				? LegacyThaumcraftMobKind.CULTIST_KNIGHT
				: LegacyThaumcraftMobKind.CULTIST_CLERIC;
		LegacyThaumcraftMobEntity cultist = createLegacyMob(summonedKind);
		// If the entity type creates nothing, the wave is skipped, but the caller still advances
		// the stage.
		if (cultist == null) {
			return;
		}
		placeCultistSummon(cultist);
		serverLevel.addFreshEntity(cultist);
		pulseCultistPortal(serverLevel, cultist.position().add(0.0, cultist.getBbHeight() * 0.5, 0.0));
		// Each summon is aimed at the nearest player within 48 blocks of the portal, if there is
		// one.
		Player target = level().getNearestPlayer(this, 48.0);
		if (target != null) {
			cultist.setTarget(target);
		}
		if (portalStage > 12) {
			// Past stage 12 each wave costs the portal 5 to 9 health but never takes it below 1,
			// so summoning alone cannot kill it.
			setHealth(Math.max(1.0F, getHealth() - (5.0F + random.nextInt(5))));
		}
	}

	/**
	 * Uses the same placement and targeting as a minion wave, with no health cost.
	 */
	private void spawnCultistPortalBoss(ServerLevel serverLevel) {
		LegacyThaumcraftMobEntity cultist = createLegacyMob(LegacyThaumcraftMobKind.CULTIST_LEADER);
		if (cultist == null) {
			return;
		}
		placeCultistSummon(cultist);
		serverLevel.addFreshEntity(cultist);
		pulseCultistPortal(serverLevel, cultist.position().add(0.0, cultist.getBbHeight() * 0.5, 0.0));
		Player target = level().getNearestPlayer(this, 48.0);
		if (target != null) {
			cultist.setTarget(target);
		}
	}

	/**
	 * Places the summon less than a block from the portal horizontally and 0.25 up, facing the
	 * portal's yaw, then ties it to a home radius of 32 blocks around the portal.
	 */
	private void placeCultistSummon(LegacyThaumcraftMobEntity cultist) {
		cultist.moveTo(getX() + random.nextFloat() - random.nextFloat(), getY() + 0.25, getZ() + random.nextFloat() - random.nextFloat(), getYRot(), 0.0F);
		cultist.prepareForSummon();
		cultist.setPersistenceRequired();
		cultist.restrictTo(blockPosition(), 32);
	}

	public int getPortalStage() {
		return portalStage;
	}

	public int getPortalStageCounter() {
		return portalStageCounter;
	}

	/**
	 * Overwrites both ritual fields directly, with no range checks.
	 */
	public void setPortalStageForTesting(int stage, int counter) {
		portalStage = stage;
		portalStageCounter = counter;
	}

	/**
	 * Only the three named cultist kinds map to their own entity types; any other kind yields a
	 * plain cultist, and the result is null if the type creates nothing.
	 */
	@Nullable
	private LegacyThaumcraftMobEntity createLegacyMob(LegacyThaumcraftMobKind summonedKind) {
		EntityType<? extends LegacyThaumcraftMobEntity> typedEntityType = switch (summonedKind) {
			case CULTIST_CLERIC -> TCEntityTypes.CULTIST_CLERIC.get();
			case CULTIST_KNIGHT -> TCEntityTypes.CULTIST_KNIGHT.get();
			case CULTIST_LEADER -> TCEntityTypes.CULTIST_LEADER.get();
			default -> TCEntityTypes.CULTIST.get();
		};
		return typedEntityType.create(level());
	}

	/**
	 * The particles appear at center, but the sound always plays at the portal's own block, even
	 * for banner and summon pulses.
	 */
	private void pulseCultistPortal(ServerLevel serverLevel, Vec3 center) {
		serverLevel.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
		serverLevel.sendParticles(ParticleTypes.PORTAL, center.x, center.y, center.z, 44, 0.55, 0.7, 0.55, 0.18);
		serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, center.x, center.y, center.z, 18, 0.35, 0.45, 0.35, 0.04);
		level().playSound(null, blockPosition(), tcSound("wandfail"), SoundSource.HOSTILE, 1.0F, 1.0F);
	}

	/**
	 * The branches are tested in order and only the first match emits, so the TAINT-prefix and
	 * eldritch-or-flying fallbacks reach only kinds not caught earlier, and a kind matching none
	 * emits nothing; particles sit at 62% of the entity's height.
	 */
	private void emitAmbientParticles(ServerLevel level) {
		double y = getY() + getBbHeight() * 0.62;
		if (kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			level.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), y, getZ(), 8, 0.55, 0.9, 0.55, 0.08);
			level.sendParticles(ParticleTypes.CRIMSON_SPORE, getX(), y, getZ(), 3, 0.35, 0.6, 0.35, 0.02);
		} else if (isCultistFamily()) {
			int count = kind == LegacyThaumcraftMobKind.CULTIST_LEADER ? 5 : 2;
			level.sendParticles(ParticleTypes.CRIMSON_SPORE, getX(), y, getZ(), count, 0.22, 0.42, 0.22, 0.015);
			if (kind == LegacyThaumcraftMobKind.CULTIST_CLERIC || kind == LegacyThaumcraftMobKind.CULTIST_LEADER) {
				level.sendParticles(ParticleTypes.ENCHANT, getX(), y + 0.2, getZ(), 2, 0.3, 0.35, 0.3, 0.02);
			}
		} else if (isTaintacle()) {
			level.sendParticles(ParticleTypes.MYCELIUM, getX(), y, getZ(), 4, 0.25, 0.55, 0.25, 0.01);
			level.sendParticles(ParticleTypes.PORTAL, getX(), y + 0.4, getZ(), 2, 0.18, 0.35, 0.18, 0.03);
		} else if (kind == LegacyThaumcraftMobKind.FIRE_BAT) {
			level.sendParticles(ParticleTypes.FLAME, getX(), y, getZ(), 3, 0.18, 0.18, 0.18, 0.01);
			level.sendParticles(ParticleTypes.SMOKE, getX(), y, getZ(), 1, 0.12, 0.12, 0.12, 0.01);
		} else if (kind == LegacyThaumcraftMobKind.WISP) {
			level.sendParticles(ParticleTypes.END_ROD, getX(), y, getZ(), 2, 0.12, 0.12, 0.12, 0.01);
		} else if (kind == LegacyThaumcraftMobKind.WATCHER) {
			level.sendParticles(ParticleTypes.PORTAL, getX(), y, getZ(), 4, 0.25, 0.25, 0.25, 0.04);
		} else if (kind.name().startsWith("TAINT")) {
			level.sendParticles(ParticleTypes.MYCELIUM, getX(), y, getZ(), 3, 0.2, 0.22, 0.2, 0.01);
		} else if (kind.flying() || kind.name().startsWith("ELDRITCH")) {
			level.sendParticles(ParticleTypes.PORTAL, getX(), y, getZ(), 2, 0.18, 0.2, 0.18, 0.02);
		}
	}

	/**
	 * Kinds listed here get no generic ambient particles from customServerAiStep.
	 */
	private boolean usesDedicatedEldritchEffects() {
		return kind == LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN
				|| kind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN
				|| kind == LegacyThaumcraftMobKind.ELDRITCH_GOLEM
				|| kind == LegacyThaumcraftMobKind.ELDRITCH_CRAB
				|| kind == LegacyThaumcraftMobKind.WATCHER
				|| kind == LegacyThaumcraftMobKind.CULTIST_PORTAL;
	}

	/**
	 * These are squared distances: 4 is 2 blocks, 6 is about 2.45, 9 is 3, and the default of 20
	 * is about 4.47.
	 */
	private double rangedMinDistanceSqr() {
		return switch (kind) {
			case CULTIST, CULTIST_CLERIC -> 4.0;
			case CULTIST_PORTAL -> 4.0;
			case CULTIST_LEADER -> 6.0;
			case WISP, WATCHER -> 6.0;
			case FIRE_BAT -> 9.0;
			default -> 20.0;
		};
	}

	/**
	 * Values are in steps: a fire bat waits 30 to 41, a pech 52 to 71 and unlisted kinds 58 to 79,
	 * while the portal always waits 32.
	 */
	private int rangedCooldownForKind() {
		return switch (kind) {
			case FIRE_BAT -> 30 + random.nextInt(12);
			case WISP -> 42 + random.nextInt(18);
			case WATCHER -> 36 + random.nextInt(14);
			case CULTIST -> 20 + random.nextInt(21);
			case CULTIST_CLERIC -> 20 + random.nextInt(21);
			case CULTIST_LEADER -> 30 + random.nextInt(11);
			case CULTIST_PORTAL -> 32;
			case PECH -> 52 + random.nextInt(20);
			default -> 58 + random.nextInt(22);
		};
	}

	/**
	 * Stationary kinds get zero speed, full knockback resistance and the hold-position goal
	 * instead of melee and wandering.
	 */
	private boolean isStationary() {
		return isTaintacle() || kind == LegacyThaumcraftMobKind.CULTIST_PORTAL;
	}

	private boolean isTaintacle() {
		return kind == LegacyThaumcraftMobKind.TAINTACLE || kind == LegacyThaumcraftMobKind.TAINTACLE_SMALL || kind == LegacyThaumcraftMobKind.TAINTACLE_GIANT;
	}

	private boolean isCultistFamily() {
		return kind == LegacyThaumcraftMobKind.CULTIST
				|| kind == LegacyThaumcraftMobKind.CULTIST_CLERIC
				|| kind == LegacyThaumcraftMobKind.CULTIST_KNIGHT
				|| kind == LegacyThaumcraftMobKind.CULTIST_LEADER;
	}

	/**
	 * Adds the portal to the cultist family; it is used for the attack and ally checks, but not
	 * for the leader's aura or the portal's head count.
	 */
	private boolean isCultistAligned() {
		return isCultistFamily() || kind == LegacyThaumcraftMobKind.CULTIST_PORTAL;
	}

	/**
	 * Only these kinds get a boss bar, coloured by bossColor, which gives blue to the eldritch
	 * pair.
	 */
	private static boolean isBossKind(LegacyThaumcraftMobKind kind) {
		return kind == LegacyThaumcraftMobKind.CULTIST_LEADER
				|| kind == LegacyThaumcraftMobKind.CULTIST_PORTAL
				|| kind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN
				|| kind == LegacyThaumcraftMobKind.ELDRITCH_GOLEM
				|| kind == LegacyThaumcraftMobKind.TAINTACLE_GIANT;
	}

	private static BossEvent.BossBarColor bossColor(LegacyThaumcraftMobKind kind) {
		return switch (kind) {
			case CULTIST_LEADER, CULTIST_PORTAL -> BossEvent.BossBarColor.RED;
			case TAINTACLE_GIANT -> BossEvent.BossBarColor.PURPLE;
			default -> BossEvent.BossBarColor.BLUE;
		};
	}

	/**
	 * Players are added to the bar when they start tracking this entity and removed when they
	 * stop, so only players tracking it see the bar.
	 */
	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		if (bossEvent != null) {
			bossEvent.addPlayer(player);
		}
	}

	@Override
	public void stopSeenByPlayer(ServerPlayer player) {
		super.stopSeenByPlayer(player);
		if (bossEvent != null) {
			bossEvent.removePlayer(player);
		}
	}

	/**
	 * A null result means that kind makes no idle sound; the switch has no default, so the
	 * language requires a case for every kind here and in the hurt and death switches.
	 */
	@Override
	protected net.minecraft.sounds.SoundEvent getAmbientSound() {
		return switch (kind) {
			case BRAINY_ZOMBIE, GIANT_BRAINY_ZOMBIE -> SoundEvents.ZOMBIE_AMBIENT;
			case INHABITED_ZOMBIE, ELDRITCH_CRAB -> tcSound("crabtalk");
			case TAINTACLE, TAINTACLE_SMALL, TAINTACLE_GIANT -> tcSound("roots");
			case PECH -> tcSound("pech_idle");
			case TAINT_SWARM -> null;
			case TAINT_SPORE -> tcSound("swarm");
			case TAINT_SPORE_SWARMER -> tcSound("roots");
			case TAINT_COW -> SoundEvents.COW_AMBIENT;
			case TAINT_PIG -> SoundEvents.PIG_AMBIENT;
			case TAINT_SPIDER, MIND_SPIDER -> SoundEvents.SPIDER_AMBIENT;
			case THAUMIC_SLIME -> SoundEvents.SLIME_SQUISH;
			case TAINT_CHICKEN -> SoundEvents.CHICKEN_AMBIENT;
			case TAINT_SHEEP -> SoundEvents.SHEEP_AMBIENT;
			case TAINT_CREEPER -> null;
			case CULTIST_CLERIC -> tcSound("chant");
			case CULTIST_KNIGHT, CULTIST_LEADER, CULTIST -> null;
			case CULTIST_PORTAL -> tcSound("monolith");
			case ELDRITCH_GUARDIAN, ELDRITCH_WARDEN -> tcSound("egidle");
			case ELDRITCH_GOLEM, TRAVELING_TRUNK -> null;
			case FIRE_BAT -> SoundEvents.BAT_AMBIENT;
			case TAINT_VILLAGER -> SoundEvents.VILLAGER_AMBIENT;
			case WATCHER -> SoundEvents.GUARDIAN_AMBIENT_LAND;
			case WISP -> tcSound("wisplive");
		};
	}

	/**
	 * Ticks between idle sound chances; kinds not listed keep the superclass interval.
	 */
	@Override
	public int getAmbientSoundInterval() {
		if (kind == LegacyThaumcraftMobKind.PECH) {
			return 120;
		}
		if (kind == LegacyThaumcraftMobKind.TAINTACLE || kind == LegacyThaumcraftMobKind.TAINTACLE_SMALL || kind == LegacyThaumcraftMobKind.TAINTACLE_GIANT || kind == LegacyThaumcraftMobKind.TAINT_SPORE || kind == LegacyThaumcraftMobKind.TAINT_SPORE_SWARMER) {
			return 200;
		}
		if (kind == LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN || kind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN) {
			return 500;
		}
		if (kind == LegacyThaumcraftMobKind.CULTIST_CLERIC) {
			return 500;
		}
		if (kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			return 540;
		}
		if (kind == LegacyThaumcraftMobKind.WATCHER || kind == LegacyThaumcraftMobKind.ELDRITCH_CRAB) {
			return 160;
		}
		return super.getAmbientSoundInterval();
	}

	/**
	 * Unlike the ambient switch, every case here returns a sound, so each kind is audible when
	 * hit.
	 */
	@Override
	protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource damageSource) {
		return switch (kind) {
			case BRAINY_ZOMBIE, GIANT_BRAINY_ZOMBIE -> SoundEvents.ZOMBIE_HURT;
			case INHABITED_ZOMBIE -> SoundEvents.HOSTILE_HURT;
			case TAINTACLE, TAINTACLE_SMALL, TAINTACLE_GIANT -> tcSound("tentacle");
			case PECH -> tcSound("pech_hit");
			case TAINT_SWARM -> tcSound("swarmattack");
			case TAINT_SPORE -> tcSound("gore");
			case TAINT_SPORE_SWARMER -> tcSound("gore");
			case TAINT_COW -> SoundEvents.COW_HURT;
			case TAINT_PIG -> SoundEvents.PIG_HURT;
			case TAINT_SPIDER, MIND_SPIDER -> SoundEvents.SPIDER_HURT;
			case THAUMIC_SLIME -> SoundEvents.SLIME_HURT;
			case TAINT_CHICKEN -> SoundEvents.CHICKEN_HURT;
			case TAINT_SHEEP -> SoundEvents.SHEEP_HURT;
			case TAINT_CREEPER -> SoundEvents.CREEPER_HURT;
			case TAINT_VILLAGER -> SoundEvents.VILLAGER_HURT;
			case CULTIST, CULTIST_CLERIC, CULTIST_KNIGHT, CULTIST_LEADER -> SoundEvents.HOSTILE_HURT;
			case CULTIST_PORTAL -> tcSound("zap");
			case ELDRITCH_GUARDIAN, ELDRITCH_WARDEN -> SoundEvents.HOSTILE_HURT;
			case ELDRITCH_GOLEM -> SoundEvents.IRON_GOLEM_HURT;
			case ELDRITCH_CRAB -> SoundEvents.HOSTILE_HURT;
			case FIRE_BAT -> SoundEvents.BAT_HURT;
			case WATCHER -> SoundEvents.GUARDIAN_HURT_LAND;
			case WISP -> SoundEvents.FIRE_EXTINGUISH;
			case TRAVELING_TRUNK -> SoundEvents.WOOD_HIT;
		};
	}

	@Override
	protected net.minecraft.sounds.SoundEvent getDeathSound() {
		return switch (kind) {
			case BRAINY_ZOMBIE, GIANT_BRAINY_ZOMBIE, INHABITED_ZOMBIE -> SoundEvents.ZOMBIE_DEATH;
			case TAINTACLE, TAINTACLE_SMALL, TAINTACLE_GIANT -> tcSound("tentacle");
			case PECH -> tcSound("pech_death");
			case TAINT_SWARM -> tcSound("swarmattack");
			case TAINT_SPORE -> tcSound("gore");
			case TAINT_SPORE_SWARMER -> tcSound("gore");
			case TAINT_COW -> SoundEvents.COW_DEATH;
			case TAINT_PIG -> SoundEvents.PIG_DEATH;
			case TAINT_SPIDER, MIND_SPIDER -> SoundEvents.SPIDER_DEATH;
			case THAUMIC_SLIME -> SoundEvents.SLIME_DEATH;
			case TAINT_CHICKEN -> SoundEvents.CHICKEN_DEATH;
			case TAINT_SHEEP -> SoundEvents.SHEEP_DEATH;
			case TAINT_CREEPER -> SoundEvents.CREEPER_DEATH;
			case TAINT_VILLAGER -> SoundEvents.VILLAGER_DEATH;
			case CULTIST, CULTIST_CLERIC, CULTIST_KNIGHT, CULTIST_LEADER -> SoundEvents.HOSTILE_DEATH;
			case CULTIST_PORTAL -> tcSound("shock");
			case ELDRITCH_GUARDIAN, ELDRITCH_WARDEN -> tcSound("egdeath");
			case ELDRITCH_GOLEM -> SoundEvents.IRON_GOLEM_DEATH;
			case ELDRITCH_CRAB -> tcSound("crabdeath");
			case FIRE_BAT -> SoundEvents.BAT_DEATH;
			case WATCHER -> SoundEvents.GUARDIAN_DEATH_LAND;
			case WISP -> tcSound("wispdead");
			case TRAVELING_TRUNK -> SoundEvents.WOOD_BREAK;
		};
	}

	/**
	 * Taintacle volume scales with height at one eighth of it, with a floor of 0.15, so a
	 * taintacle 4 blocks tall gives 0.5 and anything under 1.2 tall gives 0.15.
	 */
	@Override
	protected float getSoundVolume() {
		if (kind == LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN || kind == LegacyThaumcraftMobKind.ELDRITCH_WARDEN) {
			return 1.5F;
		}
		if (kind == LegacyThaumcraftMobKind.CULTIST_PORTAL) {
			return 0.75F;
		}
		if (kind == LegacyThaumcraftMobKind.ELDRITCH_GOLEM || kind == LegacyThaumcraftMobKind.WATCHER || kind == LegacyThaumcraftMobKind.ELDRITCH_CRAB) {
			return 1.0F;
		}
		if (kind == LegacyThaumcraftMobKind.PECH || kind == LegacyThaumcraftMobKind.TAINT_COW) {
			return 0.4F;
		}
		if (kind == LegacyThaumcraftMobKind.WISP) {
			return 0.25F;
		}
		if (kind == LegacyThaumcraftMobKind.TAINT_SPORE || kind == LegacyThaumcraftMobKind.TAINT_SWARM || kind == LegacyThaumcraftMobKind.FIRE_BAT) {
			return 0.1F;
		}
		if (kind == LegacyThaumcraftMobKind.TAINTACLE || kind == LegacyThaumcraftMobKind.TAINTACLE_SMALL || kind == LegacyThaumcraftMobKind.TAINTACLE_GIANT) {
			return Math.max(0.15F, getBbHeight() / 8.0F);
		}
		return 0.85F;
	}

	/**
	 * Builds a new variable-range sound event in the thaumcraft namespace on every call.
	 */
	private static net.minecraft.sounds.SoundEvent tcSound(String name) {
		return net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
	}
}
