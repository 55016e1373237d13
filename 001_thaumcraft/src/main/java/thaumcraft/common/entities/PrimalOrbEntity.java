/*
 * A thrown orb that drifts or homes in flight. When it strikes something or touches a portal
 * block, it explodes and may taint nearby ground or place a weakened aura node. Each tick first
 * checks for portal contact, then spawns client particles. After 20 ticks it either steers toward
 * the nearest living entity (seeker mode) or adds a small random drift, and only then lets the
 * parent projectile move it. Both impact and portal contact go through primalImpact, which does
 * its work on the server and then discards the orb. The seeker flag and the launcher's id are
 * synced data and are saved to and restored from NBT.
 */
package thaumcraft.common.entities;

import java.util.Comparator;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

public final class PrimalOrbEntity extends ThrowableProjectile {
    private static final EntityDataAccessor<Boolean> DATA_SEEKER = SynchedEntityData.defineId(PrimalOrbEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Entity id of the launcher, or -1 when there is none; seekNearestTarget skips the entity with
     * this id, so a seeker does not home in on its thrower.
     */
    private static final EntityDataAccessor<Integer> DATA_ORIGINAL_OWNER = SynchedEntityData.defineId(PrimalOrbEntity.class, EntityDataSerializers.INT);
    /**
     * Only the length of this array is read here: it sets how many wisp particles are spawned per
     * client tick, one for each index from 0 to 5, passed as the particle's first parameter.
     */
    private static final int[] COLORS = new int[] { 16777086, 16727041, 37119, 40960, 15650047, 5592439 };

    /**
     * Incremented once per tick and added to the entity id to seed the drift Random, so a given id
     * and count always produce the same drift; it is not saved, so it restarts from zero after a
     * reload.
     */
    private int count;

    public PrimalOrbEntity(EntityType<? extends PrimalOrbEntity> type, Level level) {
        super((EntityType) type, level);
    }

    public PrimalOrbEntity(Level level, LivingEntity owner, boolean seeker) {
        super(TCEntityTypes.PRIMAL_ORB.get(), owner, level);
        this.setSeeker(seeker);
        this.entityData.set(DATA_ORIGINAL_OWNER, owner.getId());
        // Launch speed is 0.5 along the owner's look vector with an inaccuracy of 1.0; the seeker
        // steering later clamps each axis to 0.2.
        this.shoot(owner.getLookAngle().x, owner.getLookAngle().y, owner.getLookAngle().z, 0.5f, 1.0f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SEEKER, false);
        builder.define(DATA_ORIGINAL_OWNER, -1);
    }

    public boolean isSeeker() {
        return this.entityData.get(DATA_SEEKER);
    }

    public void setSeeker(boolean seeker) {
        this.entityData.set(DATA_SEEKER, seeker);
    }

    @Override
    protected double getDefaultGravity() {
        // Gravity is very low, so the orb flies almost straight until steering or drift bends its
        // path.
        return 0.001;
    }

    @Override
    public void tick() {
        ++this.count;
        // Portal contact is handled before movement; on the server primalImpact discards the orb,
        // and the early return stops particles and movement for a removed entity, while on the
        // client nothing is removed and the tick goes on.
        if (this.insidePortal()) {
            this.primalImpact(true, this.blockPosition());
            if (this.isRemoved()) {
                return;
            }
        }

        if (this.level().isClientSide) {
            for (int colorType = 0; colorType < COLORS.length; ++colorType) {
                double spread = 0.2;
                this.level().addParticle(TCParticles.LEGACY_WISP.get(),
                        this.getX() + (this.random.nextDouble() - this.random.nextDouble()) * spread,
                        this.getY() + (this.random.nextDouble() - this.random.nextDouble()) * spread,
                        this.getZ() + (this.random.nextDouble() - this.random.nextDouble()) * spread,
                        colorType, 0.4, 0.0);
            }
            // One extra slower particle takes a random colour index from 0 to 5, the same range as
            // the loop above.
            this.level().addParticle(
                    TCParticles.LEGACY_WISP.get(),
                    this.getX() + (this.random.nextDouble() - this.random.nextDouble()) * 0.2,
                    this.getY() + (this.random.nextDouble() - this.random.nextDouble()) * 0.2,
                    this.getZ() + (this.random.nextDouble() - this.random.nextDouble()) * 0.2,
                    this.random.nextInt(6), 0.1, 0.0);
        }

        // The seed combines the id and the per-tick count, so drift changes every tick yet repeats
        // for equal inputs.
        Random drift = new Random((long) this.getId() + this.count);
        // For the first 20 ticks the orb keeps its launch velocity untouched.
        if (this.tickCount > 20) {
            if (this.isSeeker()) {
                this.seekNearestTarget();
            } else {
                // Each axis gains the difference of two floats in [0,1) scaled by 0.01, so the
                // nudge lies between -0.01 and 0.01 per axis per tick.
                this.setDeltaMovement(this.getDeltaMovement().add(
                        (drift.nextFloat() - drift.nextFloat()) * 0.01F,
                        (drift.nextFloat() - drift.nextFloat()) * 0.01F,
                        (drift.nextFloat() - drift.nextFloat()) * 0.01F));
            }
        }
        // Parent movement and hit detection run after the velocity is adjusted, so this tick's
        // steering applies at once.
        super.tick();
        if (this.tickCount > 5000) {
            this.discard();
        }
    }

    private void seekNearestTarget() {
        // The search is a cube reaching 16 blocks from the orb on each axis, not a sphere.
        AABB search = new AABB(this.getX(), this.getY(), this.getZ(), this.getX(), this.getY(), this.getZ()).inflate(16.0);
        int originalOwner = this.entityData.get(DATA_ORIGINAL_OWNER);
        LivingEntity target = this.level().getEntitiesOfClass(LivingEntity.class, search,
                        living -> living.isAlive() && living.getId() != originalOwner)
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (target == null) {
            return;
        }

        // The squared distance is floored at 0.001 to avoid dividing by zero when overlapping a
        // target. Dividing the offset by the squared distance weakens the pull with range: a
        // target 4 blocks away along x gives dsq 16 and adds 4 / 16 * 0.2 = 0.05 to x velocity.
        double distanceSq = Math.max(0.001, this.distanceToSqr(target));
        Vec3 motion = this.getDeltaMovement().add(
                (target.getX() - this.getX()) / distanceSq * 0.2,
                (target.getBoundingBox().minY + target.getBbHeight() * 0.9 - this.getY()) / distanceSq * 0.2,
                (target.getZ() - this.getZ()) / distanceSq * 0.2);
        // Clamping each axis to ±0.2 caps the seeker's speed well below its 0.5 launch speed once
        // steering starts.
        this.setDeltaMovement(
                Mth.clamp(motion.x, -0.2, 0.2),
                Mth.clamp(motion.y, -0.2, 0.2),
                Mth.clamp(motion.z, -0.2, 0.2));
    }

    private boolean insidePortal() {
        // The box is grown by 0.05 so a portal block that the orb only touches also counts;
        // betweenClosed includes both corner blocks.
        AABB bounds = this.getBoundingBox().inflate(0.05);
        BlockPos min = BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ);
        BlockPos max = BlockPos.containing(bounds.maxX, bounds.maxY, bounds.maxZ);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = this.level().getBlockState(pos);
            if (state.is(TCBlocks.ELDRITCH_PORTAL.get())
                    || state.is(Blocks.NETHER_PORTAL)
                    || state.is(Blocks.END_PORTAL)
                    || state.is(Blocks.END_GATEWAY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // A block hit uses the struck block's position; any other hit uses the block containing
        // the hit location.
        BlockPos effectPos = hit instanceof BlockHitResult blockHit ? blockHit.getBlockPos() : BlockPos.containing(hit.getLocation());
        // Portal contact is checked again at impact, so an orb that hits something while touching
        // a portal gets the stronger effects.
        this.primalImpact(this.insidePortal(), effectPos);
    }

    private void primalImpact(boolean portal, BlockPos effectPos) {
        // Runs only on the server, and only while the orb is not yet removed, which keeps one orb
        // from detonating twice.
        if (!(this.level() instanceof ServerLevel server) || this.isRemoved()) {
            return;
        }

        // Strength is 4 near a portal and 2 otherwise; no fire, and BLOCK interaction lets the
        // blast break blocks.
        float strength = portal ? 4.0F : 2.0F;
        server.explode(this.getOwner(), this.getX(), this.getY(), this.getZ(), strength, false, Level.ExplosionInteraction.BLOCK);
        this.sendPrimalBurst(server);

        // nextInt(100) yields 0 to 99, and the test uses <=, so the special effect fires with
        // chance 11/100 near a portal and 2/100 otherwise; seekers never trigger it.
        int specialChance = portal ? 10 : 1;
        if (!this.isSeeker() && this.random.nextInt(100) <= specialChance) {
            if (this.random.nextBoolean()) {
                this.taintExplosion(server);
            } else {
                this.createRandomNode(server, effectPos);
            }
        }
        this.discard();
    }

    private void sendPrimalBurst(ServerLevel server) {
        PacketDistributor.sendToPlayersNear(server, null, this.getX(), this.getY(), this.getZ(), 64.0,
                new TCNetwork.PrimalBurstPayload(this.getX(), this.getY(), this.getZ(), this.random.nextLong()));
    }

    /**
     * Makes 10 attempts at offsets of -5 to 5 blocks on x and z. Each attempt is skipped half the
     * time, or when the biome there is already tainted. Otherwise it places taint fibres on the
     * surface and retints that biome column, but only where the owner player may edit, the block
     * below is not air, and TaintFibreBlock allows growth.
     */
    public void taintExplosion(ServerLevel server) {
        BlockPos center = this.blockPosition();
        for (int i = 0; i < 10; ++i) {
            // The scaled difference is truncated toward zero: for example (0.9 - 0.1) * 6 = 4.8
            // becomes an offset of 4.
            int x = center.getX() + (int) ((this.random.nextFloat() - this.random.nextFloat()) * 6.0F);
            int z = center.getZ() + (int) ((this.random.nextFloat() - this.random.nextFloat()) * 6.0F);
            // The biome is sampled at sea level height, so only that one y value decides whether
            // the column is already tainted.
            BlockPos biomeProbe = new BlockPos(x, server.getSeaLevel(), z);
            if (!this.random.nextBoolean() || server.getBiome(biomeProbe).is(TCBiomes.TAINTED_LAND)) {
                continue;
            }
            // The height is the first y above the top motion-blocking non-leaf block, so fibres go
            // on the exposed surface rather than onto treetops.
            int y = server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos surface = new BlockPos(x, y, z);
            if (this.mayModify(server, surface)
                    && !server.getBlockState(surface.below()).isAir()
                    && TaintFibreBlock.canGrowAt(server, surface)) {
                ThaumcraftBiomeMutation.setColumn(server, x, z, TCBiomes.TAINTED_LAND);
                server.setBlock(surface, TCBlocks.TAINT_FIBRES.get().defaultBlockState(), 3);
            }
        }
    }

    private void createRandomNode(ServerLevel server, BlockPos pos) {
        // Places a node only into air and only where the owner player may edit.
        if (!server.getBlockState(pos).isAir() || !this.mayModify(server, pos)) {
            return;
        }

        server.setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), 3);
        // If placement did not produce an aura node block entity, nothing else happens.
        if (!(server.getBlockEntity(pos) instanceof AuraNodeBlockEntity node)) {
            return;
        }

        // The node is first generated normally from its surroundings; its base and current aspects
        // are then cut to a quarter and reloaded, keeping its type, modifier and id.
        node.initializeFromWorld(server.random, server, pos);
        AspectList smallBase = quarter(node.getAspectsBase());
        AspectList smallVis = quarter(node.getAspects());
        node.loadNodeSnapshot(smallVis, smallBase, node.getNodeType(), node.getNodeModifier(), node.getNodeId());
    }

    /**
     * False whenever the owner is not a Player, including a null owner, so orbs with such owners
     * never place taint or nodes.
     */
    private boolean mayModify(ServerLevel level, BlockPos pos) {
        return this.getOwner() instanceof Player player
                && level.mayInteract(player, pos)
                && player.mayUseItemAt(pos, Direction.UP, ItemStack.EMPTY);
    }

    /**
     * Integer division drops remainders, and any aspect below 4 is left out entirely: 10 becomes
     * 2, while 3 is omitted.
     */
    private static AspectList quarter(AspectList source) {
        AspectList result = new AspectList();
        for (Aspect aspect : source.aspects()) {
            int amount = source.amount(aspect) / 4;
            if (amount > 0) {
                result.add(aspect, amount);
            }
        }
        return result;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Seeker", this.isSeeker());
        tag.putInt("OriginalOwner", this.entityData.get(DATA_ORIGINAL_OWNER));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setSeeker(tag.getBoolean("Seeker"));
        // A missing tag falls back to -1, the same default as defineSynchedData.
        this.entityData.set(DATA_ORIGINAL_OWNER, tag.contains("OriginalOwner") ? tag.getInt("OriginalOwner") : -1);
    }
}
