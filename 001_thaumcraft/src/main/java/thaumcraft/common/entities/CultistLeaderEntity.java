/*
 * Defines a boss cultist that swaps the inherited AI for its own ranged, melee and aura goals and
 * hands anger, aggro, spawn-phase timing and incoming-damage adjustment to a LegacyBossController.
 * The controller's anger value lives in synced entity data through the accessor lambdas, next to a
 * synced title index that drives the custom name. Natural spawns (finalizeSpawn) and summons
 * (prepareForSummon) both pick a title, re-equip gear and start the controller's spawn phase. Each
 * tick runs the inherited tick between the controller's before and after hooks. Title and
 * controller state are written to and read from the entity's NBT together.
 */
package thaumcraft.common.entities;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.fluids.FluidType;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.ai.CultistLeaderAuraGoal;
import thaumcraft.common.entities.ai.LegacyBossController;
import thaumcraft.common.entities.ai.LegacyRangedAttackGoal;
import thaumcraft.common.registry.TCItems;

public final class CultistLeaderEntity extends CultistEntity {
    /**
     * Names chosen by the synced title index; every read wraps the index with floorMod, so 17
     * gives index 2 ("Bastian") and -1 gives index 14 ("Zelipe").
     */
    private static final String[] TITLES = {
        "Alberic", "Anselm", "Bastian", "Beturian", "Chabier",
        "Chorache", "Chuse", "Dodorol", "Ebardo", "Ferrando",
        "Fertus", "Guillen", "Larpe", "Obano", "Zelipe"
    };

