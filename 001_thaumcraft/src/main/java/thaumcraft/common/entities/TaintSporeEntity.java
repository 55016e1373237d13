/*
 * A motionless, gravity-free taint spore whose synced size, from 1 to 10, sets its hitbox and
 * experience. On the server it takes starvation damage outside tainted land every 20 ticks and
 * grows one size about every 1200 ticks. It bursts into taint spiders when a player touches it,
 * when it dies, or once it no longer sits on a variant-4 taint fibre, which it then turns back to
 * variant 3. Clients ease the rendered size toward the synced one.
 */
package thaumcraft.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.worldgen.TCBiomes;

public class TaintSporeEntity extends LegacyThaumcraftMobEntity {
    private static final EntityDataAccessor<Integer> DATA_SIZE = SynchedEntityData.defineId(
            TaintSporeEntity.class,
            EntityDataSerializers.INT);
    private int growth;
    private boolean burst;
    private float displaySize;
    private float oldDisplaySize;

    public TaintSporeEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        this(type, level, LegacyThaumcraftMobKind.TAINT_SPORE, 2);
    }

    /**
     * Lets subclasses pick their own kind and starting size. Health is reset after the size is
     * set, so it matches the maximum health chosen there.
     */
    protected TaintSporeEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level,
            LegacyThaumcraftMobKind kind, int initialSize) {
        super(type, level, kind);
        goalSelector.removeAllGoals((goal) -> true);
        targetSelector.removeAllGoals((goal) -> true);
        this.setNoGravity(true);
        this.setSporeSize(initialSize);
        this.setHealth(this.getMaxHealth());
        // The display size starts at the real size, so a new spore does not animate growing from
        // zero.
        this.displaySize = this.getSporeSize();
        this.oldDisplaySize = this.displaySize;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SIZE, 1);
    }

    public int getSporeSize() {
        return entityData.get(DATA_SIZE);
    }

    public void setSporeSize(int size) {
        // The swarmer kind is always size 10; others are clamped to 1..10, so for example 0
        // becomes 1 and 15 becomes 10.
        int clamped = getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SPORE_SWARMER ? 10
                : Mth.clamp(size, 1, 10);
        entityData.set(DATA_SIZE, clamped);
        // The hitbox depends on size, so dimensions must be recomputed after each change.
        refreshDimensions();
        xpReward = clamped;

        if (getAttribute(Attributes.MAX_HEALTH) != null) {
            getAttribute(Attributes.MAX_HEALTH)
                    .setBaseValue(getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SPORE_SWARMER ? 75.0D : 1.0D);
        }
        if (getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0D);
        }
        // Health is reset when it is non-positive or above the new maximum, for example when max
        // health drops from 75 to 1.
        if (getHealth() <= 0.0F || getHealth() > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        if (getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SPORE_SWARMER) {
            return EntityDimensions.scalable(1.0F, 1.0F);
        }
        // The hitbox is 0.15 per size step with a 0.5 minimum, so size 2 gives 0.5, size 4 gives
        // 0.6 and size 10 gives 1.5.
        float size = Math.max(0.15F * getSporeSize(), 0.5F);
        return EntityDimensions.scalable(size, size);
    }

    public float getDisplaySize(float partialTick) {
        return Mth.lerp(partialTick, oldDisplaySize, displaySize);
    }

    @Override
    public void tick() {
        // Velocity is zeroed before the parent tick, so the spore never moves; gravity is then
        // turned off again each tick.
        setDeltaMovement(0.0D, 0.0D, 0.0D);
        super.tick();
        setNoGravity(true);
        fallDistance = 0.0F;
        if (level().isClientSide) {
            oldDisplaySize = displaySize;
            // The rendered size grows by 0.02 per tick, so one size step takes 50 ticks to show,
            // but a shrink snaps at once.
            if (displaySize < getSporeSize()) {
                displaySize = Math.min(getSporeSize(), displaySize + 0.02F);
            } else if (displaySize > getSporeSize()) {
                displaySize = getSporeSize();
            }
        } else {
            sporeServerTick();
        }
    }

    protected void sporeServerTick() {
        if (tickCount % 20 == 0) {
            applyBiomeStarvation();
        }
        // Growth only counts while below size 10, and the post-increment compares the old value,
        // so a step happens on the 1201st tick after a reset.
        if (getSporeSize() < 10 && growth++ >= 1200) {
            setSporeSize(getSporeSize() + 1);
            growth = 0;
        }
        // Checked every server tick, so removing or changing the fibre under the spore makes it
        // burst at once.
        if (!isOnOccupiedStalk()) {
            spiderBurst();
        }
    }

    public boolean applyBiomeStarvation() {
        // Short-circuits so no damage is attempted inside tainted land. It returns true only when
        // the starve damage was accepted, which is one hit against the 1.0 max health of a
        // non-swarmer.
        return !level().getBiome(blockPosition()).is(TCBiomes.TAINTED_LAND)
                && hurt(damageSources().starve(), 1.0F);
    }

    protected BlockPos supportingStalkPos() {
        // Probes 0.01 below the hitbox bottom, so it finds the block under the spore rather than
        // the one it occupies.
        return BlockPos.containing(getX(), getBoundingBox().minY - 0.01D, getZ());
    }

    protected boolean isOnOccupiedStalk() {
        BlockState support = level().getBlockState(supportingStalkPos());
        return support.is(TCBlocks.TAINT_FIBRES.get())
                && support.getValue(TaintFibreBlock.VARIANT) == 4;
    }

    @Override
    public void playerTouch(Player player) {
        if (!level().isClientSide) {
            spiderBurst();
        }
    }

    @Override
    public void die(DamageSource cause) {
        // Skips a second death, so the burst and the death logic cannot run twice.
        if (dead) {
            return;
        }
        super.die(cause);
        if (!level().isClientSide) {
            onSporeDeath();
        }
    }

    /**
     * Hook for subclasses to change what happens on death; by default the spore bursts.
     */
    protected void onSporeDeath() {
        spiderBurst();
    }

    public void spiderBurst() {
        // The burst flag makes this run at most once, and it does nothing off the server.
        if (burst || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        burst = true;
        playSound(thaumcraftSound("gore"), 1.0F, 0.9F + random.nextFloat() * 0.1F);
        int size = getSporeSize();
        // Spawns size/3 plus a random 0..size/2 spiders: size 2 gives 0 or 1, and size 10 gives 3
        // to 8.
        int spawnCount = size / 3 + random.nextInt(size / 2 + 1);
        for (int i = 0; i < spawnCount; ++i) {
            TaintSpiderEntity spider = (TaintSpiderEntity) TCEntityTypes.TAINT_SPIDER.get().create(serverLevel);
            if (spider != null) {
                spider.prepareForTransientSpawn();
                // Each spider is placed within about one block horizontally and up to one block
                // above, with a random yaw.
                spider.moveTo(
                        getX() + random.nextFloat() - random.nextFloat(),
                        getY() + random.nextFloat(),
                        getZ() + random.nextFloat() - random.nextFloat(),
                        random.nextFloat() * 360.0F,
                        0.0F);
                serverLevel.addFreshEntity(spider);
            }
        }
        BlockPos stalk = supportingStalkPos();
        BlockState support = serverLevel.getBlockState(stalk);
        if (support.is(TCBlocks.TAINT_FIBRES.get())
                && support.getValue(TaintFibreBlock.VARIANT) == 4) {
            serverLevel.setBlock(stalk, support.setValue(TaintFibreBlock.VARIANT, 3), 3);
        }
        LegacyNetworkEffects.taintBurst(this, 0, 50);
        discard();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean hitByPlayer) {
        super.dropCustomDeathLoot(level, damageSource, hitByPlayer);
        spawnAtLocation(new ItemStack(random.nextBoolean()
                ? TCItems.TAINTED_GOO.get()
                : TCItems.TAINT_TENDRIL.get()));
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Saved as size minus one and read back plus one, so a missing tag loads as size 1.
        compound.putInt("Size", getSporeSize() - 1);
        compound.putInt("Growth", growth);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setSporeSize(compound.getInt("Size") + 1);
        growth = compound.getInt("Growth");
    }

    protected static SoundEvent thaumcraftSound(String name) {
        // Builds a variable-range sound event under the thaumcraft namespace on each call.
        return SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
