/*
 * Flies a fired revolver bullet on the server by walking its motion in short steps each tick,
 * clearing soft blocks and striking living entities at each step point. The shooting constructor
 * stores a copy of the revolver, and strike reads every upgrade's level from that copy to set
 * damage and effects. Ids of entities already struck are kept in a set, so a piercing bullet hits
 * each creature only once. The revolver copy is written to the entity's save data and read back
 * from it.
 */
package tb.common.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import tb.api.RevolverUpgrade;
import tb.common.item.RevolverItem;
import tb.common.registry.TBEntityTypes;
import thaumcraft.common.registry.TCMobEffects;

/**
 * A revolver bullet, moved by the server. It erases blocks that are not full opaque cubes (glass,
 * plants) without drops, but passes fluids, unbreakable blocks and blocks holding a block entity;
 * it stops at the first opaque cube, and hurts the first living thing it meets (every one on its
 * line with Piercing).
 */
public class RevolverBulletEntity extends Projectile {
    private static final float BASE_DAMAGE = 8.0F;
    /**
     * Age limit in ticks; at 20 ticks per second the bullet lives for three seconds.
     */
    private static final int LIFETIME = 60;
    /** The bullet's path is checked in steps of this length. */
    private static final double STEP = 0.25D;

    /**
     * Copy of the firing revolver; its upgrade data decides piercing, damage and effects for the
     * whole flight.
     */
    private ItemStack revolver = ItemStack.EMPTY;
    /**
     * Ids of entities this bullet has already struck, checked by the target filter before each
     * strike.
     */
    private final Set<Integer> hit = new HashSet<>();

    public RevolverBulletEntity(EntityType<? extends RevolverBulletEntity> type, Level level) {
        super(type, level);
    }

    public RevolverBulletEntity(Level level, LivingEntity shooter, ItemStack revolver) {
        this(TBEntityTypes.REVOLVER_BULLET.get(), level);
        // Copied so that later changes to the held revolver, such as spent shots or new upgrades,
        // do not reach a bullet already in flight.
        this.revolver = revolver.copy();
        setOwner(shooter);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies skip the rest, so all movement, block clearing and hits are decided on the
        // server.
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        if (this.tickCount > LIFETIME) {
            discard();
            return;
        }
        Vec3 motion = getDeltaMovement();
        double length = motion.length();
        // One step per 0.25 blocks of motion, rounded up and never fewer than one: a speed of 3.0
        // gives 12 steps of 0.25 each, while zero motion still checks the current point once.
        int steps = Math.max(1, (int) Math.ceil(length / STEP));
        Vec3 step = motion.scale(1.0D / steps);
        Vec3 at = position();
        // isAlive ends the walk once an opaque block or a non-piercing hit has discarded the
        // bullet.
        for (int i = 0; i < steps && isAlive(); i++) {
            at = at.add(step);
            BlockPos pos = BlockPos.containing(at);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                if (state.canOcclude()) {
                    discard();
                    break;
                }
                // A negative destroy speed marks an unbreakable block; setting the block to air
                // replaces it without dropping anything, unlike breaking it.
                if (state.getDestroySpeed(level, pos) >= 0.0F && !state.hasBlockEntity() && state.getFluidState().isEmpty()) {
                    level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
            // The search box is a 0.6-block cube around the step point, and the filter drops
            // entities already in the hit set.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(0.3D),
                    entity -> canHitEntity(entity) && !this.hit.contains(entity.getId()))) {
                strike(level, target);
                // Without Piercing the first strike ends the bullet, and the break leaves the rest
                // of this step's targets untouched.
                if (RevolverItem.upgradeLevel(this.revolver, RevolverUpgrade.PIERCING) <= 0) {
                    discard();
                    break;
                }
            }
        }
        // This method never changes the motion, so the bullet keeps a straight line at constant
        // speed; it moves to the last point walked, even when that step discarded it.
        setPos(at.x, at.y, at.z);
    }

    private void strike(ServerLevel level, LivingEntity target) {
        this.hit.add(target.getId());
        // Damage starts at 8 and passes through every installed upgrade in enum order, each one
        // receiving the previous result.
        float damage = BASE_DAMAGE;
        for (RevolverUpgrade upgrade : RevolverUpgrade.values()) {
            int upgradeLevel = RevolverItem.upgradeLevel(this.revolver, upgrade);
            if (upgradeLevel > 0) {
                damage = upgrade.modifyDamage_start(target, this.revolver, damage, upgradeLevel);
            }
        }
        Entity owner = getOwner();
        // The owner is credited only when it is a living entity; otherwise the damage carries no
        // attacker.
        target.hurt(level.damageSources().mobProjectile(this, owner instanceof LivingEntity living ? living : null), damage);
        if (RevolverItem.upgradeLevel(this.revolver, RevolverUpgrade.TAINTED) > 0) {
            // 100 ticks, five seconds, at the lowest amplifier; the Poison effect below uses the
            // same length and level.
            target.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, 100, 0));
        }
        if (RevolverItem.upgradeLevel(this.revolver, RevolverUpgrade.POISONED) > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!this.revolver.isEmpty()) {
            tag.put("revolver", this.revolver.save(registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // With no stored revolver the compound is empty and parsing yields an empty stack, so
        // every upgrade level reads as zero.
        this.revolver = ItemStack.parseOptional(registryAccess(), tag.getCompound("revolver"));
    }
}
