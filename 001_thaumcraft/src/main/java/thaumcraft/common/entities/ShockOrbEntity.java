/*
 * A thrown orb that bursts on any hit. It damages entities within its area that have an
 * unobstructed line from the impact point, scatters shock-field blocks on nearby ground, and then
 * vanishes. Area and damage are synced values that configure clamps and NBT keeps. Placed fields
 * are tracked by position in per-level SavedData. A static level-tick listener runs that data
 * every server tick: it hurts and slows entities standing in a field, emits sparks, arcs and
 * sound, and removes fields that were replaced, broken by contact or that randomly decay. Hitting
 * the orb redirects it along the attacker's look direction.
 */
package thaumcraft.common.entities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCParticles;

/**
 * The annotation registers the static tickShockFields handler on the event bus, with no instance
 * needed.
 */
@EventBusSubscriber(modid = "thaumcraft")
public final class ShockOrbEntity extends ThrowableProjectile {
    /**
     * Defaults are area 4 and damage 5, set in defineSynchedData and reused when loading.
     */
    private static final EntityDataAccessor<Integer> DATA_AREA = SynchedEntityData.defineId(ShockOrbEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DAMAGE = SynchedEntityData.defineId(ShockOrbEntity.class, EntityDataSerializers.INT);

    public ShockOrbEntity(EntityType<? extends ShockOrbEntity> type, Level level) {
        super((EntityType) type, level);
    }

    public ShockOrbEntity(Level level, LivingEntity owner) {
        super(TCEntityTypes.SHOCK_ORB.get(), owner, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_AREA, 4);
        builder.define(DATA_DAMAGE, 5);
    }

    public void configure(int area, int damage) {
        // Area is kept at 1 or more because it is the bound for nextInt, which rejects 0; damage
        // is kept at 0 or more.
        this.entityData.set(DATA_AREA, Math.max(1, area));
        this.entityData.set(DATA_DAMAGE, Math.max(0, damage));
    }

    public int area() {
        return this.entityData.get(DATA_AREA);
    }

    public int damage() {
        return this.entityData.get(DATA_DAMAGE);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        // An orb that never hits anything is removed after 500 ticks.
        if (this.tickCount > 500) {
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // The client returns after the parent hit handling; damage, fields and effects are applied
        // only on the server.
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }

        Entity owner = this.getOwner();
        // The damage box is a cube reaching area blocks on each axis, so entities in its corners,
        // beyond area in straight-line distance, are included.
        AABB range = new AABB(this.getX(), this.getY(), this.getZ(), this.getX(), this.getY(), this.getZ()).inflate(this.area());
        // getEntities with this orb excludes only the orb itself; the thrower is not filtered out.
        for (Entity entity : server.getEntities(this, range, other -> true)) {
            // The ray goes from the orb to the entity's feet position; any block collider in
            // between spares that entity.
            if (this.hasClearPath(new Vec3(entity.getX(), entity.getY(), entity.getZ()))) {
                entity.hurt(this.damageSources().indirectMagic(this, owner), this.damage());
            }
        }

        BlockPos center = this.blockPosition();
        for (int i = 0; i < 20; ++i) {
            // nextInt(area) minus nextInt(area) gives an offset from -(area-1) to area-1, so area
            // 4 yields -3 to 3.
            int x = center.getX() + this.random.nextInt(this.area()) - this.random.nextInt(this.area());
            int z = center.getZ() + this.random.nextInt(this.area()) - this.random.nextInt(this.area());
            int y = center.getY() + this.area();
            // Scans down from area blocks above the center and stops at the first non-air block or
            // at area blocks below: with area 4 and center y 64, y runs from 68 down to no lower
            // than 60.
            while (server.getBlockState(new BlockPos(x, y, z)).isAir() && y > center.getY() - this.area()) {
                --y;
            }

            // A field goes just above the found block, and only if that spot is air, rests on a
            // non-air block, the owner player may edit there, and the orb has a clear line to its
            // center.
            BlockPos shockField = new BlockPos(x, y + 1, z);
            if (server.getBlockState(shockField).isAir()
                    && !server.getBlockState(shockField.below()).isAir()
                    && this.mayModify(server, shockField)
                    && this.hasClearPath(new Vec3(x + 0.5, y + 1.5, z + 0.5))) {
                server.setBlock(shockField, TCBlocks.AIRY_LIGHT.get().defaultBlockState(), 3);
                // The position is recorded so the level ticker can run the field; a repeated
                // position is ignored.
                ShockFieldData.get(server).add(shockField);
            }
        }

        PacketDistributor.sendToPlayersNear(server, null, this.getX(), this.getY(), this.getZ(), 64.0,
                new TCNetwork.FocusShockBurstPayload(this.getX(), this.getY(), this.getZ(), 3.0F));
        // Pitch varies randomly between 0.8 and 1.2.
        server.playSound(null, this.blockPosition(), sound("shock"), SoundSource.PLAYERS, 1.0F,
                1.0F + (this.random.nextFloat() - this.random.nextFloat()) * 0.2F);
        this.discard();
    }

    private boolean mayModify(ServerLevel level, BlockPos pos) {
        return this.getOwner() instanceof Player player
                && level.mayInteract(player, pos)
                && player.mayUseItemAt(pos, Direction.UP, ItemStack.EMPTY);
    }

    /**
     * Fluids are ignored and only block colliders count; a MISS means nothing solid lies between
     * the orb and the target.
     */
    private boolean hasClearPath(Vec3 target) {
        HitResult hit = this.level().clip(new ClipContext(this.position(), target, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS;
    }

    @SubscribeEvent
    public static void tickShockFields(LevelTickEvent.Post event) {
        // Runs after every level tick, server side only, and creates empty field data for a level
        // that has none.
        if (event.getLevel() instanceof ServerLevel server) {
            ShockFieldData.get(server).tick(server);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The orb itself takes no damage; a hit whose source has an entity deflects it, while a
        // source without one, such as environmental damage, is refused with false.
        if (this.isInvulnerableTo(source)) {
            return false;
        }

        Entity attacker = source.getEntity();
        if (attacker == null) {
            return false;
        }

        this.setDeltaMovement(attacker.getLookAngle().scale(0.9));
        // Flagging an impulse makes the changed velocity sync to clients.
        this.hasImpulse = true;
        this.level().playSound(null, this.blockPosition(), sound("zap"), SoundSource.PLAYERS, 1.0F,
                1.0F + (this.random.nextFloat() - this.random.nextFloat()) * 0.2F);
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Area", this.area());
        tag.putInt("Damage", this.damage());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loading goes through configure, so saved values are clamped too; missing keys fall back
        // to the synced defaults.
        this.configure(
                tag.contains("Area") ? tag.getInt("Area") : 4,
                tag.contains("Damage") ? tag.getInt("Damage") : 5);
    }

    private static SoundEvent sound(String id) {
        // The sound event is built from a thaumcraft id rather than looked up from a registry.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", id));
    }

    /**
     * Stores field positions as longs packed by BlockPos.asLong; the set removes duplicates, and
     * the positions are saved as one long array.
     */
    private static final class ShockFieldData extends SavedData {
        private static final String DATA_NAME = "thaumcraft_shock_fields";
        private static final String POSITIONS_TAG = "Positions";
        private final Set<Long> positions = new HashSet<>();

        private static ShockFieldData get(ServerLevel level) {
            // Loads saved data if it exists, otherwise starts empty; no data fixer is given.
            return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                    ShockFieldData::new,
                    ShockFieldData::load,
                    null), DATA_NAME);
        }

        private static ShockFieldData load(CompoundTag tag, HolderLookup.Provider registries) {
            ShockFieldData data = new ShockFieldData();
            for (long position : tag.getLongArray(POSITIONS_TAG)) {
                data.positions.add(position);
            }
            return data;
        }

        private void add(BlockPos pos) {
            // Marks the data dirty only when the position was new.
            if (this.positions.add(pos.asLong())) {
                this.setDirty();
            }
        }

        private void tick(ServerLevel level) {
            if (this.positions.isEmpty()) {
                return;
            }

            boolean changed = false;
            // A negative random tick speed is treated as 0, which turns off random decay.
            int randomTickSpeed = Math.max(0, level.getGameRules().getInt(GameRules.RULE_RANDOMTICKING));
            Iterator<Long> iterator = this.positions.iterator();
            while (iterator.hasNext()) {
                BlockPos pos = BlockPos.of(iterator.next());
                // Positions in chunks that are not ticking are skipped and kept unchanged until
                // their chunk ticks again.
                if (!level.shouldTickBlocksAt(ChunkPos.asLong(pos))) {
                    continue;
                }

                // A position whose block is no longer the field block is dropped from tracking.
                if (!level.getBlockState(pos).is(TCBlocks.AIRY_LIGHT.get())) {
                    iterator.remove();
                    changed = true;
                    continue;
                }

                boolean remove = false;
                for (var entity : level.getEntities((Entity) null, new AABB(pos), candidate -> true)) {
                    // Each touching entity takes 1 or 2 magic damage and loses a fifth of its
                    // horizontal speed; each contact has a 1 in 100 chance to end the field, and
                    // the break skips any entities left in that block.
                    entity.hurt(level.damageSources().magic(), 1.0F + level.random.nextInt(2));
                    sendFieldArc(level, pos, entity);
                    Vec3 motion = entity.getDeltaMovement();
                    entity.setDeltaMovement(motion.x * 0.8, motion.y, motion.z * 0.8);
                    if (level.random.nextInt(100) == 0) {
                        remove = true;
                        break;
                    }
                }

                // Fields decay at a rate following the random tick speed rule.
                if (!remove && randomTickSpeed > 0
                        && level.random.nextInt(4096) < Math.min(4096, randomTickSpeed)) {
                    // With random tick speed 3, decay chance is 3 in 4096 per tick; a speed of
                    // 4096 or more removes the field every tick.
                    remove = true;
                }

                // A removed field is set to air and dropped from the set in the same step, keeping
                // block and record in step.
                if (remove) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    iterator.remove();
                    changed = true;
                } else {
                    // Visual effects: a spark about every 3 ticks, an upward arc about every 8,
                    // and a sound about every 1000.
                    if (level.random.nextInt(3) == 0) {
                        level.sendParticles(TCParticles.EARTH_SHOCK_SPARK.get(),
                                pos.getX() + level.random.nextDouble(),
                                pos.getY() + 0.15 + level.random.nextDouble() * 0.33,
                                pos.getZ() + level.random.nextDouble(),
                                1, 0.02, 0.02, 0.02, 0.01);
                    }

                    if (level.random.nextInt(8) == 0) {
                        Vec3 from = new Vec3(pos.getX() + level.random.nextDouble(),
                                pos.getY() + 0.12 + level.random.nextDouble() * 0.35,
                                pos.getZ() + level.random.nextDouble());
                        Vec3 to = from.add(
                                (level.random.nextDouble() - 0.5) * 0.8,
                                0.15 + level.random.nextDouble() * 0.65,
                                (level.random.nextDouble() - 0.5) * 0.8);
                        sendFieldArc(level, from, to);
                    }

                    if (level.random.nextInt(1000) == 0) {
                        level.playSound(null, pos, sound("jacobs"), SoundSource.BLOCKS, 0.5F,
                                1.0F + (level.random.nextFloat() - level.random.nextFloat()) * 0.2F);
                    }
                }
            }

            // The data is marked dirty once after the loop if any position was dropped.
            if (changed) {
                this.setDirty();
            }
        }

        private static void sendFieldArc(ServerLevel level, BlockPos pos, Entity entity) {
            // The arc starts just above the bottom center of the field block and ends at the
            // center of the entity's bounding box.
            Vec3 from = new Vec3(pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5);
            sendFieldArc(level, from, entity.getBoundingBox().getCenter());
        }

        private static void sendFieldArc(ServerLevel level, Vec3 from, Vec3 to) {
            // The arc goes to players within 64 blocks of its end point, with a random seed.
            PacketDistributor.sendToPlayersNear(level, null, to.x, to.y, to.z, 64.0,
                    new TCNetwork.FocusShockArcPayload(from.x, from.y, from.z, to.x, to.y, to.z, level.random.nextLong()));
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLongArray(POSITIONS_TAG, this.positions.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }
}