    private static final EntityDataAccessor<Integer> DATA_TITLE = SynchedEntityData.defineId(CultistLeaderEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ANGER = SynchedEntityData.defineId(CultistLeaderEntity.class, EntityDataSerializers.INT);

    /**
     * Anger is read and written through DATA_ANGER by these lambdas, so the controller's anger
     * value travels with the entity's synced data.
     */
    private final LegacyBossController bossController = new LegacyBossController(
        this,
        () -> entityData.get(DATA_ANGER),
        value -> entityData.set(DATA_ANGER, value)
    );

    public CultistLeaderEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.CULTIST_LEADER);
        // Clearing both selectors drops every goal the parent constructor registered, leaving only
        // the goals added below; lower numbers win, so floating outranks the ranged attack, which
        // outranks melee.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new LegacyRangedAttackGoal(this, 16.0D, 1.0D, 30, 40, 24.0F));
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1D, false));
        this.goalSelector.addGoal(4, new CultistLeaderAuraGoal(this));
        this.goalSelector.addGoal(6, new MoveTowardsRestrictionGoal(this, 0.8D));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(CultistEntity.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.xpReward = 40;
        equipCultist();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TITLE, 0);
        builder.define(DATA_ANGER, 0);
    }

    public int titleIndex() {
        return entityData.get(DATA_TITLE);
    }

    public String title() {
        return TITLES[Math.floorMod(titleIndex(), TITLES.length)];
    }

    /**
     * The stored index is already wrapped, so the title() lookup cannot go out of range; the
     * translated name is set only on the server side.
     */
    public void setTitleIndex(int index) {
        entityData.set(DATA_TITLE, Math.floorMod(index, TITLES.length));
        if (!this.level().isClientSide) {
            setCustomName(Component.translatable("entity.thaumcraft.cultist_leader.named", title()));
        }
    }

    public int getAnger() {
        return bossController.getAnger();
    }

    public void setAnger(int ticks) {
        bossController.setAnger(ticks);
    }

    public int getEngagedBossPlayerCountForTesting() {
        return bossController.engagedPlayerCountForTesting();
    }

    public int getAppliedBossBuffTierForTesting() {
        return bossController.appliedBuffTierForTesting();
    }

    public int getBossAggroForTesting(int entityId) {
        return bossController.aggroForTesting(entityId);
    }

    public int getSpawnTimer() {
        return bossController.getSpawnTimer();
    }

    @Override
    public void tick() {
        // The controller hooks bracket the inherited tick, so beforeTick sees state before this
        // tick's movement and AI run and afterTick sees the result.
        bossController.beforeTick(false);
        super.tick();
        bossController.afterTick();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The controller adjusts the amount before the inherited damage handling, so armor and
        // invulnerability checks apply to the adjusted value.
        return super.hurt(source, bossController.prepareIncomingDamage(source, amount));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        // The parent setup runs first, so the title, gear and enchantment below override whatever
        // it assigned.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        setTitleIndex(this.random.nextInt(TITLES.length));
        equipCultist();
        enchantWeapon(difficulty);
        // Keeps an existing home if one is set; otherwise it anchors a 24-block radius at the
        // spawn block, which MoveTowardsRestrictionGoal pulls the leader back toward.
        if (!hasRestriction()) {
            restrictTo(blockPosition(), 24);
        }
        bossController.onInitialSpawn(0);
        return result;
    }

    @Override
    public void prepareForSummon() {
        // Summons skip the weapon enchanting and home restriction that natural spawns get.
        super.prepareForSummon();
        setTitleIndex(this.random.nextInt(TITLES.length));
        equipCultist();
        bossController.onInitialSpawn(0);
    }

    @Override
    protected void equipCultist() {
        super.equipCultist();
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(TCItems.CULTIST_LEADER_PLATE_HELM.get()));
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(TCItems.CULTIST_LEADER_PLATE_CHESTPLATE.get()));
        setItemSlot(EquipmentSlot.LEGS, new ItemStack(TCItems.CULTIST_LEADER_PLATE_LEGGINGS.get()));
        setItemSlot(EquipmentSlot.FEET, new ItemStack(TCItems.CULTIST_BOOTS.get()));
        // Reads the level difficulty each time it is called, so Easy gets the void sword and every
        // other difficulty the crimson blade.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(this.level().getDifficulty() == Difficulty.EASY
            ? TCItems.VOID_SWORD.get()
            : TCItems.CRIMSON_BLADE.get()));
    }

    private void enchantWeapon(DifficultyInstance difficulty) {
        // The vanilla special multiplier runs from 0 to 1. At 0 the chance check 0.5*0 never
        // passes. At 1 the chance is 50% and the enchant level is 7 to 28. At 0.5 the chance is
        // 25%, and a roll of 21 gives (int)(7 + 10.5) = 17.
        float local = difficulty.getSpecialMultiplier();
        ItemStack weapon = getMainHandItem();
        if (!weapon.isEmpty() && this.random.nextFloat() < 0.5F * local) {
            setItemSlot(EquipmentSlot.MAINHAND, EnchantmentHelper.enchantItem(
                this.random,
                weapon,
                (int) (7.0F + local * this.random.nextInt(22)),
                this.level().registryAccess(),
                Optional.empty()));
        }
    }

    @Override
    public boolean isPushable() {
        // The leader cannot be pushed while the controller reports the spawn phase or while it is
        // invulnerable.
        return !bossController.isSpawnPhase() && !this.isInvulnerable() && super.isPushable();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Never despawns by player distance, so a boss in progress stays loaded with its state.
        return false;
    }

    /**
     * Returning false for every fluid type means the leader never drowns.
     */
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Does not call the parent, so the only custom death drop is one rare loot bag.
        spawnAtLocation(new ItemStack(TCItems.LOOT_BAG_RARE.get()));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored as a byte, which holds the wrapped range 0 to 14; getInt on load reads it back as
        // a number.
        tag.putByte("title", (byte) titleIndex());
        bossController.addAdditionalSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Going through setTitleIndex re-wraps the index and, on the server, rebuilds the custom
        // name from the title.
        setTitleIndex(tag.getInt("title"));
        bossController.readAdditionalSaveData(tag);
    }
}
