// Stand-in for Minecraft's AbstractArrow: flies under gravity, hurts the entity it hits by speed times base damage, sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Each tick a flying arrow checks for a hit, then moves with drag and gravity; once stuck, it only
 * counts ticks.
 */
public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
        if (owner instanceof net.minecraft.world.entity.player.Player) {
            pickup = Pickup.ALLOWED;
        }
    }

    protected abstract ItemStack getDefaultPickupItem();

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack == null ? getDefaultPickupItem() : pickupItemStack;
    }

    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public boolean isInGround() {
        return inGround;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        // Unlike the game, a stuck arrow never despawns and stays put even when its block is
        // removed.
        if (inGround) {
            inGroundTime++;
            return;
        }
        HitResult hit = findHit();
        if (hit.getType() != HitResult.Type.MISS) {
            onHit(hit);
        }
        if (isRemoved() || inGround) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(motion.scale(isInWater() ? 0.6 : 0.99));
        applyGravity();
    }

    /** Hurts the entity by the arrow's speed times its base damage (rounded up); the arrow is then used up. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        double speed = getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(speed * baseDamage, Integer.MAX_VALUE)));
        Entity owner = getOwner();
        if (owner instanceof LivingEntity living) {
            living.setLastHurtMob(target);
        }
        if (target.hurt(damageSources().arrow(this, owner == null ? this : owner), damage)) {
            if (target instanceof LivingEntity living) {
                doPostHurtEffects(living);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    /** Sticks in the block it hit. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 at = result.getLocation();
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    /**
     * Only these fields are saved; the game also keeps the pickup item and weapon, so a reloaded
     * arrow here gives its default pickup item.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inGround = tag.getBoolean("inGround");
        pickup = Pickup.values()[Math.min(tag.getByte("pickup"), Pickup.values().length - 1)];
        if (tag.contains("damage")) {
            baseDamage = tag.getDouble("damage");
        }
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
