/*
 * Implements a meteor that flies a fixed diagonal path toward a target block, trails particles on
 * the client, and on the server carves a crater and plants a meteorite block where it lands. The
 * launch constructor sets the block state, start offset, velocity and remembered target, and tick
 * then replaces the falling-block logic entirely with its own drag and gravity. Impact comes from
 * touching ground, entering a solid block, or passing 240 ticks, and the timeout case lands on the
 * remembered target instead of the current position.
 */
package thaumcraft.celestial.common.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.celestial.common.registry.CelestialEntities;

public final class MeteoriteEntity extends FallingBlockEntity {
    public MeteoriteEntity(EntityType<? extends MeteoriteEntity> type, Level level) {
        super(type, level);
    }

    public MeteoriteEntity(Level level, BlockPos target, int launchY) {
        this(CelestialEntities.METEORITE.get(), level);
        // The block state is loaded through readAdditionalSaveData from an NBT tag, so the
        // meteorite block is what this entity carries and what tick checks for air.
        CompoundTag init = new CompoundTag();
        init.put("BlockState", NbtUtils.writeBlockState(CelestialBlocks.METEORITE_BLOCK.get().defaultBlockState()));
        this.readAdditionalSaveData(init);
        this.blocksBuilding = true;
        this.dropItem = false;
        // The launch point sits 22.5 blocks east and 8.5 blocks north of the target; the negative
        // x and positive z velocity carry it back toward the target while it drops 1.65 blocks per
        // tick.
        this.setPos(target.getX() + 22.5D, launchY, target.getZ() - 8.5D);
        this.setDeltaMovement(-0.36D, -1.65D, 0.14D);
        this.setGlowingTag(true);
        // The target is stored as the start position so the timeout branch can still land on it.
        this.setStartPos(target);
    }

    @Override
    public void tick() {
        // super.tick is never called, so vanilla falling-block placement never happens; an entity
        // without a block state is simply removed.
        if (this.getBlockState().isAir()) {
            this.discard();
            return;
        }
        ++this.time;
        Vec3 motion = this.getDeltaMovement();
        this.move(MoverType.SELF, motion);
        if (this.level().isClientSide) {
            // Four trail particles sit 0, 0.7, 1.4 and 2.1 velocity-lengths behind the meteor and
            // drift backwards at 4% of its speed; the first one is a soul fire flame.
            for (int i = 0; i < 4; ++i) {
                double t = i * 0.7D;
                this.level().addParticle(i == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.END_ROD,
                        this.getX() - motion.x * t, this.getY() - motion.y * t, this.getZ() - motion.z * t,
                        -motion.x * 0.04D, -motion.y * 0.04D, -motion.z * 0.04D);
            }
            this.level().addParticle(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 0.5D,
                    this.getZ(), 0.0D, 0.0D, 0.0D);
        } else if (this.onGround() || this.level().getBlockState(this.blockPosition()).isSolidRender(this.level(), this.blockPosition())) {
            this.impact(this.blockPosition());
            this.discard();
            return;
        }
        // Horizontal speed decays by 0.5% each tick and 0.018 is added downward, taking effect on
        // the next move.
        this.setDeltaMovement(motion.multiply(0.995D, 1.0D, 0.995D).add(0.0D, -0.018D, 0.0D));

        // Timed out in flight: land at the original target instead
        if (this.time > 240) {
            // Only the server carves the crater, but both sides discard the entity.
            if (!this.level().isClientSide) {
                this.impact(this.getStartPos());
            }
            this.discard();
        }
    }

    private void impact(BlockPos hit) {
        // The crater center uses the surface height of the hit column, not the hit's own y.
        BlockPos center = new BlockPos(hit.getX(),
                this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, hit.getX(), hit.getZ()), hit.getZ());
        int radius = 7;
        // Carve a bowl-shaped crater, deepest at the center
        for (int dx = -radius; dx <= radius; ++dx) {
            for (int dz = -radius; dz <= radius; ++dz) {
                double horizontal = Math.sqrt(dx * dx + dz * dz);
                // The 0.25 margin keeps edge columns at distance exactly 7 while trimming the
                // square's corners.
                if (horizontal > radius + 0.25D) {
                    continue;
                }
                // Depth tapers from round(4.5)=5 at the center to round(4.5*(1-7/8))=round(0.56)=1
                // at the rim, and never goes below 1.
                int depth = Math.max(1, (int) Math.round(4.5D * (1.0D - horizontal / (radius + 1.0D))));
                // Each column is cleared from two blocks above the center down to its depth.
                for (int dy = 2; dy >= -depth; --dy) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState state = this.level().getBlockState(pos);
                    if (this.isNaturalAndSafe(pos, state)) {
                        // Flag 2 sends the change to clients without neighbor updates.
                        this.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
        BlockPos core = center.below(2);
        // Descends from two below the center until the block below is solid, stopping two above
        // the world's minimum build height.
        while (!this.level().getBlockState(core.below()).isSolidRender(this.level(), core.below()) && core.getY() > this.level().getMinBuildHeight() + 2) {
            core = core.below();
        }
        // Flag 3 also notifies neighbors of the new block.
        this.level().setBlock(core, CelestialBlocks.METEORITE_BLOCK.get().defaultBlockState(), 3);
        this.level().playSound(null, core, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, 0.55F);
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, core.getX() + 0.5D, core.getY() + 1.0D,
                    core.getZ() + 0.5D, 2, 1.0D, 0.5D, 1.0D, 0.0D);
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, core.getX() + 0.5D, core.getY() + 1.0D,
                    core.getZ() + 0.5D, 80, 4.0D, 2.0D, 4.0D, 0.08D);
        }
    }

    private boolean isNaturalAndSafe(BlockPos pos, BlockState state) {
        // Air, bedrock and any block holding a block entity are never removed, and only the listed
        // natural terrain tags and blocks qualify.
        if (state.isAir() || state.is(Blocks.BEDROCK) || this.level().getBlockEntity(pos) != null) {
            return false;
        }
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(BlockTags.SNOW)
                || state.is(BlockTags.LEAVES)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.CLAY)
                || state.is(Blocks.MUD);
    }
}
