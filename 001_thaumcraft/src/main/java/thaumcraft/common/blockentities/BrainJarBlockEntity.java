/*
 * Stores an experience total for a jar block, capped at MAX_XP, and drives its behaviour from the
 * static tick, which runs a server or client step by side and then counts eatDelay down. On the
 * server the jar pulls the nearest experience orb toward its centre and absorbs orbs touching the
 * block. On the client it only turns and bobs a rendered angle toward a nearby orb or player. Each
 * xp change goes through sync, which marks the entity dirty and, on the server, pushes a block
 * update and a comparator refresh.
 */
package thaumcraft.common.blockentities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.registry.TCBlockEntityTypes;

public final class BrainJarBlockEntity extends BlockEntity {
    public static final int MAX_XP = 2000;
    private int xp;
    private int eatDelay;
    private float targetRotation;
    private float rotation;
    private float previousRotation;
    private float bobPhase;

    public BrainJarBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.BRAIN_JAR.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, BrainJarBlockEntity jar) {
        if (level.isClientSide) jar.clientTick(level, pos);
        else jar.serverTick(level, pos);
        // While eatDelay is above zero the server neither pulls nor absorbs; releaseRandomXp sets
        // it to 40, so the jar pauses for 40 ticks.
        if (jar.eatDelay > 0) jar.eatDelay--;
    }

    private void serverTick(Level level, BlockPos pos) {
        xp = Math.min(MAX_XP, xp);
        if (xp < MAX_XP) {
            ExperienceOrb closest = closestOrb(level, pos, 6.0);
            if (closest != null && eatDelay == 0) {
                double dx = pos.getX() + 0.5 - closest.getX();
                double dy = pos.getY() + 0.5 - closest.getY();
                double dz = pos.getZ() + 0.5 - closest.getZ();
                // Dividing by 7 measures distance in units of 7 blocks, so pull = 1 - distance is
                // positive only within 7 blocks and is then squared; an orb 3.5 blocks straight
                // below gives distance 0.5, pull 0.25, and 0.25 * 0.33 ≈ 0.08 added upward.
                double scaledX = dx / 7.0;
                double scaledY = dy / 7.0;
                double scaledZ = dz / 7.0;
                double distance = Math.sqrt(scaledX * scaledX + scaledY * scaledY + scaledZ * scaledZ);
                double pull = 1.0 - distance;
                // The small-distance guard keeps the direction division away from zero when the
                // orb sits at the centre.
                if (pull > 0.0 && distance > 1.0E-5) {
                    pull *= pull;
                    closest.setDeltaMovement(closest.getDeltaMovement().add(
                            (scaledX / distance) * pull * 0.15,
                            (scaledY / distance) * pull * 0.33,
                            (scaledZ / distance) * pull * 0.15
                    ));
                }
            }
        }
        if (eatDelay == 0 && xp < MAX_XP) {
            // The search box is the block cube grown by 0.1 on each side.
            List<ExperienceOrb> touching = level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(0.1));
            if (!touching.isEmpty()) {
                for (ExperienceOrb orb : touching) absorb(orb);
                level.playSound(null, pos, SoundEvents.GENERIC_EAT, SoundSource.BLOCKS, 0.1F, (level.random.nextFloat() - level.random.nextFloat()) * 0.2F + 1.0F);
                sync();
            }
        }
    }

    /**
     * Returns false for null, removed or full; otherwise adds at most the remaining capacity, e.g.
     * xp 1990 and orb value 17 adds 10, and the orb is discarded once anything is added.
     */
    public boolean absorb(ExperienceOrb orb) {
        if (orb == null || orb.isRemoved() || xp >= MAX_XP) return false;
        int accepted = Math.min(MAX_XP - xp, orb.getValue());
        if (accepted <= 0) return false;
        xp += accepted;
        orb.discard();
        sync();
        return true;
    }

    /**
     * previousRotation keeps last tick's angle so rotation(partialTick) can interpolate between
     * frames.
     */
    private void clientTick(Level level, BlockPos pos) {
        previousRotation = rotation;
        Entity target = closestOrb(level, pos, 6.0);
        if (target == null) target = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 6.0, false);
        if (target != null) {
            double x = target.getX() - (pos.getX() + 0.5);
            double z = target.getZ() - (pos.getZ() + 0.5);
            targetRotation = (float) Math.atan2(z, x);
            bobPhase += 0.1F;
        } else {
            // With no target the angle drifts 0.01 radian per tick.
            targetRotation += 0.01F;
        }
        rotation = wrapRadians(rotation);
        targetRotation = wrapRadians(targetRotation);
        // Eases 4% of the wrapped gap each tick so it turns the short way: rotation 3.0 toward
        // -3.0 gives a gap of about 0.283, not -6.0.
        rotation += wrapRadians(targetRotation - rotation) * 0.04F;
    }

    @Nullable
    private static ExperienceOrb closestOrb(Level level, BlockPos pos, double range) {
        return level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(range)).stream()
                .min(Comparator.comparingDouble(orb -> orb.distanceToSqr(pos.getCenter())))
                .orElse(null);
    }

    /**
     * Brings the angle into [-π, π) by whole turns.
     */
    private static float wrapRadians(float angle) {
        while (angle >= Math.PI) angle -= 6.2831855F;
        while (angle < -Math.PI) angle += 6.2831855F;
        return angle;
    }

    public int releaseRandomXp(Level level) {
        eatDelay = 40;
        // Draws 0 to min(xp, 63); with xp 0 nextInt(1) is 0, so nothing spawns, but eatDelay is
        // still set.
        int amount = level.random.nextInt(Math.min(xp + 1, 64));
        if (amount > 0) {
            xp -= amount;
            spawnXp(level, amount);
            sync();
        }
        return amount;
    }

    public int releaseAllXp(Level level) {
        int amount = xp;
        xp = 0;
        spawnXp(level, amount);
        sync();
        return amount;
    }

    private void spawnXp(Level level, int amount) {
        while (amount > 0) {
            // Each pass takes one vanilla orb size from the remainder, so a large amount becomes
            // several orbs at the block centre.
            int split = ExperienceOrb.getExperienceValue(amount);
            amount -= split;
            level.addFreshEntity(new ExperienceOrb(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, split));
        }
    }

    public int xp() { return xp; }

    /**
     * Gives 0 when empty, else 1 to 15: xp 1000 gives floor(7) + 1 = 8, and MAX_XP gives 15.
     */
    public int comparatorSignal() { return xp <= 0 ? 0 : (int) Math.floor((xp / (double) MAX_XP) * 14.0) + 1; }

    public float rotation(float partialTick) { return previousRotation + wrapRadians(rotation - previousRotation) * partialTick; }

    /**
     * Bob height swings between 0 and 0.06.
     */
    public float bob(float partialTick) { return Mth.sin((bobPhase + partialTick * 0.1F) / 1.4F) * 0.03F + 0.03F; }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Loaded values are clamped, so a tag with XP above 2000 or a negative delay stays in
        // range.
        xp = Math.max(0, Math.min(MAX_XP, tag.getInt("XP")));
        eatDelay = Math.max(0, tag.getInt("EatDelay"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("XP", xp);
        tag.putInt("EatDelay", eatDelay);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
