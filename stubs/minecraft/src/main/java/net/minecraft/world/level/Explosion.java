// Stand-in for Minecraft's Explosion: removes the blocks in its sphere that its power can break (unless it is a NONE interaction).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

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

    /** Collects every block within the radius whose resistance the power at that distance overcomes. */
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

    public float radius() {
        return radius;
    }

    public BlockInteraction getBlockInteraction() {
        return blockInteraction;
    }
}
