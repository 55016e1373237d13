// Stand-in for Minecraft's ItemEntity: a dropped stack with pickup delay, age and owner in plain fields.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    public static final int INFINITE_PICKUP_DELAY = 32767;
    public static final int INFINITE_LIFETIME = -32768;

    private int age;
    private int pickupDelay;
    private int health = 5;
    public int lifespan = 6000;
    private UUID thrower;
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Leaves the item still, while Minecraft's constructor gives it a small random push.
     */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    @Override
    public void tick() {
        // NeoForge lets the item act on its own entity first; true skips the rest of the tick.
        if (!getItem().isEmpty() && getItem().getItem().onEntityItemUpdate(getItem(), this)) {
            return;
        }
        super.tick();
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        // As the game: the item falls, moves against the blocks, slows by drag (more on the ground) and bounces off a floor.
        applyGravity();
        // Gravity runs even in water or lava, and nearby stacks never merge, unlike Minecraft,
        // which floats the item and merges stacks.
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
        net.minecraft.core.BlockPos below = getBlockPosBelowThatAffectsMyMovement();
        float drag = onGround() ? level().getBlockState(below).getFriction(level(), below, this) * 0.98F : 0.98F;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.98, drag));
        if (onGround() && getDeltaMovement().y < 0.0) {
            setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        }
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) {
            pickupDelay--;
        }
        if (age != INFINITE_LIFETIME) {
            age++;
        }
        if (!level().isClientSide() && age >= lifespan) {
            // NeoForge's expire event may give the item more time instead.
            int extraLife = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.item.ItemExpireEvent(this)).getExtraLife();
            if (extraLife > 0) {
                lifespan += extraLife;
            } else {
                discard();
            }
        }
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Skips Minecraft's checks that let some items resist fire or explosions.
        if (isInvulnerableTo(source)) {
            return false;
        }
        health = (int) (health - amount);
        if (health <= 0) {
            discard();
        }
        return true;
    }

    /**
     * Ignores the source, unlike Minecraft, where some sources get past invulnerability.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || isInvulnerable();
    }

    public int getAge() {
        return age;
    }

    /**
     * A player touching the item takes what fits into the inventory once the pickup delay is over (and the item is not meant
     * for someone else); NeoForge's post-pickup event then tells of it with the stack as it was.
     */
    @Override
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide() || isRemoved() || hasPickUpDelay() || target != null && !target.equals(player.getUUID())) {
            return;
        }
        ItemStack stack = getItem();
        ItemStack original = stack.copy();
        int before = stack.getCount();
        player.getInventory().add(stack);
        if (stack.getCount() == before) {
            return;
        }
        if (stack.isEmpty()) {
            discard();
        }
        // Only the post event fires; there is no pre-pickup event, pickup animation or stat award
        // as in Minecraft with NeoForge.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Post(player, this, original));
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    public void setNeverPickUp() {
        this.pickupDelay = INFINITE_PICKUP_DELAY;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setUnlimitedLifetime() {
        this.age = INFINITE_LIFETIME;
    }

    public void setExtendedLifetime() {
        this.age = -6000;
    }

    public void setThrower(Entity entity) {
        this.thrower = entity == null ? null : entity.getUUID();
    }

    /** The entity that threw or dropped the item, while it is in this level. */
    public Entity getOwner() {
        if (thrower == null || !(level() instanceof net.minecraft.server.level.ServerLevel server)) {
            return null;
        }
        return server.getEntity(thrower);
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public UUID getTarget() {
        return target;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (thrower != null) {
            tag.putUUID("Thrower", thrower);
        }
        if (target != null) {
            tag.putUUID("Owner", target);
        }
        if (!getItem().isEmpty()) {
            tag.put("Item", getItem().saveTag());
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) {
            pickupDelay = tag.getShort("PickupDelay");
        }
        if (tag.contains("Lifespan")) {
            lifespan = tag.getInt("Lifespan");
        }
        if (tag.hasUUID("Thrower")) {
            thrower = tag.getUUID("Thrower");
        }
        if (tag.hasUUID("Owner")) {
            target = tag.getUUID("Owner");
        }
        if (tag.contains("Item")) {
            setItem(ItemStack.parseTag(tag.getCompound("Item")));
        }
        if (getItem().isEmpty()) {
            discard();
        }
    }
}
