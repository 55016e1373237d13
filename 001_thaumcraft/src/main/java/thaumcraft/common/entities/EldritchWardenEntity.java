/*
 * Runs a boss version of the eldritch guardian that adds a regenerating absorption shield, a
 * one-time frenzy and a spawn phase handled by a separate boss controller. Each tick the
 * controller brackets the inherited tick. The server then copies the controller's spawn timer into
 * synced data, and the client uses it to draw a rising smoke column. Damage is ignored during the
 * spawn phase and the frenzy. The first damaging hit that leaves absorption at zero starts a
 * 150-tick frenzy, which teleports the boss home and rings the area with field blocks. Title,
 * frenzy state, spawn timer and home area are saved to NBT.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidType;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.ai.LegacyBossController;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCParticles;

public final class EldritchWardenEntity extends EldritchGuardianEntity {
    /**
     * The index into this array is synced as DATA_TITLE and wrapped with floorMod, so any stored
     * int maps to a valid entry. The length, 15, bounds the random pick made at spawn.
     */
    private static final String[] TITLES = {
            "Aphoom-Zhah", "Basatan", "Chaugnar Faugn", "Mnomquah", "Nyogtha",
            "Oorn", "Shaikorth", "Rhan-Tegoth", "Rhogog", "Shudde M'ell",
            "Vulthoom", "Yag-Kosha", "Yibb-Tstll", "Zathog", "Zushakon"
    };
    private static final EntityDataAccessor<Integer> DATA_TITLE =
            SynchedEntityData.defineId(EldritchWardenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_FRENZY =
            SynchedEntityData.defineId(EldritchWardenEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ANGER =
            SynchedEntityData.defineId(EldritchWardenEntity.class, EntityDataSerializers.INT);
    /**
     * The server mirrors the controller's timer here every tick so clients can read it in
     * getSpawnTimer and drive the spawn particles.
     */
    private static final EntityDataAccessor<Integer> DATA_SPAWN_TIMER =
            SynchedEntityData.defineId(EldritchWardenEntity.class, EntityDataSerializers.INT);

    /**
     * The controller reads and writes anger only through these two lambdas, so the value lives in
     * DATA_ANGER and is synced like the other fields.
     */
    private final LegacyBossController bossController = new LegacyBossController(
            this,
            () -> entityData.get(DATA_ANGER),
            value -> entityData.set(DATA_ANGER, value)
    );
    /**
     * A server-side latch that is set the first time the shield is broken. It is saved as
     * "FieldFrenzy", so a second frenzy never starts, even after a reload.
     */
    private boolean frenzyTriggered;

    public EldritchWardenEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.ELDRITCH_WARDEN);
        this.xpReward = 50;
        // Only the server fills the shield here; finalizeSpawn and prepareForSummon fill it again
        // once the spawn setup has run.
        if (!level.isClientSide) this.setAbsorptionAmount(shieldCap());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TITLE, 0);
        builder.define(DATA_FRENZY, 0);
        builder.define(DATA_ANGER, 0);
        builder.define(DATA_SPAWN_TIMER, 0);
    }

    public int titleIndex() {return entityData.get(DATA_TITLE);}
    /**
     * floorMod keeps the index in 0..14 even for negative values; for example, -1 gives 14, the
     * last entry.
     */
    public String title() {return TITLES[Math.floorMod(titleIndex(), TITLES.length)];}
    public void setTitleIndex(int index) {
        entityData.set(DATA_TITLE, Math.floorMod(index, TITLES.length));
        // The custom name is only built on the server, from the translatable key with the title as
        // its argument.
        if (!level().isClientSide) {
            setCustomName(Component.translatable("entity.thaumcraft.eldritch_warden.named", title()));
        }
    }
    public int frenzyTicks() {return entityData.get(DATA_FRENZY);}
    /**
     * Clamped at 0, so a negative value read from NBT cannot start a frenzy. tickFrenzy stops once
     * the counter falls from 1 to 0.
     */
    public void setFrenzyTicks(int ticks) {entityData.set(DATA_FRENZY, Math.max(0, ticks));}
    public int getAnger() {return bossController.getAnger();}
    public void setAnger(int ticks) {bossController.setAnger(ticks);}
    /**
     * The server asks the controller directly, while the client reads the mirrored value written
     * at the end of tick.
     */
    public int getSpawnTimer() {return level().isClientSide ? entityData.get(DATA_SPAWN_TIMER) : bossController.getSpawnTimer();}

    @Override
    protected void applySpecializedAttributes() {
        super.applySpecializedAttributes();
        // Each override is applied only if this entity actually has that attribute.
        if (getAttribute(Attributes.ARMOR) != null) getAttribute(Attributes.ARMOR).setBaseValue(8.0D);
        if (getAttribute(Attributes.FOLLOW_RANGE) != null) getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(40.0D);
        if (getAttribute(Attributes.KNOCKBACK_RESISTANCE) != null) getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.95D);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return super.getDefaultDimensions(pose).withEyeHeight(3.1F);
    }

    @Override
    public void tick() {
        // The controller is told whether a frenzy is running before the inherited tick, and it
        // gets a second hook after that tick.
        bossController.beforeTick(frenzyTicks() > 0);
        super.tick();
        bossController.afterTick();
        if (!level().isClientSide) {
            entityData.set(DATA_SPAWN_TIMER, bossController.getSpawnTimer());
        } else if (getSpawnTimer() > 0) {
            // The column grows as the timer counts down. At 150 the factor is 0 and the height
            // clamps to 1.0, at 75 it is half the bounding-box height, and at 1 it is nearly the
            // full height. The three velocity slots carry the height, 1000 plus a random 0–359,
            // and the block row under the feet.
            float height = Math.max(1.0F, this.getBbHeight() * ((150 - getSpawnTimer()) / 150.0F));
            for (int i = 0; i < 33; i++) {
                level().addParticle(TCParticles.ZEPHYR_SMOKE.get(), this.getX(), this.getBoundingBox().minY + height / 2.0F,
                        this.getZ(), height, 1000.0 + random.nextInt(360), Math.floor(this.getBoundingBox().minY) - 1.0);
            }
        }
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // A random title, a full shield and a 24-block home around the spawn point, unless a
        // restriction already exists. The controller then starts a 150-tick spawn phase.
        setTitleIndex(random.nextInt(TITLES.length));
        setAbsorptionAmount(shieldCap());
        if (!hasRestriction()) this.restrictTo(blockPosition(), 24);
        bossController.onInitialSpawn(150);
        // The timer is set right away so clients see the spawn phase before the next server tick
        // copies it.
        entityData.set(DATA_SPAWN_TIMER, 150);
        return result;
    }

    @Override
    public void prepareForSummon() {
        super.prepareForSummon();
        // This is the same setup as finalizeSpawn except that no home restriction is created.
        setTitleIndex(random.nextInt(TITLES.length));
        setAbsorptionAmount(shieldCap());
        bossController.onInitialSpawn(150);
        entityData.set(DATA_SPAWN_TIMER, 150);
    }

    @Override
    protected void customServerAiStep() {
        // During a frenzy the inherited AI step is skipped entirely and tickFrenzy drives the
        // entity.
        if (frenzyTicks() == 0) super.customServerAiStep();
        else tickFrenzy();
        float shieldCap = shieldCap();
        // The shield regains 1 point every 25 ticks while not in hurt-invulnerability frames, up
        // to the cap. With a base health of 100 the cap is 66, so an empty shield refills in 1650
        // ticks.
        if (invulnerableTime <= 0 && tickCount % 25 == 0 && getAbsorptionAmount() < shieldCap) {
            setAbsorptionAmount(Math.min(shieldCap, getAbsorptionAmount() + 1.0F));
        }
        // This runs on every server step, frenzy included.
        placeFootFields();
    }

    private float shieldCap() {
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        double baseHealth = maxHealth == null ? this.getMaxHealth() : maxHealth.getBaseValue();
        // The cap uses the base max health, not the modified value, and truncates; for example, a
        // base of 250 gives 165.0.
        return (int) (baseHealth * 0.66D);
    }

    /**
     * Checks four points ±0.25 blocks around the feet, where i = 0..3 gives the (−,−), (+,−),
     * (−,+) and (+,+) corners. Several points can fall in the same block, but only air is
     * replaced, so repeats do nothing.
     */
    private void placeFootFields() {
        if (!(level() instanceof ServerLevel server)) return;
        for (int i = 0; i < 4; i++) {
            BlockPos pos = BlockPos.containing(getX() + ((i % 2) * 2 - 1) * 0.25D, getY(), getZ() + ((i / 2) * 2 - 1) * 0.25D);
            if (server.getBlockState(pos).isAir()) {
                server.setBlock(pos, TCBlocks.WARDEN_FIELD.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private void tickFrenzy() {
        int counter = frenzyTicks();
        // hurt starts the counter at 150, so the first frenzy tick teleports the boss home.
        if (counter == 150) teleportHome();
        // Rings form at counters 120, 110, … 10, which makes 12 rings, because tickFrenzy never
        // runs at 0. At 120 the radius is 3.75 and the step is 16, giving 11 points 32° apart. At
        // 10 the radius is 17.5 and the step is 2, giving 90 points 4° apart.
        if (counter < 121 && counter % 10 == 0 && level() instanceof ServerLevel server) {
            // Entity event 17 is sent to tracking clients once per ring.
            level().broadcastEntityEvent(this, (byte) 17);
            double radius = (150 - counter) / 8.0D;
            int step = 1 + counter / 8;
            BlockPos center = blockPosition();
            for (int q = 0; q < 180 / step; q++) {
                double radians = Math.toRadians(q * 2.0D * step);
                // The int casts truncate toward zero, and every point stays at the center's Y
                // level.
                BlockPos pos = center.offset((int) (radius * Math.cos(radians)), 0, (int) (radius * Math.sin(radians)));
                // A field block is placed only in air that sits on a sturdy upward face.
                if (server.getBlockState(pos).isAir() && server.getBlockState(pos.below()).isFaceSturdy(server, pos.below(), Direction.UP)) {
                    server.setBlock(pos, TCBlocks.WARDEN_FIELD.get().defaultBlockState(), Block.UPDATE_ALL);
                    if (random.nextFloat() < 0.3F) LegacyNetworkEffects.blockArc(server, pos, this);
                    else LegacyNetworkEffects.blockSparkle(server, pos, 8388736);
                }
            }
            playSound(sound("zap"), 1.0F, 0.9F + random.nextFloat() * 0.1F);
        }
        // Counting down to 0 hands control back to the normal AI on the next step.
        setFrenzyTicks(counter - 1);
    }

    private void teleportHome() {
        // Without a home restriction, or off the server, nothing happens and the frenzy runs where
        // the boss stands.
        if (!hasRestriction() || !(level() instanceof ServerLevel server)) return;
        BlockPos home = getRestrictCenter();
        for (int tries = 0; tries < 20; tries++) {
            // The first try is the exact home block. Later tries offset X and Z by −7..7 each
            // (nextInt(8) − nextInt(8)) at the same Y. After 20 failures the boss stays put.
            BlockPos pos = tries == 0 ? home : home.offset(random.nextInt(8) - random.nextInt(8), 0, random.nextInt(8) - random.nextInt(8));
            if (server.getBlockState(pos).canBeReplaced()
                    && server.getBlockState(pos.above()).canBeReplaced()
                    && server.getBlockState(pos.below()).isFaceSturdy(server, pos.below(), Direction.UP)) {
                double oldX = getX();
                double oldY = getY();
                double oldZ = getZ();
                teleportTo(pos.getX() + 0.5D, pos.getY() + 0.1D, pos.getZ() + 0.5D);
                // Portal bursts are sent at both the old and the new position.
                server.sendParticles(ParticleTypes.PORTAL, oldX, oldY + getBbHeight() / 2.0, oldZ, 64, 0.7D, 1.0D, 0.7D, 0.2D);
                server.sendParticles(ParticleTypes.PORTAL, getX(), getY() + getBbHeight() / 2.0, getZ(), 64, 0.7D, 1.0D, 0.7D, 0.2D);
                playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0F, 1.0F);
                return;
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Full immunity during the spawn phase and the frenzy; drowning and wither damage are
        // always refused.
        if (bossController.isSpawnPhase() || frenzyTicks() > 0 || source.is(DamageTypes.DROWN) || source.is(DamageTypes.WITHER)) {
            return false;
        }

        float resisted = applyEldritchResistance(source, amount);
        // The resistance from the parent class is applied first, then the controller adjusts the
        // amount, then the parent's post-resistance damage path runs.
        boolean hurt = hurtAfterEldritchResistance(source, bossController.prepareIncomingDamage(source, resisted));
        // The frenzy triggers only on the server, only once, and only after a hit that landed and
        // left absorption at 0 or below.
        if (!level().isClientSide && hurt && !frenzyTriggered && getAbsorptionAmount() <= 0.0F) {
            frenzyTriggered = true;
            setFrenzyTicks(150);
        }
        return hurt;
    }

    @Override
    public boolean isPushable() {
        // The boss can't be pushed during the spawn phase or the frenzy.
        return !bossController.isSpawnPhase() && frenzyTicks() == 0 && !isInvulnerable() && super.isPushable();
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean canDrownInFluidType(FluidType type) {
        return false;
    }

    @Override
    public void performEldritchRangedAttack(LivingEntity target) {
        // About 80% of calls shoot an orb. The other 20% use the sonic attack, but only with line
        // of sight; otherwise that call does nothing.
        if (random.nextFloat() > 0.2F) shootOrb(target);
        else if (hasLineOfSight(target)) sonicAttack(target, true);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // The pearl is spawned as a special item entity at mid-height with a 10-tick pickup delay,
        // while the loot bag goes through the normal drop path.
        SpecialItemEntity pearl = new SpecialItemEntity(TCEntityTypes.SPECIAL_ITEM.get(), level, getX(), getY() + getBbHeight() * 0.5D, getZ(),
                new ItemStack(TCItems.PRIMORDIAL_PEARL.get()));
        pearl.setPickUpDelay(10);
        level.addFreshEntity(pearl);
        spawnAtLocation(new ItemStack(TCItems.LOOT_BAG_RARE.get()));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Stored as a byte, which holds 0..14 without loss.
        tag.putByte("title", (byte) titleIndex());
        tag.putInt("FieldFrenzyCounter", frenzyTicks());
        tag.putBoolean("FieldFrenzy", frenzyTriggered);
        tag.putInt("SpawnTimer", getSpawnTimer());
        if (hasRestriction()) {
            BlockPos home = getRestrictCenter();
            // The restriction radius is truncated to an int when saved.
            tag.putInt("HomeD", (int) getRestrictRadius());
            tag.putInt("HomeX", home.getX());
            tag.putInt("HomeY", home.getY());
            tag.putInt("HomeZ", home.getZ());
        }
        bossController.addAdditionalSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // This also rebuilds the custom name on the server.
        setTitleIndex(tag.getInt("title"));
        setFrenzyTicks(tag.getInt("FieldFrenzyCounter"));
        frenzyTriggered = tag.getBoolean("FieldFrenzy");
        if (tag.contains("HomeD")) {
            restrictTo(new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ")), tag.getInt("HomeD"));
        }
        bossController.readAdditionalSaveData(tag);
        // The spawn phase restarts only for a positive saved timer, and this runs after the
        // controller's own read.
        if (tag.getInt("SpawnTimer") > 0) bossController.startSpawnPhase(tag.getInt("SpawnTimer"));
        // The synced mirror is refreshed at once so clients match the loaded state.
        entityData.set(DATA_SPAWN_TIMER, bossController.getSpawnTimer());
    }
}
