// Stand-in for Minecraft's Explosion: removes the blocks in its sphere that its power can break (unless it is a NONE interaction), and hurts and pushes the entities within twice its radius as far as the blast reaches them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    public enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK
    }

    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** Collects every block within the radius whose resistance the power at that distance overcomes, then hurts and pushes the entities in reach. */
    public void explode() {
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            double distance = Math.sqrt(pos.distToCenterSqr(x, y, z));
            BlockState state = level.getBlockState(pos);
            if (distance > radius || state.isAir()) {
                continue;
            }
            float power = (float) (radius * 1.3 - distance);
            if ((state.getExplosionResistance(level, pos, this) + 0.3F) * 0.3F < power) {
                toBlow.add(pos.immutable());
            }
        }
        hurtEntities();
    }

    /**
     * Each entity within twice the radius, but the source, a spectator and one that ignores explosions, takes
     * (impact² + impact) / 2 × 7 × twice the radius + 1, where impact falls from 1 at the centre to 0 at twice the
     * radius and is scaled by the share of the entity the blast sees; it is pushed away from the centre by that impact,
     * less its knockback resistance.
     */
    private void hurtEntities() {
        double reach = radius * 2.0;
        Vec3 center = new Vec3(x, y, z);
        for (Entity entity : level.getEntities(source, new AABB(x - reach - 1.0, y - reach - 1.0, z - reach - 1.0,
                x + reach + 1.0, y + reach + 1.0, z + reach + 1.0))) {
            double distance = Math.sqrt(entity.distanceToSqr(center));
            if (distance > reach || entity.ignoreExplosion(this) || entity.isSpectator()) {
                continue;
            }
            double impact = (1.0 - distance / reach) * seenShare(center, entity);
            entity.hurt(level.damageSources().explosion(this), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            double push = entity instanceof LivingEntity living ? impact * (1.0 - living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)) : impact;
            Vec3 away = entity.position().subtract(center);
            if (push > 0.0 && away.lengthSqr() > 0.0) {
                entity.setDeltaMovement(entity.getDeltaMovement().add(away.normalize().scale(push)));
            }
        }
    }

    /** The share of points spread through the entity's box from which a ray to the centre meets no solid block. */
    private float seenShare(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        int alongX = (int) (box.getXsize() * 2.0) + 1;
        int alongY = (int) (box.getYsize() * 2.0) + 1;
        int alongZ = (int) (box.getZsize() * 2.0) + 1;
        int seen = 0;
        for (int i = 0; i < alongX; i++) {
            for (int j = 0; j < alongY; j++) {
                for (int k = 0; k < alongZ; k++) {
                    Vec3 point = new Vec3(box.minX + box.getXsize() * (i + 0.5) / alongX, box.minY + box.getYsize() * (j + 0.5) / alongY,
                            box.minZ + box.getZsize() * (k + 0.5) / alongZ);
                    if (level.clip(new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS) {
                        seen++;
                    }
                }
            }
        }
        return (float) seen / (alongX * alongY * alongZ);
    }

    /** Removes the collected blocks unless the interaction keeps them. */
    public void finalizeExplosion(boolean spawnParticles) {
        if (blockInteraction == BlockInteraction.KEEP) {
            return;
        }
        for (BlockPos pos : toBlow) {
            level.getBlockState(pos).onBlockExploded(level, pos, this);
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                if (level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir() && level.random.nextInt(3) == 0) {
                    level.setBlock(pos, net.minecraft.world.level.block.Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    /** Who caused the blast: a projectile's living owner, or the source itself when living. */
    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof Projectile projectile) {
            return projectile.getOwner() instanceof LivingEntity owner ? owner : null;
        }
        return source instanceof LivingEntity living ? living : null;
    }

    public float radius() {
        return radius;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }
}
