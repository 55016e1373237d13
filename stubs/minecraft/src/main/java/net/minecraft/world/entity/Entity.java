// Stand-in for Minecraft's Entity: position, motion, rotation, tags and data held in plain fields; no client sync.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder, net.neoforged.neoforge.attachment.IAttachmentHolder {
    private final net.neoforged.neoforge.attachment.AttachmentHolder attachments = new net.neoforged.neoforge.attachment.AttachmentHolder(this);

    @Override
    public <T> T getData(net.neoforged.neoforge.attachment.AttachmentType<T> type) {
        return attachments.getData(type);
    }

    @Override
    public boolean hasData(net.neoforged.neoforge.attachment.AttachmentType<?> type) {
        return attachments.hasData(type);
    }

    @Override
    public <T> T setData(net.neoforged.neoforge.attachment.AttachmentType<T> type, T data) {
        return attachments.setData(type, data);
    }

    /** Takes over the attachments of the entity this one replaces (a respawned player copies those kept on death). */
    public void copyAttachmentsFrom(Entity original, boolean isDeath) {
        original.attachments.copyTo(this, isDeath, registryAccess());
    }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float yRot;
    private float xRot;
    public double xo;
    /** The position at the start of the tick, as xo/yo/zo. */
    public double xOld;
    public double yOld;
    public double zOld;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    private boolean invisible;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    public float fallDistance;
    protected boolean onGround;
    protected boolean wasTouchingWater;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public DamageSources damageSources() {
        return DamageSources.get();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Here the tick itself saves the old position and rotation and counts tickCount; in
        // Minecraft the level does both just before calling tick.
        xo = getX();
        yo = getY();
        zo = getZ();
        xOld = xo;
        yOld = yo;
        zOld = zo;
        xRotO = xRot;
        yRotO = yRot;
        // Burning only counts down here; Minecraft also deals fire damage every 20 ticks, and a
        // fire-immune entity burns out four ticks at a time.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        tickCount++;
        if (portalCooldown > 0) {
            portalCooldown--;
        }
        // Block contact runs from every server tick here, even for an entity that does not move;
        // Minecraft runs it from move instead.
        if (!level().isClientSide) {
            checkInsideBlocks();
        }
        if (getY() < level().getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    /** Far below the world: a plain entity is gone (a living one takes the void's damage instead). */
    protected void onBelowWorld() {
        discard();
    }

    /** The height of a step the entity walks up without jumping; a plain entity steps up none. */
    public float maxUpStep() {
        return 0.0F;
    }

    /** Lets each block the entity's box overlaps act on it (plates, fluids, portals), as the game does after every move. */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-7);
        java.util.List<BlockPos> inside = new java.util.ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            inside.add(pos.immutable());
        }
        for (BlockPos pos : inside) {
            if (isRemoved()) {
                return;
            }
            net.minecraft.world.level.block.state.BlockState state = level().getBlockState(pos);
            if (!state.isAir()) {
                state.entityInside(level(), pos, this);
            }
        }
    }

    /** The position part-way from the last tick's to this one's. */
    public net.minecraft.world.phys.Vec3 getPosition(float partialTick) {
        return new net.minecraft.world.phys.Vec3(net.minecraft.util.Mth.lerp(partialTick, xo, getX()),
                net.minecraft.util.Mth.lerp(partialTick, yo, getY()), net.minecraft.util.Mth.lerp(partialTick, zo, getZ()));
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        // Only xo/yo/zo are reset; Minecraft's moveTo also resets xOld/yOld/zOld and the previous
        // rotations.
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        // Moves on either side and leaves passengers where they are; Minecraft teleports only on
        // the server and takes the passengers along.
        moveTo(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void addDeltaMovement(Vec3 motion) {
        this.deltaMovement = deltaMovement.add(motion);
    }

    public void push(double x, double y, double z) {
        // hasImpulse stays untouched here; Minecraft's push sets it so the new motion reaches
        // clients.
        this.deltaMovement = deltaMovement.add(x, y, z);
    }

    /**
     * Moves by the given offset as far as the collision shapes of the blocks in the way allow (up and down first, then the
     * longer horizontal axis), as the game does: a blocked axis loses its speed, a move stopped from below stands the entity on
     * the ground, one blocked on the ground walks up a step no higher than its step height, and an entity on the ground steps
     * on the block under it. An entity without physics passes through.
     */
    public void move(MoverType type, Vec3 offset) {
        if (noPhysics) {
            setPos(getX() + offset.x, getY() + offset.y, getZ() + offset.z);
            return;
        }
        // Unlike Minecraft's move, this ignores the multiplier set by makeStuckInBlock (cobwebs,
        // berry bushes), builds up no fall distance and deals no fall damage.
        Vec3 allowed = collide(getBoundingBox(), offset);
        float step = maxUpStep();
        if (step > 0.0F && offset.y <= 0.0 && (onGround || allowed.y != offset.y)
                && (Math.abs(allowed.x - offset.x) > 1.0E-5 || Math.abs(allowed.z - offset.z) > 1.0E-5)) {
            // Blocked on the ground: tried again from a step higher, then set down, kept if it gets further.
            Vec3 up = collide(getBoundingBox(), new Vec3(0.0, step, 0.0));
            Vec3 across = collide(getBoundingBox().move(up), new Vec3(offset.x, 0.0, offset.z));
            Vec3 down = collide(getBoundingBox().move(up).move(across), new Vec3(0.0, -up.y + Math.min(offset.y, 0.0), 0.0));
            if (across.x * across.x + across.z * across.z > allowed.x * allowed.x + allowed.z * allowed.z + 1.0E-7) {
                allowed = new Vec3(across.x, up.y + down.y, across.z);
            }
        }
        setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        // An axis counts as blocked only when cut by more than rounding (a move too small to measure is not a collision).
        boolean blockedX = Math.abs(allowed.x - offset.x) > 1.0E-5;
        boolean blockedZ = Math.abs(allowed.z - offset.z) > 1.0E-5;
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = allowed.y != offset.y;
        onGround = verticalCollision && offset.y < 0.0;
        Vec3 motion = getDeltaMovement();
        // A blocked vertical move just zeroes the vertical speed; Minecraft lets the block landed
        // on decide, so a slime block bounces.
        setDeltaMovement(blockedX ? 0.0 : motion.x, verticalCollision ? 0.0 : motion.y, blockedZ ? 0.0 : motion.z);
        if (onGround && !level.isClientSide()) {
            BlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ());
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(below);
            state.getBlock().stepOn(level, below, state, this);
        }
    }

    /** The part of the offset that the block shapes around the entity's box let it move, axis by axis. */
    private Vec3 collide(AABB box, Vec3 offset) {
        // Only block shapes stop the box here; Minecraft also collides with the world border and
        // with entities that have a hard box, such as boats and shulkers.
        AABB swept = box.expandTowards(offset).inflate(1.0E-7);
        java.util.List<AABB> shapes = new java.util.ArrayList<>();
        net.minecraft.world.phys.shapes.CollisionContext context = net.minecraft.world.phys.shapes.CollisionContext.of(this);
        for (BlockPos pos : BlockPos.betweenClosed(net.minecraft.util.Mth.floor(swept.minX), net.minecraft.util.Mth.floor(swept.minY),
                net.minecraft.util.Mth.floor(swept.minZ), net.minecraft.util.Mth.floor(swept.maxX), net.minecraft.util.Mth.floor(swept.maxY),
                net.minecraft.util.Mth.floor(swept.maxZ))) {
            net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                for (AABB shape : state.getCollisionShape(level, pos, context).toAabbs()) {
                    shapes.add(shape.move(pos));
                }
            }
        }
        double dy = clip(shapes, box, offset.y, 1);
        box = box.move(0.0, dy, 0.0);
        boolean zFirst = Math.abs(offset.x) < Math.abs(offset.z);
        double dz = 0.0;
        if (zFirst) {
            dz = clip(shapes, box, offset.z, 2);
            box = box.move(0.0, 0.0, dz);
        }
        double dx = clip(shapes, box, offset.x, 0);
        if (!zFirst) {
            dz = clip(shapes, box.move(dx, 0.0, 0.0), offset.z, 2);
        }
        return new Vec3(dx, dy, dz);
    }

    /** How far the box may go along the axis (0 x, 1 y, 2 z) before it meets one of the shapes that overlap it on the other axes. */
    private static double clip(java.util.List<AABB> shapes, AABB box, double distance, int axis) {
        for (AABB shape : shapes) {
            if (Math.abs(distance) < 1.0E-7) {
                return 0.0;
            }
            boolean overlapX = axis == 0 || shape.maxX - 1.0E-7 > box.minX && shape.minX + 1.0E-7 < box.maxX;
            boolean overlapY = axis == 1 || shape.maxY - 1.0E-7 > box.minY && shape.minY + 1.0E-7 < box.maxY;
            boolean overlapZ = axis == 2 || shape.maxZ - 1.0E-7 > box.minZ && shape.minZ + 1.0E-7 < box.maxZ;
            if (!overlapX || !overlapY || !overlapZ) {
                continue;
            }
            double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            double shapeMin = axis == 0 ? shape.minX : axis == 1 ? shape.minY : shape.minZ;
            double shapeMax = axis == 0 ? shape.maxX : axis == 1 ? shape.maxY : shape.maxZ;
            if (distance > 0.0 && shapeMin >= boxMax - 1.0E-7) {
                distance = Math.min(distance, shapeMin - boxMax);
            } else if (distance < 0.0 && shapeMax <= boxMin + 1.0E-7) {
                distance = Math.max(distance, shapeMax - boxMin);
            }
        }
        return distance;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal direction the entity faces, from its yaw. */
    public net.minecraft.core.Direction getDirection() {
        return net.minecraft.core.Direction.from2DDataValue(net.minecraft.util.Mth.floor(getYRot() / 90.0 + 0.5) & 3);
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        // Always the standing size here, and setPose never calls this; Minecraft sizes for the
        // current pose and refreshes on every pose change.
        this.dimensions = getDimensions(Pose.STANDING);
        setPos(getX(), getY(), getZ());
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /** Positions are not interpolated between ticks here, so any partial tick gives the current eye position. */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    /** How far beyond its box a look ray still picks the entity. */
    public float getPickRadius() {
        return 0.0F;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    private boolean sprinting;

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    private boolean swimming;

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    private boolean hasGlowingTag;

    public boolean hasGlowingTag() {
        return hasGlowingTag;
    }

    public void setGlowingTag(boolean glowing) {
        this.hasGlowingTag = glowing;
    }

    /** Drawn while nearer than 64 times the bounding box size. */
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) {
            size = 1.0;
        }
        // Minecraft also multiplies by the entity view scale from the video settings; here the
        // range is as at scale 1.
        size *= 64.0;
        return distanceSqr < size * size;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public void extinguishFire() {
        clearFire();
    }

    public boolean isInLava() {
        // Only the block at the feet counts here; Minecraft finds lava anywhere in the entity's
        // box.
        return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.LAVA);
    }

    /** The first block (or, when asked, fluid) along the view within the distance: the block's outline is its cell. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 start = getEyePosition(partialTick);
        Vec3 delta = getViewVector(partialTick).scale(distance);
        // The ray is sampled eight times per block of distance rather than traced cell by cell as
        // in Minecraft, so a cell it only grazes can be passed over.
        int steps = Math.max(1, (int) Math.ceil(distance * 8.0));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.add(delta.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(last)) {
                continue;
            }
            if (!level.getBlockState(pos).isAir() || hitFluids && !level.getFluidState(pos).isEmpty()) {
                net.minecraft.core.Direction face = last == null
                        ? net.minecraft.core.Direction.getNearest(-delta.x, -delta.y, -delta.z)
                        : net.minecraft.core.Direction.getNearest(last.getX() - pos.getX(), last.getY() - pos.getY(), last.getZ() - pos.getZ());
                return new net.minecraft.world.phys.BlockHitResult(point, face, pos, false);
            }
            last = pos;
        }
        Vec3 end = start.add(delta);
        return net.minecraft.world.phys.BlockHitResult.miss(end, net.minecraft.core.Direction.getNearest(delta.x, delta.y, delta.z),
                BlockPos.containing(end.x, end.y, end.z));
    }

    public boolean isInWater() {
        // Nothing in this class sets wasTouchingWater; Minecraft refreshes it each tick from the
        // water in the entity's box.
        return wasTouchingWater;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /** Takes a removed entity back into the world, as a respawn does. */
    public void revive() {
        removalReason = null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        // Riders and vehicle stay linked here; Minecraft also unmounts the passengers and, for a
        // reason that destroys, dismounts the entity.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Returns true unless flagged invulnerable and marks nothing; a plain Minecraft entity
        // checks isInvulnerableTo, marks itself hurt and returns false.
        return !isInvulnerable();
    }

    public boolean isAlliedTo(Entity other) {
        // Teams are not consulted here; in Minecraft entities on the same team are allies.
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // No cap here; Minecraft refuses a new tag once the entity holds 1024.
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** NeoForge's per-entity data that is saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The layout is not Minecraft's, which writes Pos, Motion and Rotation lists and Tags as a
        // list; motion, air, fall distance, custom name, silence and invulnerability are not saved
        // here at all.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.putBoolean("NoGravity", noGravity);
        tag.putShort("Fire", (short) remainingFireTicks);
        if (!tags.isEmpty()) {
            tag.putString("Tags", String.join(",", tags));
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        noGravity = tag.getBoolean("NoGravity");
        remainingFireTicks = tag.getShort("Fire");
        tags.clear();
        if (!tag.getString("Tags").isEmpty()) {
            tags.addAll(Set.of(tag.getString("Tags").split(",")));
        }
        if (tag.contains("NeoForgeData")) {
            persistentData = tag.getCompound("NeoForgeData");
        }
        readAdditionalSaveData(tag);
    }


    public boolean hasImpulse;
    public boolean blocksBuilding;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;
    private net.minecraft.network.chat.Component customName;
    private boolean customNameVisible;

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public net.minecraft.network.chat.Component getCustomName() {
        return customName;
    }

    public void setCustomName(net.minecraft.network.chat.Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    /** The custom name, else the type's translated name. */
    public net.minecraft.network.chat.Component getName() {
        if (customName != null) {
            return customName;
        }
        net.minecraft.resources.ResourceLocation key = EntityType.getKey(type);
        return net.minecraft.network.chat.Component.translatable(key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath());
    }

    public net.minecraft.network.chat.Component getDisplayName() {
        // Minecraft adds team formatting, a hover card and the UUID as insertion text; here it is
        // the bare name.
        return getName();
    }

    /** Drops the stack as an item entity at this entity's feet; nothing for an empty stack or on the client. */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack, float offsetY) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY() + offsetY, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    private java.util.Collection<net.minecraft.world.entity.item.ItemEntity> capturedDrops;

    /** NeoForge's drop capture: while set, dropped items are collected here instead of joining the level; returns the old collection. */
    public java.util.Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops(java.util.Collection<net.minecraft.world.entity.item.ItemEntity> value) {
        java.util.Collection<net.minecraft.world.entity.item.ItemEntity> old = capturedDrops;
        capturedDrops = value;
        return old;
    }

    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.level.ItemLike item) {
        return spawnAtLocation(new net.minecraft.world.item.ItemStack(item));
    }

    /**
     * Plays nothing; Minecraft plays the sound at the entity unless it is silent.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    public void markHurt() {
        hurtMarked = true;
    }

    public double getRandomX(double scale) {
        return getX() + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
    }

    public double getRandomY() {
        return getY() + getBbHeight() * random.nextDouble();
    }

    public double getRandomZ(double scale) {
        return getZ() + getBbWidth() * (2.0 * random.nextDouble() - 1.0) * scale;
    }

    public double getY(double scale) {
        return getY() + getBbHeight() * scale;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
        }
    }

    public boolean isSpectator() {
        return false;
    }

    /** True when blasts neither hurt nor push this entity. */
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) {
        return false;
    }

    public void handleEntityEvent(byte id) {
    }

    /** False for what a player's attack passes over (dropped items, experience orbs). */
    public boolean isAttackable() {
        return true;
    }

    /** True when an attack on this entity should do nothing. */
    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
    }

    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, Vec3 motionMultiplier) {
        fallDistance = 0.0F;
        stuckSpeedMultiplier = motionMultiplier;
    }

    public void playerTouch(net.minecraft.world.entity.player.Player player) {
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        // A Minecraft entity passes the fall on to its passengers before returning false; here
        // nothing happens.
        return false;
    }

    public void thunderHit(net.minecraft.server.level.ServerLevel level, LightningBolt lightning) {
        igniteForSeconds(8.0F);
        hurt(damageSources().source(net.minecraft.world.damagesource.DamageTypes.LIGHTNING_BOLT, lightning), 5.0F);
    }

    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        // Only the out-of-world key gets through invulnerability here; Minecraft lets the
        // bypasses-invulnerability tag and creative players through, and makes fire-immune types
        // immune to fire damage.
        return isRemoved() || invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD);
    }

    public boolean isInWaterOrRain() {
        return isInWater() || level.isRainingAt(blockPosition());
    }

    /** True when the eyes are inside a block that blocks motion. */
    public boolean isInWall() {
        return !noPhysics && level.getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).blocksMotion();
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return BlockPos.containing(getX(), getY() - 0.5000001, getZ());
    }

    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    public boolean onClimbable() {
        return false;
    }

    /** Moves the entity into the transition's level at its position and motion; the entity it arrives as is returned. */
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        if (level() instanceof net.minecraft.server.level.ServerLevel && transition.newLevel() != level()) {
            level().allEntities().remove(this);
            transition.newLevel().addFreshEntity(this);
        }
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        // Always the same object; Minecraft moves a non-player entity to another level by making a
        // fresh copy there and removing this one.
        return this;
    }

    /** Teleports into the level (changing level if needed); relative coordinates are offsets from the current ones. */
    public boolean teleportTo(net.minecraft.server.level.ServerLevel level, double x, double y, double z,
                              java.util.Set<RelativeMovement> relative, float yRot, float xRot) {
        double nx = relative.contains(RelativeMovement.X) ? getX() + x : x;
        double ny = relative.contains(RelativeMovement.Y) ? getY() + y : y;
        double nz = relative.contains(RelativeMovement.Z) ? getZ() + z : z;
        float nyRot = relative.contains(RelativeMovement.Y_ROT) ? getYRot() + yRot : yRot;
        float nxRot = relative.contains(RelativeMovement.X_ROT) ? getXRot() + xRot : xRot;
        changeDimension(new net.minecraft.world.level.portal.DimensionTransition(level, new Vec3(nx, ny, nz), getDeltaMovement(), nyRot, nxRot,
                net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING));
        return true;
    }

    /** A player's click on this entity with the hand's item; a plain entity does nothing. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public boolean isShiftKeyDown() {
        // Always false, with no setter; in Minecraft this reads the synced flag that
        // setShiftKeyDown sets.
        return false;
    }

    /** Crouching is holding sneak while standing (not swimming or flying). */
    public boolean isCrouching() {
        return isShiftKeyDown();
    }

    /** Gets on {@code mount} (leaving any other first); false if that is itself or already carries it. */
    public boolean startRiding(Entity mount) {
        // Minecraft also refuses a mount that is itself riding this entity, directly or through
        // other vehicles, or whose canAddPassenger says no, and sets the rider standing; none of
        // that is done here.
        if (mount == this || mount.passengers.contains(this)) {
            return false;
        }
        stopRiding();
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }

    public void ejectPassengers() {
        for (Entity passenger : java.util.List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public java.util.List<Entity> getPassengers() {
        return java.util.List.copyOf(passengers);
    }

    /** Adds the input, turned by the entity's yaw and scaled by the speed, to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) {
            return;
        }
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(getYRot() * (Math.PI / 180.0));
        double cos = Math.cos(getYRot() * (Math.PI / 180.0));
        setDeltaMovement(getDeltaMovement().add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    private int airSupply = 300;

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    /** Tells game-event listeners of an event at the entity's position. */
    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event) {
        level().gameEvent(this, event, blockPosition());
    }

    /** Ticks before a portal (or mirror) may take the entity again. */
    private int portalCooldown;

    public void setPortalCooldown() {
        portalCooldown = 300;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    /** The unit vector the entity looks along (from its pitch and yaw). */
    public Vec3 getLookAngle() {
        float pitch = getXRot() * ((float) Math.PI / 180F);
        float yaw = -getYRot() * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }
}
