// Stand-in for Minecraft's ExperienceOrb: an entity holding experience points.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The points the next orb takes out of the amount: on the stand-in, one orb holds them all. */
    public static int getExperienceValue(int amount) {
        return amount;
    }

    /** Spawns orbs at the position holding the amount. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int value = getExperienceValue(amount);
            amount -= value;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, value));
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    /** As the game: the orb falls, moves against the blocks, slows by drag (more on the ground) and bounces off a floor. */
    @Override
    public void tick() {
        super.tick();
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        net.minecraft.core.BlockPos below = getBlockPosBelowThatAffectsMyMovement();
        float drag = onGround() ? level().getBlockState(below).getFriction(level(), below, this) * 0.98F : 0.98F;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.98, drag));
        if (onGround()) {
            setDeltaMovement(getDeltaMovement().multiply(1.0, -0.9, 1.0));
        }
    }

    /** As the game: a player touching the orb whose pick-up delay is over takes its points, the delay begins again, and the orb is gone. */
    @Override
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide() || isRemoved() || player.takeXpDelay != 0) {
            return;
        }
        player.takeXpDelay = 2;
        player.take(this, 1);
        player.giveExperiencePoints(value);
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        value = tag.getShort("Value");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Value", (short) value);
    }
}
